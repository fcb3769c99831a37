/*
 * Maps a file-list reactor state to its selectdItem value, which may be null.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.FileListReactor2.State as FileListState

object BaseEBookViewAddFileView1 :
    (FileListState) -> Int? by({ state: FileListState -> state.selectdItem })

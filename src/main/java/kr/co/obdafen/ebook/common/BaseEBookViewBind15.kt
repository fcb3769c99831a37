/*
 * Pairs the bookmarkUpdated flag with the nullable bookmark info from the view state.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewState
import kr.co.obdafen.ebook.data.model.BookmarkInfo

object BaseEBookViewBind15 :
    (EbookViewState) -> Pair<Boolean, BookmarkInfo?> by({ state: EbookViewState -> state.bookmarkUpdated to state.bookmarkInfo })

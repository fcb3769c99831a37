/*
 * Returns the first element of the pair, the bookmark-updated flag, unchanged.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.BookmarkInfo

object BaseEBookViewBind16 :
    (Pair<Boolean, BookmarkInfo?>) -> Boolean by({ pair: Pair<Boolean, BookmarkInfo?> ->
        pair.first.let { it }
    })

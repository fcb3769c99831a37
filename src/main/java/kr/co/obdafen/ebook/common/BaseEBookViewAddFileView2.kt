/*
 * Accepts an item id only when it is zero or more, so -1 is rejected.
 */
package kr.co.obdafen.ebook.common

object BaseEBookViewAddFileView2 :
    (Int) -> Boolean by({ itemId: Int -> itemId.let { it >= 0 } })

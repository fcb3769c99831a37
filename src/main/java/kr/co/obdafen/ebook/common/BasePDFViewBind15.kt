/*
 * True for any memo item whose page is not zero.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind15 : (BaseEBookSideViewMemo.MemoItem) -> Boolean {
    override fun invoke(deleted: BaseEBookSideViewMemo.MemoItem): Boolean = deleted.page != 0
}

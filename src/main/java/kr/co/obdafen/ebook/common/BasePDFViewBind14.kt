/*
 * Reads the memo item marked for deletion out of the ebook view state.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind14 : (EbookViewReactor.EbookViewState) -> BaseEBookSideViewMemo.MemoItem {
    override fun invoke(state: EbookViewReactor.EbookViewState): BaseEBookSideViewMemo.MemoItem = state.deleteMemoItem
}

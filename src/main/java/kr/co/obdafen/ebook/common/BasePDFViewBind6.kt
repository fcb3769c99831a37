/*
 * Selects the pending thumbnail request, which may be null, from the ebook view state.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind6 : (EbookViewReactor.EbookViewState) -> BasePDFView.MemoIconInfo? {
    override fun invoke(state: EbookViewReactor.EbookViewState) = state.thumbnailRequest
}

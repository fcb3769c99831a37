package kr.co.obdafen.ebook.common

/**
 * Picks the requested page number out of the view state.
 */
internal object BasePDFViewBind9 : (EbookViewReactor.EbookViewState) -> Int? {
    override fun invoke(state: EbookViewReactor.EbookViewState) = state.requestGotoPage
}

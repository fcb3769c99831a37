package kr.co.obdafen.ebook.common

internal object BasePDFViewBind31 : (EbookViewState) -> Boolean {  //손바닥 설정
    /**
     * Selects palm rejection mode from state; no filter applies here.
     */
    override fun invoke(state: EbookViewState): Boolean = state.palmRejectionMode
}

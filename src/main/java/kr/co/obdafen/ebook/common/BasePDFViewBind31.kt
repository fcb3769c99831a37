/*
 * Reads the palm rejection mode flag out of the view state.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind31 : (EbookViewReactor.EbookViewState) -> Boolean {  //손바닥 설정
    override fun invoke(state: EbookViewReactor.EbookViewState): Boolean = state.palmRejectionMode
}

/*
 * Maps view state to the pair of its eventHashCode and eventId.
 */
package kr.co.obdafen.ebook.common

// ===== View 데이터 바인딩 =====
internal object BasePDFViewBind1 : (EbookViewReactor.EbookViewState) -> Pair<Int, Int> {
    override fun invoke(state: EbookViewReactor.EbookViewState): Pair<Int, Int> = state.eventHashCode to state.eventId
}

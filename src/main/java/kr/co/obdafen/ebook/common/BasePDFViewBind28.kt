/*
 * Reads the nullable redo event flag out of the view state.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind28 : (EbookViewReactor.EbookViewState) -> Boolean?{    // REDO
    override fun invoke(state: EbookViewReactor.EbookViewState): Boolean? = state.eventRedo

}

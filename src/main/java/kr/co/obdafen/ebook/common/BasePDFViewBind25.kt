/*
 * Reads the nullable undo event flag out of the view state.
 */
package kr.co.obdafen.ebook.common

internal object BasePDFViewBind25 : (EbookViewReactor.EbookViewState) -> Boolean?{    // UNDO
    override fun invoke(state: EbookViewReactor.EbookViewState): Boolean? = state.eventUndo

}

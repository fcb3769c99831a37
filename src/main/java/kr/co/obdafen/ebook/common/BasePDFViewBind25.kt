package kr.co.obdafen.ebook.common

internal object BasePDFViewBind25 : (EbookViewState) -> Boolean?{    // UNDO
    /**
     * Selects the undo event flag, which may be null.
     */
    override fun invoke(state: EbookViewState): Boolean? = state.eventUndo

}

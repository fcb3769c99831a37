/*
 * Reads the nullable close-popup request flag from the state.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind18: (EbookViewReactor.EbookViewState) -> Boolean? {
    override fun invoke(c: EbookViewReactor.EbookViewState) =
        c.eventClosePopupView
}

/*
 * Reads the nullable redo flag from the state; bind maps null to false.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind23: (EbookViewReactor.EbookViewState) -> Boolean? {
    override fun invoke(c: EbookViewReactor.EbookViewState) =
        c.enableRedo
}

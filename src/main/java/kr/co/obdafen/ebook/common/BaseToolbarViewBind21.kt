/*
 * Reads the nullable undo flag from the state; bind maps null to false.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind21: (EbookViewReactor.EbookViewState) -> Boolean? {
    override fun invoke(c: EbookViewReactor.EbookViewState) =
        c.enableUndo
}

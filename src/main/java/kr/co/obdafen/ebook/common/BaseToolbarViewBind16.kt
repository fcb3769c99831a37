/*
 * Reads the selected toolbar id from the state; bind maps null to 0.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind16: (EbookViewReactor.EbookViewState) -> Int? {
    override fun invoke(c: EbookViewReactor.EbookViewState) =
        c.toolbarSelectedId
}

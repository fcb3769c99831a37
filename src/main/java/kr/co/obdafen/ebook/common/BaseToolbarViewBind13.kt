/*
 * Reads the id of the button to enable or disable, and the flag.
 */
package kr.co.obdafen.ebook.common

object BaseToolbarViewBind13: (EbookViewReactor.EbookViewState) -> Pair<Int, Boolean> {
    override fun invoke(c: EbookViewReactor.EbookViewState) =
        c.toolbarButtonEnableResId to c.toolbarButtonEnable
}

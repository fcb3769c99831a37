/*
 * Turns a selected button id into a PalmRejectionModeAction on the view's reactor. The hand button
 * switches palm rejection off, the pen button switches it on, and any other id is ignored.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.R

internal class BasePDFViewBind5(
    private val weakThis: WeakReferenceDelegate<BasePDFView>,
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        with(BasePDFView.fromReactor(weakThis)) {
            if (this != null) {
                when (id) {
                    R.id.base_pdf_view_palm_hand -> reactor.action.accept(
                        EbookViewReactor.EbookViewAction.PalmRejectionModeAction(false),
                    )
                    R.id.base_pdf_view_palm_pen -> reactor.action.accept(
                        EbookViewReactor.EbookViewAction.PalmRejectionModeAction(true),
                    )
                    else -> Unit
                }
            }
        }
    }
}

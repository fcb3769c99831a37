/*
 * Refreshes the undo button's enabled state on each state emission.
 */
package kr.co.obdafen.ebook.common

import android.view.View
import kr.co.obdafen.ebook.R

class BaseToolbarViewBind22(weakthisDelegate: WeakHolder<BaseToolbarView>): (Boolean) -> Unit {
    private val weakthis by weakthisDelegate

    override fun invoke(b: Boolean) {
        val view = weakthis ?: return
        val undo = view.findViewById<View>(R.id.base_toolbar_undo)
        val view2 = BasePDFView.activeView
        val pdfReactor = view2?.pdfReactor
        // Follows c() of the active PDF view's undo manager; with no active view, reactor or
        // manager it falls back to false.
        val enable = pdfReactor?.undoManager?.c() ?: false
        undo.isEnabled = enable
    }
}

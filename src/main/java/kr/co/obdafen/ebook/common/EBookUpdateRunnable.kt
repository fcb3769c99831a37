/*
 * Hides or shows the main PDF view, and in some cases the sub PDF view and the side toggle handle
 * with it.
 */
package kr.co.obdafen.ebook.common

import android.view.View

class EBookUpdateRunnable(private val view: BaseEBookView, private val visible: Boolean, private val force: Boolean): Runnable {

    override fun run() {
        view.mainPDFView.setPdfViewHidden(visible)

        // 해재 혹은 문서화면이 필요할때는 서브문서도.
        if (visible || !force) {
            view.selectedSideViewIndex.let { sideDataIndex ->
                if (sideDataIndex == BaseEBookView.SIDE_VIEW_INDEX.SUBPDF || sideDataIndex == BaseEBookView.SIDE_VIEW_INDEX.NOTE) view.subPDFView?.setPdfViewHidden(visible)
            }
        }

        // At the END side index the handle is left as it is. A true visible makes it invisible.
        if (view.selectedSideViewIndex != BaseEBookView.SIDE_VIEW_INDEX.END) {
            view.toggleHandler.visibility = if (visible) View.INVISIBLE else View.VISIBLE
        }
    }
}

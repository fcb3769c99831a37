/*
 * Deferred PDF view action: kind 0 selects the toolbar through a helper, and any other kind
 * redraws the PDF view.
 */
package kr.co.obdafen.ebook.common

class PdfViewActionRunnable(val view: BasePDFView, val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> BasePDFViewStartMemoAnnotation1OnDragStart1.selectToolbar(view)
            else -> view.redrawPdfView()
        }
    }
}

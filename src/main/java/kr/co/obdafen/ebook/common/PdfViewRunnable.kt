/*
 * Runnable posted against a BasePDFView: variant 0 updates the zoom percentage label, and any
 * other variant refreshes the PDF view.
 */
package kr.co.obdafen.ebook.common

class PdfViewRunnable(
    val view: BasePDFView,
    val variant: Int
) : Runnable {
    override fun run() {
        when (variant) {
            0 -> {
                val b = view
                // the first zoom seen becomes the 100% reference for the label
                if (b.baseZoom == 0f) {
                    b.baseZoom = b.pdfView!!.zoom
                }
                // Example: base zoom 1.5 and current zoom 2.25 give 2.25 / 1.5 * 100 = 150, shown
                // as "150%".
                val zoomPercent = Math.round(b.pdfView!!.zoom / b.baseZoom * 100)
                b.zoomEdit!!.setText("$zoomPercent%")
            }
            else -> {
                val b = view
                b.pdfView?.refresh()
            }
        }
    }
}

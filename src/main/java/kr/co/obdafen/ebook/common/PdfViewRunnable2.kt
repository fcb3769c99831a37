/*
 * Runnable that redraws the view's scrap layer when tag is 0, and for any other tag refreshes its
 * inner PDF view.
 */
package kr.co.obdafen.ebook.common

class PdfViewRunnable2(val view:BasePDFView, val tag:Int):Runnable {
    override fun run() {

        when(tag)
        {
            0->{

                run {
                    BasePDFView.invalidateScrap(view)
                }
            }
            else->{

                run {
                    val self = view
                    self.pdfView!!.refresh()
                }
            }
        }
    }
}

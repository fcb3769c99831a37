/*
 * Sends the held view's PDF to the given page unless it already shows that page.
 */
package kr.co.obdafen.ebook.common

internal class BasePDFViewBind11(private val weakThis: WeakHolder<BasePDFView>) : ((Int) -> Unit) {    // 페이지 이동
    override fun invoke(page: Int) {
        val v = weakThis.fromReactor() ?: return
        if (v.pdfView?.page != page) v.pdfView?.gotoPage(page)
    }
}

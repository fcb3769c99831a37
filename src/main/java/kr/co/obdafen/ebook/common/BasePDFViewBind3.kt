/*
 * Acts on the event id in the pair's second slot. The prev and next ids turn pages. The two zoom
 * ids step the zoom by half of baseZoom, except while a zoom animation runs. Any other id does
 * nothing.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.R

internal class BasePDFViewBind3(private val weakThis: WeakHolder<BasePDFView>) : ((Pair<Int, Int>) -> Unit) {
    override fun invoke(pair: Pair<Int, Int>) {
        val v = weakThis.fromReactor() ?: return
        val id = pair.second
        when(id) {
            R.id.base_pdf_view_prev -> v.pdfView?.prevPage()
            R.id.base_pdf_view_next -> v.pdfView?.nextPage()
            R.id.base_pdf_view_zoom_min, R.id.base_pdf_view_zoom_max -> {
                val allz = id == R.id.base_pdf_view_zoom_min
                val p = v.pdfView
                if (p != null && !p.zoomService.animating) {
                    val bz = p.zoom
                    // For example, a zoom of 2.0 with a baseZoom of 1.0 becomes 1.5 for zoom_min
                    // and 2.5 for zoom_max.
                    val z = if (allz) bz - v.baseZoom * 0.5f else bz + v.baseZoom * 0.5f
                    v.changeZoom(z)
                }
            }
        }
    }
}

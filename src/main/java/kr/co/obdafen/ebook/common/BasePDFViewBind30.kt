/*
 * Shows the held view's PDF again through setPdfViewHidden(false) and does not read its Boolean
 * argument.
 */
package kr.co.obdafen.ebook.common

internal class BasePDFViewBind30(private val weakThis: WeakHolder<BasePDFView>) : ((Boolean?) -> Unit) {    // REDO
    override fun invoke(p1: Boolean?) {
        val v = weakThis.fromReactor() ?: return
        v.setPdfViewHidden(false)
    }
}

/*
 * Hides the held view's PDF through setPdfViewHidden(true) and does not read its Boolean argument.
 */
package kr.co.obdafen.ebook.common

internal class BasePDFViewBind27(private val weakThis: WeakHolder<BasePDFView>) : ((Boolean?) -> Unit) {    // UNDO
    override fun invoke(p1: Boolean?) {
        val v = weakThis.fromReactor() ?: return
        v.setPdfViewHidden(true)
    }
}

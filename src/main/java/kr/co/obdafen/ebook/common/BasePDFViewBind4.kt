/*
 * Passes each emitted page group value to onPageGroupChanged, and skips it when the weakly held
 * view is gone.
 */
package kr.co.obdafen.ebook.common

internal class BasePDFViewBind4(private val weakThis: WeakReferenceDelegate<BasePDFView>) :
    (Int) -> Unit {
    override fun invoke(mode: Int) {
        with(BasePDFView.fromReactor(weakThis)) {
            if (this != null) {
                onPageGroupChanged(mode)
            }
        }
    }
}

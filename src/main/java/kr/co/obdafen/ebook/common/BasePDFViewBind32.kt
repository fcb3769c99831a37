/*
 * Applies a palm rejection mode to the weakly held view, and calls changeTool only when the mode
 * differs from the current palmRejection value.
 */
package kr.co.obdafen.ebook.common

internal class BasePDFViewBind32(
    private val weakThis: WeakReferenceDelegate<BasePDFView>,
) : (Boolean) -> Unit {
    override fun invoke(mode: Boolean) {
        with(BasePDFView.fromReactor(weakThis)) {
            if (this != null && palmRejection != mode) {
                palmRejection = mode
                changeTool()
            }
        }
    }
}

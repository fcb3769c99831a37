/*
 * Toggles the side view of the weakly held view, and does nothing if the view is gone.
 */
package kr.co.obdafen.ebook.common

internal class ToggleSideViewHandler(
    val weakThisDelegate: WeakReferenceDelegate<BaseEBookView>
) : (Unit) -> Unit {
    override fun invoke(p1: Unit) {
        BaseEBookView.unwrapView(weakThisDelegate)?.let { view ->
            view.toggleSideView()
        }
    }
}

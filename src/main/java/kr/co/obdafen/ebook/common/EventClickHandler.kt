/*
 * Passes the second value of a click pair, the button id, to onEventClick, but only if the weakly
 * held view still exists.
 */
package kr.co.obdafen.ebook.common

internal class EventClickHandler(
    val weakThisDelegate: WeakReferenceDelegate<BaseEBookView>
) :
    (Pair<Int, Int>) -> Unit {
    override fun invoke(p1: Pair<Int, Int>) {
        BaseEBookView.unwrapView(weakThisDelegate)?.let { view ->
            val btnId: Int = p1.second
            view.onEventClick(btnId)
        }
    }
}

/*
 * Turns a click signal into an EventClickAction holding the view's hash code and the button id.
 * btn must not be null.
 */
package kr.co.obdafen.ebook.common

import android.view.View

internal class EventClickMapper(
    val view: BaseEBookView,
    val btn: View?
) :
    (Unit) -> EbookViewReactor.EbookViewAction.EventClickAction {
    override fun invoke(p1: Unit) =
        EbookViewReactor.EbookViewAction.EventClickAction(view.hashCode(), btn!!.id)
}

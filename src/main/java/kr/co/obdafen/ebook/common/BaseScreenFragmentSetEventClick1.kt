/*
 * Turns a click event into an EventClickAction that carries the captured view's id.
 */
package kr.co.obdafen.ebook.common

import android.view.View

internal class BaseScreenFragmentSetEventClick1(val btn: View?) : (Unit) -> AppReactor.AppAction.EventClickAction {
    override fun invoke(p1: Unit): AppReactor.AppAction.EventClickAction {
        // Throws if this was built with a null view.
        val id = btn!!.id
        return AppReactor.AppAction.EventClickAction(id)
    }
}

/*
 * Checks, in the toolbar's radio group, the tool the state reports as selected.
 */
package kr.co.obdafen.ebook.common

import android.widget.RadioGroup
import kr.co.obdafen.ebook.R

class BaseToolbarViewBind17(weakthisDelegate: WeakHolder<BaseToolbarView>): (Int) -> Unit {
    private val weakthis by weakthisDelegate

    override fun invoke(id: Int) {
        val view = weakthis ?: return
        val container = view.findViewById<RadioGroup>(R.id.base_toolbar_container)
        // Returns when the id is already checked, so no second action is sent.
        if (container.checkedRadioButtonId == id) return
        container.check(id)
        // Sends the action a user click produces, tagged with this toolbar's hashCode.
        view.reactor.action.accept(EbookViewReactor.EbookViewAction.EventClickRepeatAction(view.hashCode(), id))
    }
}

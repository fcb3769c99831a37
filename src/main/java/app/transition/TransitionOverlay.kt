package app.transition

import android.view.View
import android.view.ViewGroup

/**
 * A view drawn over a transition (a "ghost"): its visibility can be set, and it can hold the end
 * of a view's transition in a parent.
 */
interface TransitionOverlay {
    fun reserveEndTransition(group: ViewGroup?, view: View?)

    fun setVisibility(visibility: Int)
}

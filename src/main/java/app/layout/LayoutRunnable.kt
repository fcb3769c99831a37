/*
 * Runs one of three deferred UI actions picked by kindIndex. Kind 0 animates a Carousel toward its
 * previous or next state, and kind 1 performs a ScheduledAction. Any other index hides the
 * MainActivity download view.
 */
package app.layout

import android.view.View
import androidx.constraintlayout.helper.widget.Carousel
import androidx.constraintlayout.motion.widget.MotionLayout
import app.action.ScheduledAction
import kr.co.obdafen.ebook.ui.MainActivity

class LayoutRunnable(
    @JvmField val kindIndex: Int,
    @JvmField val target: Any?,
) : Runnable {
    override fun run() {
        when (kindIndex) {
            0 -> {
                val carousel = target as Carousel
                // Carousel's private fields: its MotionLayout, target index, index, states, delay.
                val motionLayout = field(carousel, "mMotionLayout") as MotionLayout
                // getDeclaredField throws NoSuchFieldException if any of these names is absent
                // from the Carousel class in use, so each read depends on those exact field names.
                val delay = field(carousel, "mAnimateTargetDelay") as Int
                motionLayout.setTransitionDuration(delay)
                val state: Int
                // A target index below the current index goes back to previousState; otherwise,
                // including equal indexes, it goes on to nextState.
                if ((field(carousel, "mTargetIndex") as Int) < (field(carousel, "mIndex") as Int)) {
                    state = field(carousel, "previousState") as Int
                } else {
                    state = field(carousel, "nextState") as Int
                }
                // not attached yet: MotionLayout remembers the target state for later
                motionLayout.transitionToState(state, delay)
            }
            1 -> (target as ScheduledAction).perform()
            else -> {
                val activity = target as MainActivity
                val view = activity.downloadView!!
                // downloadView must be non-null here or the !! throws; GONE is set only when the
                // view is not already GONE.
                if (view.visibility != View.GONE) {
                    val hiddenView = activity.downloadView!!
                    hiddenView.visibility = View.GONE
                }
            }
        }
    }

    private fun field(carousel: Carousel, name: String): Any? =
        Carousel::class.java.getDeclaredField(name).apply { isAccessible = true }.get(carousel)
}

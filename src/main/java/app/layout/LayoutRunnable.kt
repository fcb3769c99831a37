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
                carousel.x.setTransitionDuration(carousel.M0)
                val motionLayout: MotionLayout
                val state: Int
                if (carousel.L0 < carousel.w) {
                    motionLayout = carousel.x
                    state = carousel.E0
                } else {
                    motionLayout = carousel.x
                    state = carousel.F0
                }
                val duration = carousel.M0
                if (!motionLayout.isAttachedToWindow) {
                    // not attached yet: remember the target state for later
                    if (motionLayout.B1 == null) {
                        motionLayout.B1 = motionLayout.h_2()
                    }
                    motionLayout.B1.d = state
                } else {
                    motionLayout.I(state, duration)
                }
            }
            1 -> (target as ScheduledAction).perform()
            else -> {
                val activity = target as MainActivity
                val view = activity.overlayView!!
                if (view.visibility != View.GONE) {
                    val hiddenView = activity.overlayView!!
                    hiddenView.visibility = View.GONE
                }
            }
        }
    }
}

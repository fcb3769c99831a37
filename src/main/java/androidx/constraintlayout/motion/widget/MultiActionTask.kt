/*
 * Dispatches on an integer code to one deferred action, casting the untyped target and argument to
 * what that branch needs: tagging views for a view transition, forwarding window layout info to a
 * wrapped consumer, loading a sub-PDF, showing a progress dialog, an alert or a short toast, or
 * creating a planner for a date. Private members of library classes are reached by reflection, so
 * a mismatched code, target or argument fails with a cast or reflection exception at run time.
 */
package androidx.constraintlayout.motion.widget

import alert.AlertData
import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.core.util.Consumer
import androidx.window.layout.WindowLayoutInfo
import java.time.LocalDate
import kotlin.jvm.internal.Ref
import kr.co.obdafen.ebook.common.BaseEBookView
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.ui.lrnplan.LrnplanFragment

/**
 * Runs one of several deferred actions, chosen by [type], on [target] and [argument].
 */
class MultiActionTask(val type: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        // Codes outside 0 to 5, negatives included, run the planner branch.
        when (type) {
            0 -> {
                val transition = target as ViewTransition
                // The tag ids are ViewTransition's private mSetsTag / mClearsTag.
                val setsTag = tagId(transition, "mSetsTag")
                val clearsTag = tagId(transition, "mClearsTag")
                val viewArray = argument as Array<View>
                // A value of -1 means that tag id is unset and the pass is skipped; each view gets
                // the current nanoTime as its set-tag value.
                if (setsTag != -1) {
                    for (view in viewArray) {
                        view.setTag(setsTag, System.nanoTime())
                    }
                }
                // Clearing runs after setting, so if both ids are equal the tag ends up null.
                if (clearsTag != -1) {
                    for (view in viewArray) {
                        view.setTag(clearsTag, null)
                    }
                }
            }
            1 -> {
                // target is window's internal SidecarWindowBackend.WindowLayoutChangeCallbackWrapper
                val callbackWrapper = target!!
                val newLayoutInfo: WindowLayoutInfo = argument as WindowLayoutInfo
                (callbackWrapper.javaClass.getMethod("getCallback").invoke(callbackWrapper) as Consumer<WindowLayoutInfo>).accept(newLayoutInfo)
            }
            2 -> {
                val baseView = target as BaseEBookView
                val ebookInfo = argument as EbookInfo
                baseView.loadSubPDF(ebookInfo)
            }
            3 -> {
                val progress = target as Ref.ObjectRef<*>
                // This bare cast smart-casts argument to BaseEBookView for the call below.
                argument as BaseEBookView
                BaseEBookView.showProcessDialog(progress, argument)
            }
            4 -> {
                val baseScreenFragment = target as BaseScreenFragment
                val alertData: AlertData = argument as AlertData
                baseScreenFragment.showAlert(alertData)
            }
            5 -> {
                val context = target as Context
                val message = argument as String
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
            else -> {
                val localDate = target as LocalDate
                val lrnplanFragment = argument as LrnplanFragment
                LrnplanFragment.createPlannerAsync(localDate, lrnplanFragment)
            }
        }
    }

    /**
     * getDeclaredField searches only ViewTransition itself, not superclasses; isAccessible lets
     * the private int be read, and a missing field throws NoSuchFieldException.
     */
    private fun tagId(transition: ViewTransition, name: String): Int =
        ViewTransition::class.java.getDeclaredField(name).apply { isAccessible = true }.getInt(transition)
}

/*
 * Runs a deferred action picked by kindIndex: kind 0 logs a fragment strict-mode violation under
 * the given fragment name and rethrows it, and any other index adds an Annotation to a Urm.
 */
package app.dispatch

import android.util.Log
import androidx.fragment.app.strictmode.Violation
import kr.co.obdafen.ebook.data.Urm
import udk.android.reader.pdf.annotation.Annotation

class ViolationRunnable(
    @JvmField val kindIndex: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    override fun run() {
        when (kindIndex) {
            0 -> {
                val fragmentName = receiver as String?
                val violation = argument as Violation
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $fragmentName", violation)
                // Rethrowing makes the violation fatal to whichever thread runs this.
                throw violation
            }
            else -> {
                val urm = receiver as Urm
                val annotation = argument as Annotation
                urm.addAnnotation(annotation)
            }
        }
    }
}

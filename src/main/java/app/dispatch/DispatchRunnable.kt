/*
 * Runs one of several deferred actions chosen by kindIndex, casting receiver and argument to the
 * types that branch expects. Kind 1 updates the settings screen's three "new" badges from a
 * NoticeCount. Any index other than 0 or 1 adds an Annotation to a Urm.
 */
package app.dispatch

import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.SettingsFragment
import kr.co.obdafen.ebook.data.Urm
import kr.co.obdafen.ebook.data.api.NoticeCount
import udk.android.reader.pdf.annotation.Annotation

/**
 * The receiver and argument must match the casts of the branch that kindIndex selects, or run
 * throws ClassCastException.
 */
class DispatchRunnable(
    @JvmField val kindIndex: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?,
) : Runnable {
    override fun run() {
        when (kindIndex) {
            0 -> {
                val policy = receiver as FragmentStrictMode.Policy
                val violation = argument as Violation
                throw NullPointerException()
            }
            1 -> {
                val fragment = receiver as SettingsFragment
                val noticeCount = argument as NoticeCount
                fragment.setImageVisibility(R.id.fragment_settings_notice_new, noticeCount.notice)
                fragment.setImageVisibility(R.id.fragment_settings_answer_new, noticeCount.answer)
                fragment.setImageVisibility(R.id.fragment_settings_test_new, noticeCount.correct)
            }
            else -> {
                val urm = receiver as Urm
                val annotation = argument as Annotation
                urm.addAnnotation(annotation)
            }
        }
    }
}

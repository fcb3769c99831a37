/*
 * Answers a JavaScript dialog: the positive button confirms it, the neutral button cancels it, and
 * other buttons leave it unanswered.
 */
package kr.co.obdafen.ebook.common

import android.content.DialogInterface
import android.webkit.JsResult

class JsDialogClickListener(val jsResult: JsResult?, val message: String?) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                jsResult!!.confirm()
                // If the confirmed message contains 시험지 plus either 저장할까요? or 채점할까요?, the active
                // screen fragment's reactor is also asked to save annotations. Nothing more
                // happens when no fragment is active.
                if (message != null && message.contains("시험지") && (message.contains("저장할까요?") || message.contains("채점할까요?"))) {
                    val fragment = BaseScreenFragment.activeInstance
                    if (fragment != null) {
                        val reactor = fragment.reactor as AppReactor?
                        reactor?.action?.accept(AppReactor.AppAction.AnnotSaveAction())
                    }
                }
            }
            DialogInterface.BUTTON_NEUTRAL -> {
                jsResult!!.cancel()
            }
        }
    }
}

/*
 * Routes a dialog button press by code: code 0 treats subject as SettingsFragment and sends a
 * logout action on the positive button, while any other code cancels subject as a JsPromptResult.
 */
package kr.co.obdafen.ebook

import android.content.DialogInterface
import android.webkit.JsPromptResult
import kr.co.obdafen.ebook.common.AppReactor

class DialogClickListener<T>(
    val code: Int,
    val subject: T
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (code) {
            0 -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    (subject as SettingsFragment).reactor.action.accept(AppReactor.AppAction.LogoutAction())
                }
            }
            else -> {
                (subject as JsPromptResult).cancel()
            }
        }
    }
}

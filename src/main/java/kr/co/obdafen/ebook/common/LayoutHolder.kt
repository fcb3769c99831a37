/*
 * Shows a page's JavaScript alert, confirm and prompt as modal dialogs over the activity, and each
 * dialog's buttons settle the JsResult the WebView waits on. Returning false leaves the call to
 * the WebView's own handling. Returning true claims it, so a button must then answer the page.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.app.AlertDialog
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText

/**
 * The web views' chrome client: the page's alert, confirm and prompt are shown as dialogs over
 * [activity]; without an activity the web view's own handling applies.
 */
class LayoutHolder(val activity: Activity?) : WebChromeClient() {

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // Without an activity there is nothing to show a dialog on, so false hands the alert back
        // to the WebView.
        val activity = activity ?: return false
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> result?.confirm() }
            .setCancelable(false)
            .show()
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        val activity = activity ?: return false
        // Both buttons share one listener, which is given the result and the message.
        val listener = JsDialogClickListener(result, message)
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNeutralButton(android.R.string.cancel, listener)
            .setCancelable(false)
            .show()
        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        val activity = activity ?: return false
        // The input field starts filled with the page's default value.
        val input = EditText(activity).apply { setText(defaultValue) }
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setView(input)
            .setPositiveButton(android.R.string.ok, JsPromptConfirmListener(result, input))
            .setNegativeButton(android.R.string.cancel) { _, _ -> result?.cancel() }
            .setCancelable(false)
            .show()
        // The dialog cannot be cancelled, so only OK or Cancel closes it, and Cancel cancels the
        // prompt's result.
        return true
    }
}

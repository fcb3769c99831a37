/*
 * Dispatches a click by kind: 0 passes an empty string to a ConfirmDialog's callback and dismisses
 * it, 1 forwards the view to BaseWebView's error reload, and any other kind fires a ToolTipView's
 * close listener.
 */
package kr.co.obdafen.ebook.common

import android.view.KeyEvent
import android.view.View

/**
 * Each branch casts target, so kind must match its concrete type.
 */
class ClickListener2(private val target: KeyEvent.Callback, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                (target as ConfirmDialog).apply {
                    callback.invoke("")
                    dismiss()
                }
            }

            1 -> {
                (target as BaseWebView).onErrorReloadClick(v!!)
            }

            else -> {
                (target as ToolTipView).onCloseListener?.invoke()
            }
        }
    }
}

/*
 * Shows a confirmation alert built from the given ConfirmDialogData, but only while the weakly
 * held fragment still exists and is attached to a context. OK and Cancel report to one
 * ConfirmDialogListener built from that data.
 */
package kr.co.obdafen.ebook.common

import android.app.AlertDialog
import dialog.ConfirmDialogData

internal class BaseScreenFragmentBind57(val weakThis: WeakHolder<BaseScreenFragment>) : (ConfirmDialogData) -> Unit {
    override fun invoke(it: ConfirmDialogData) {
        val current by weakThis
        current?.let { thisRef ->
            thisRef.context?.let { ctx ->
                ctx.resources
                val dlgBuilder = AlertDialog.Builder(ctx)
                 dlgBuilder.setTitle(it.title)
                dlgBuilder.setMessage(it.message)
                val listener =  ConfirmDialogListener(it)
                dlgBuilder.setPositiveButton(android.R.string.ok, listener)
                // Both buttons share one listener, which is told which button was pressed.
                dlgBuilder.setNeutralButton(android.R.string.cancel, listener)
                dlgBuilder.show()
            }

        }
    }
}

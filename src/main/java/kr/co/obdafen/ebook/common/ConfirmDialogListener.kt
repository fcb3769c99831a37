/*
 * Runs the confirm info's positive or neutral action for the pressed button. Any other button,
 * negative included, runs nothing.
 */
package kr.co.obdafen.ebook.common

import android.content.DialogInterface

class ConfirmDialogListener(private val callbacks: dialog.ConfirmDialogInfo): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when(which) {
            DialogInterface.BUTTON_POSITIVE -> callbacks.positive
            DialogInterface.BUTTON_NEUTRAL -> callbacks.neutral
            else -> null
        }?.run()
    }
}

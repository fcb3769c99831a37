/*
 * Calls the dialog click listeners directly with a null DialogInterface and checks which of their
 * callbacks run for each button. These tests need no Android runtime.
 */
package kr.co.obdafen.ebook.common

import android.content.DialogInterface
import dialog.AlertData
import dialog.ConfirmDialogData
import org.junit.Assert.assertEquals
import org.junit.Test

class DialogListenersTest {
    @Test
    fun aConfirmRunsOkOrCancelAndNothingElse() {
        val ran = ArrayList<String>()
        // The lambda given at construction runs on the positive button.
        val data = ConfirmDialogData("내려받기", "교재를 내려받을까요?", { ran.add("ok") })
        // The neutral runnable is the one expected to run on the negative button. The neutral
        // button itself runs nothing.
        data.neutral = Runnable { ran.add("cancel") }
        val listener = ConfirmDialogListener(data)

        listener.onClick(null, DialogInterface.BUTTON_POSITIVE)
        listener.onClick(null, DialogInterface.BUTTON_NEGATIVE)
        listener.onClick(null, DialogInterface.BUTTON_NEUTRAL)

        assertEquals(listOf("ok", "cancel"), ran)
    }

    @Test
    fun anAlertsOkRunsItsCallback() {
        var confirmed = 0
        val alert = AlertData("로그아웃", "로그아웃되었습니다.", { confirmed++ })

        // Only the positive button runs the alert's callback, so the negative click leaves the
        // count at 1.
        DialogClickListener(1, alert).onClick(null, DialogInterface.BUTTON_POSITIVE)
        DialogClickListener(1, alert).onClick(null, DialogInterface.BUTTON_NEGATIVE)

        assertEquals(1, confirmed)
    }
}

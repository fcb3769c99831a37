/*
 * Shows a NoticeDialog once for each of its two buttons and checks its message and that each click
 * closes it. It records which callback ran, in order.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.widget.TextView
import kr.co.obdafen.ebook.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoticeDialogTest {
    @Test
    fun agreeAndDenyEachCloseTheNoticeAndRunTheirCallback() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()
        // Each pass builds a new dialog, because a clicked dialog is closed.
        for (button in listOf(R.id.base_notice_dialog_agree, R.id.base_notice_dialog_deny)) {
            val dialog = NoticeDialog(activity, { calls += "agree" }, { calls += "deny" })
            dialog.show()
            val message = dialog.findViewById<TextView>(R.id.base_notice_dialog_message).text.toString()
            // The message only has to start with the storage-access text, so more text may follow
            // it.
            assertTrue(message.startsWith(activity.getString(R.string.base_dialog_storage_access_message1)))
            assertTrue(dialog.isShowing)
            dialog.findViewById<android.view.View>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        // Agree and then deny, each exactly once, shows that each button runs only its own
        // callback.
        assertEquals(listOf("agree", "deny"), calls)
    }
}

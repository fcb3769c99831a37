/*
 * Shows CloudBusyDialog and sends it a synthetic touch. The test expects the dialog to consume the
 * touch and to show a toast saying that a cloud sync is running.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import kr.co.obdafen.ebook.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CloudBusyDialogTest {
    @Test
    fun aTouchWhileSyncingSaysTheSyncIsRunning() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = CloudBusyDialog(activity)
        dialog.show()

        val now = SystemClock.uptimeMillis()
        // Builds an ACTION_UP event at (10, 10) with the same down and event time and no meta
        // state, then passes it straight to the dialog.
        val consumed = dialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0))

        assertEquals(true, consumed)
        assertEquals(activity.getString(R.string.base_ebook_view_cloud_doing), ShadowToast.getTextOfLatestToast())
    }
}

/*
 * Checks Mcm.checkPhone and checkDeviceRooted under Robolectric screen qualifiers. At a smallest
 * width of 360dp the activity is locked to portrait, and at 720dp its orientation is left
 * unspecified. On the Robolectric device checkDeviceRooted is expected to return false without
 * finishing the activity.
 */
package kr.co.obdafen.ebook.data

import android.app.Activity
import android.content.pm.ActivityInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class McmTest {
    @Test
    @Config(qualifiers = "sw360dp")
    fun aPhoneIsHeldUprightAndAnUnrootedDevicePasses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Mcm.checkPhone(activity)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertFalse(Mcm.checkDeviceRooted(activity))
        assertFalse(activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "sw720dp")
    fun aTabletTurnsFreely() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Mcm.checkPhone(activity)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }
}

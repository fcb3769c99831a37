package kr.co.obdafen.ebook

import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import kr.co.obdafen.ebook.data.api.NoticeCount
import kr.co.obdafen.ebook.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The title bar's button opens the settings screen, which marks the notices, answer sheets and errata that are new. */
@RunWith(RobolectricTestRunner::class)
class SettingsNoticeMarksTest {
    @Test
    fun newNoticesAndErrataAreMarkedAndTheRestNot() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.fragment_title_view_setting).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The screen stays open: its web view's blank start is no page report that closes it.
        val settings = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main2)!!
            .childFragmentManager.primaryNavigationFragment as SettingsFragment
        assertEquals(R.id.settingsFragment, activity.findNavController(R.id.nav_host_fragment_activity_main2).currentDestination!!.id)

        settings.onNoticeCountLoaded(NoticeCount().apply { notice = 2; correct = 1 })
        shadowOf(Looper.getMainLooper()).idle()

        val root = settings.requireView()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.fragment_settings_notice_new).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.fragment_settings_answer_new).visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.fragment_settings_test_new).visibility)
    }
}

/*
 * Tests MainActivity's planner tab. openPlannerTab gives every test a fresh temporary storage with
 * the app as FileStorage's context and a fixed device key. It optionally saves a 2024 planner with
 * the given days marked, together with a minimal PDF file, then sets the last picked date on Mcm,
 * starts the activity and navigates to the planner destination. The tests press the calendar's
 * month buttons, tap day cells, and answer the dialog that offers to make a missing year's
 * planner. Marks are read through the adapter's view holders.
 */
package kr.co.obdafen.ebook.ui.lrnplan

import android.os.Looper
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.CalendarAdapter
import kr.co.obdafen.ebook.common.CalendarView
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.StorageUtil
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.PlannerInfo
import kr.co.obdafen.ebook.ui.MainActivity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import android.content.DialogInterface
import org.robolectric.shadows.ShadowAlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LrnplanFragmentTest {
    /**
     * Kept from openPlannerTab so that tests can read the current navigation destination.
     */
    private lateinit var host: NavHostFragment

    /** The planner tab, with the 2024 planner stored (unless [stored] is false), marking [marks], and [picked] picked last. */
    private fun openPlannerTab(stored: Boolean = true, picked: LocalDate = LocalDate.of(2024, 3, 15), marks: List<LocalDate> = emptyList()): LrnplanFragment {
        FileStorage.storageDirPath = Files.createTempDirectory("storage").toString()
        // as the sign-in sets it: the planner template is the app's asset
        FileStorage.appContext = org.robolectric.RuntimeEnvironment.getApplication()
        listOf(StorageDir.PLAN.metaDir(), StorageDir.PLAN.pdfDir()).forEach { File(it).mkdirs() }
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        // Each listed day is marked on the page pageNo gives for it before the planner is saved.
        if (stored) PlannerInfo.create("2024").apply { marks.forEach { setMark(pageNo(it), true) } }.save()
        // Only a PDF header line is written, so that a file exists at the planner's PDF path.
        if (stored) File(StorageDir.PLAN.pdfPath("2024")).writeText("%PDF-1.4")
        // The calendar opens on this date's month, as the first test's title check shows.
        Mcm.lastPlannerDate = picked
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main2) as NavHostFragment
        host.navController.navigate(R.id.navigation_lrnplan)
        shadowOf(Looper.getMainLooper()).idle()
        // After navigate and idle, the planner screen is the nav host's primary navigation
        // fragment.
        return host.childFragmentManager.primaryNavigationFragment as LrnplanFragment
    }

    @Test
    fun theNextMonthButtonShowsTheNextMonthAndRemembersIt() {
        val calendar = openPlannerTab().getCalendarView()
        // The month title is the second child of the calendar's first child, shown as the year, a
        // dot and the month number.
        val title = calendar.getChildAt(0).let { it as android.view.ViewGroup }.getChildAt(1) as TextView
        assertEquals("2024.3", title.text.toString())

        calendar.nextBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("2024.4", title.text.toString())
        // Moving to another month stores that month's first day as Mcm.lastPlannerDate.
        assertEquals(LocalDate.of(2024, 4, 1), Mcm.lastPlannerDate)
    }

    @Test
    fun aDayTappedInTheCalendarOpensThePlannerAtThatDay() {
        val calendar = openPlannerTab().getCalendarView()
        val grid = calendar.getChildAt(1) as RecyclerView
        // March 2024 starts on a Friday: the sixth cell is the 1st, so the 20th cell is the 15th.
        grid.getChildAt(19).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(R.id.planmtrFragment, host.navController.currentDestination!!.id)
        val opened = EbookInfo.loadFile("2024", EbookInfo.CntntsType.PLAN.nm)!!
        // The opened PLAN book starts at the page pageNo gives for the tapped day.
        assertEquals(PlannerInfo.create("2024").pageNo(LocalDate.of(2024, 3, 15)), opened.lastPageNo)
    }

    /** OK on the tab's question to make a year's planner; waits until the calendar holds that [year]'s planner. */
    private fun makeThePlannerAsked(calendar: CalendarView, year: String) {
        // The latest alert dialog is the question about making the planner, and OK starts making
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls up to 100 times at 50 ms until the adapter holds that year's planner, and stops
        // quietly if it never does.
        for (i in 0 until 100) { shadowOf(Looper.getMainLooper()).idle(); if (calendar.calendarAdapter.plannerInfo?.yyyy == year) break; Thread.sleep(50) }
    }

    private fun marked(calendar: CalendarView, day: LocalDate): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        // The day must be among the shown month's cells; otherwise indexOfFirst gives -1 and no
        // view holder is found for it.
        val cell = calendar.calendarAdapter.dates.indexOfFirst { StorageUtil.toLocalDate2(it) == day }
        val grid = calendar.getChildAt(1) as RecyclerView
        // A day counts as marked when its holder's markedIcon is VISIBLE.
        return (grid.findViewHolderForAdapterPosition(cell) as CalendarAdapter.CalendarViewHolder).markedIcon.visibility == View.VISIBLE
    }

    @Test
    fun theCalendarMarksTheDaysOfTheYearItShows() {
        val december = LocalDate.of(2024, 12, 16)
        // Days are marked in both December and January of 2024, so the January 2025 check below
        // shows whether 2024's marks carry over to another year.
        val calendar = openPlannerTab(picked = december, marks = listOf(december, LocalDate.of(2024, 1, 10))).getCalendarView()
        assertTrue(marked(calendar, december))

        // January 2025, whose planner is not made yet: 2024's January marks are not its own
        calendar.nextBtn.performClick()
        // The next year has no stored planner, so no day of it is marked and the tab's question
        // waits for an answer.
        assertFalse(marked(calendar, LocalDate.of(2025, 1, 10)))
        // made, then back in December 2024
        makeThePlannerAsked(calendar, "2025")
        // Going back to December shows 2024's planner again, and with it its marks.
        calendar.prevBtn.performClick()

        assertTrue(marked(calendar, december))
    }

    @Test
    fun theCalendarShowsThePlannerOnceItIsMade() {
        val calendar = openPlannerTab(stored = false).getCalendarView()
        // With no planner stored, the adapter holds none until the question is answered.
        assertNull(calendar.calendarAdapter.plannerInfo)

        // The tab asks to make the year's planner; OK makes it.
        makeThePlannerAsked(calendar, "2024")

        assertEquals("2024", calendar.calendarAdapter.plannerInfo!!.yyyy)
    }
}

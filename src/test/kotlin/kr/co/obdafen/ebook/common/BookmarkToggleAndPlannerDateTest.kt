/*
 * Drives a full BaseEBookView with storage under a temporary directory. It tests the bookmark
 * button, which adds a named bookmark for the current page and removes it on the next tap, and
 * PlannerDateListener, which turns a picked date into a page request. setUp sets the global
 * storage path, device key, user info and activity reference before any view is created, and
 * open() then loads a book into a view placed as the activity's content.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import java.io.File
import java.nio.file.Files
import java.time.LocalDate
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewAction
import kr.co.obdafen.ebook.data.DataStorage
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.PlannerInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class BookmarkToggleAndPlannerDateTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // A new temporary directory for each test keeps saved bookmarks and planners from carrying
        // over between tests.
        FileStorage.storageDirPath = Files.createTempDirectory("storage").toString()
        // A fixed 32-byte key.
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        Mcm.userInfo = UserInfo()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DataStorage.activity = WeakReference(activity)
    }

    /**
     * Sets the view as content, loads the book, and then runs the queued main-looper work so
     * loading has settled before the test acts on it.
     */
    private fun open(info: EbookInfo): BaseEBookView {
        val view = BaseEBookView(activity)
        activity.setContentView(view)
        view.loadEbook(info)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    @Test
    fun theBookmarkButtonAddsANamedBookmarkForThePageAndRemovesItAgain() {
        val view = open(EbookInfo.create(mapOf("cntntsNo" to "B1", "cntntsNm" to "Math", "cntntsType" to EbookInfo.CntntsType.EBOOK.nm)))
        val page = view.mainPDFView.getVisiblePages().first()
        // Makes the first visible page the current one, so the bookmark is placed on it.
        view.reactor.action.accept(EbookViewAction.SetPageAction(page))

        // On a page without a bookmark, the click opens the name dialog, and ShadowDialog fetches
        // the newest one.
        view.cbBM.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.base_dialog_input).setText("formulas")
        dialog.findViewById<View>(R.id.base_dialog_ok).performClick()

        // single() also asserts that exactly one bookmark was added.
        val added = view.bookmarkInfo!!.bookMarks.single()
        assertEquals(page, added.pageNo)
        assertEquals("formulas", added.text)

        // (taps on the button within 500 ms count once)
        Thread.sleep(600)
        // A second click on the bookmarked page removes the bookmark, and a delete-done toast
        // confirms it.
        view.cbBM.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.bookmarkInfo!!.bookMarks.isEmpty())
        assertEquals(activity.getString(R.string.base_ebook_view_bookmark_delete_done), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDatePickedInThePlannerGoesToItsPageAndAYearWithoutPlannerIsRefused() {
        // The planner's meta and pdf directories must exist before its info can be saved.
        listOf(StorageDir.PLAN.metaDir(), StorageDir.PLAN.pdfDir()).forEach { File(it).mkdirs() }
        PlannerInfo.create("2024").save()
        val view = open(EbookInfo.create(mapOf("cntntsNo" to "2024", "cntntsNm" to "2024", "cntntsType" to EbookInfo.CntntsType.PLAN.nm)))
        val pages = ArrayList<Int>()
        // Records each page request the state emits, skipping negative values, which are not page
        // requests.
        view.reactor.state.map { it.requestGotoPage }.filter { it >= 0 }.subscribe { pages.add(it) }

        // DatePicker months count from 0: (2024, 2, 1) is 1 March, a leap year's day 61.
        PlannerDateListener(view).onDateSet(null, 2024, 2, 1)
        // Exactly one request results, for page 121, and the picked date is stored in
        // Mcm.lastPlannerDate.
        assertEquals(listOf(121), pages)
        assertEquals(LocalDate.of(2024, 3, 1), Mcm.lastPlannerDate)

        // No planner was saved for 2023, so no page is requested and the stored date stays as it
        // was.
        PlannerDateListener(view).onDateSet(null, 2023, 0, 5)
        assertEquals(listOf(121), pages)
        assertEquals(LocalDate.of(2024, 3, 1), Mcm.lastPlannerDate)
    }
}

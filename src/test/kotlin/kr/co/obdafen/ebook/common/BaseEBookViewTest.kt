/*
 * Exercises the reader view under Robolectric against a temporary storage folder. Each test builds
 * a BaseEBookView in a plain activity, loads an EbookInfo and drains the main looper so that
 * reactor-driven UI updates have landed. The tests cover which controls each content type shows,
 * opening the stored PDF and its answer book, side web pages and their bridge, and bookmark and
 * toolbar persistence on close. They also cover question-code search, planner pages and the cloud
 * sync messages. Work that finishes later, such as opening a PDF, is awaited with polling loops
 * rather than a single idle.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import java.nio.file.Files
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.BookmarkInfo
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaseEBookViewTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The storage path is set before any metaDir() path is built, and the meta folders of
        // three content types are created up front.
        FileStorage.storageDirPath = Files.createTempDirectory("storage").toString()
        java.io.File(kr.co.obdafen.ebook.data.StorageDir.EBOOK.metaDir()).mkdirs()
        java.io.File(kr.co.obdafen.ebook.data.StorageDir.TEST.metaDir()).mkdirs()
        java.io.File(kr.co.obdafen.ebook.data.StorageDir.EEXPL.metaDir()).mkdirs()
        // A fixed 32-byte device key and an empty user are put into static state before any book
        // is opened.
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        Mcm.userInfo = UserInfo()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // DataStorage holds the activity only through a weak reference, pointed here at this
        // test's activity.
        kr.co.obdafen.ebook.data.DataStorage.activity = java.lang.ref.WeakReference(activity)
    }

    /**
     * Book info with number "B1" and title "Math", a textbook unless another type is given. Tests
     * that reload a saved book look it up by "B1" and the type name.
     */
    private fun book(type: String = EbookInfo.CntntsType.EBOOK.nm) =
        EbookInfo.create(mapOf("cntntsNo" to "B1", "cntntsNm" to "Math", "cntntsType" to type))

    /**
     * The view is attached to the activity before loadEbook runs, and the looper is idled once so
     * that posted UI work has run.
     */
    private fun open(info: EbookInfo): BaseEBookView {
        val view = BaseEBookView(activity)
        activity.setContentView(view)
        view.loadEbook(info)
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    @Test
    fun aTextbookOpensWithItsTitleNoteListAndNoCalendar() {
        val view = open(book())

        assertEquals("Math", view.tvTitle.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.base_ebook_view_btn_note).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.base_ebook_view_btn_calender).visibility)
        // A textbook's file-list side view holds a BaseFileView.
        assertTrue(view.sideViews[BaseEBookView.SIDE_VIEW_INDEX.FILE_LIST_VIEW]!!.view is BaseFileView)
    }

    /** Only a planner has the calendar (its date picker reads the open document as a planner), only a textbook the cloud sync. */
    @Test
    fun aStudyNoteHasNoCalendarAndNoCloudSync() {
        val view = open(book(EbookInfo.CntntsType.NOTE.nm))

        assertEquals(View.GONE, view.findViewById<View>(R.id.base_ebook_view_btn_calender).visibility)
        assertEquals(View.GONE, view.mainPDFView.findViewById<View>(R.id.base_pdf_view_cloud).visibility)
    }

    /** The book with its file (the three-page test document), opened in the reader; waits until done. */
    private fun openWithFile(): BaseEBookView {
        val info = book()
        java.io.File(kr.co.obdafen.ebook.data.StorageDir.EBOOK.pdfDir()).mkdirs()
        udk.android.reader.pdf.TestPdfs.make(Files.createTempDirectory("pdf").toFile(), "b.pdf", null)
            .copyTo(java.io.File(info.pathPdf1()))
        val view = open(info)
        // The page count appears some time after loadEbook returns, so it is polled until it is
        // positive.
        waitFor { view.reactor.currentState.pageCount > 0 }
        return view
    }

    /**
     * Polls up to 200 times, idling the main looper each round and sleeping 50 ms after a failed
     * check, which is about 10 seconds at most. On timeout it returns quietly and leaves the
     * caller's assertion to fail.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) break
            Thread.sleep(50)
        }
    }

    @Test
    fun theBooksFileOpensInTheMainViewWithItsPageCount() {
        val view = openWithFile()

        // The test document has three pages.
        assertEquals(3, view.reactor.currentState.pageCount)
        assertTrue(view.mainPDFView.pdfView!!.isOpened())
    }

    @Test
    fun thePageListShowsThePagesThumbnails() {
        val view = openWithFile()
        // Opens the page list. Its thumbnails arrive later, so the first row's image is polled
        // until it is a bitmap.
        view.onEventClick(R.id.base_ebook_view_left_btn_page)
        val rows = view.findViewById<BaseEBookSideViewPage>(R.id.base_ebook_side_view_page).listView
        fun thumbnail() = rows.getChildAt(0)?.findViewById<android.widget.ImageView>(R.id.base_ebook_side_view_page_item_thumb)?.drawable
        waitFor { thumbnail() is android.graphics.drawable.BitmapDrawable }

        assertTrue(thumbnail() is android.graphics.drawable.BitmapDrawable)
        // the page and the open panel share the width
        val page = view.findViewById<View>(R.id.base_ebook_view_pdfview_main)
        // A width strictly between zero and the full width shows that the main page no longer
        // takes the whole view while the panel is open.
        assertTrue(page.width > 0 && page.width < view.width)
    }

    @Test
    fun theAnswerButtonOpensTheStoredExplanationBesideTheBook() {
        val info = book()
        // The explanation info is derived from the textbook, and its PDF is placed at that info's
        // path so the answer button finds a stored file.
        val expl = info.copyPdf2Info()
        java.io.File(kr.co.obdafen.ebook.data.StorageDir.EEXPL.metaDir()).mkdirs()
        java.io.File(kr.co.obdafen.ebook.data.StorageDir.EEXPL.pdfDir()).mkdirs()
        udk.android.reader.pdf.TestPdfs.make(Files.createTempDirectory("pdf").toFile(), "e.pdf", null)
            .copyTo(java.io.File(expl.pathPdf1()))
        val view = open(info)

        view.onEventClick(R.id.base_ebook_view_btn_answer)
        // Same polling as waitFor, here until the sub PDF view has opened.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (view.subPDFView!!.pdfView!!.isOpened()) break
            Thread.sleep(50)
        }

        assertTrue(view.subPDFView!!.pdfView!!.isOpened())
        assertEquals(BaseEBookView.SIDE_VIEW_INDEX.SUBPDF, view.selectedSideViewIndex)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.base_ebook_view_sub_container).visibility)
    }

    @Test
    fun aSidePagesTitleAndBackButtonFollowItsMessages() {
        val view = open(book(EbookInfo.CntntsType.TEST.nm))
        // The OMR side page is loaded from an outside URL; only its title and screen-UI messages
        // are driven here, not the bridge.
        view.loadSideView(BaseEBookView.SIDE_VIEW_INDEX.OMR, "https://example.com/omr")
        view.showSideView(false, BaseEBookView.SIDE_VIEW_INDEX.OMR)
        val web = view.sideViews[BaseEBookView.SIDE_VIEW_INDEX.OMR]!!.view as BaseWebView

        // The host view mirrors these two channels of the side web view into the sub title and the
        // back button once the looper runs.
        web.titleSubject.set("OMR")
        // backHide set to false means the back button is shown.
        web.javascript.set(ScreenAction(web.id, ScreenAction.SET_SCREEN_UI.actionName, mapOf("backHide" to false)))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("OMR", view.findViewById<android.widget.TextView>(R.id.base_ebook_view_sub_title).text.toString())
        assertTrue(view.sideViews[BaseEBookView.SIDE_VIEW_INDEX.OMR]!!.subBackVisible)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.base_ebook_view_sub_back).visibility)
    }

    /** The page's own calls through the bridge drive the side page only while it comes from the app's servers. */
    @Test
    fun onlyTheAppsOwnPagesUseTheBridge() {
        val view = open(book(EbookInfo.CntntsType.TEST.nm))
        view.loadSideView(BaseEBookView.SIDE_VIEW_INDEX.OMR, kr.co.obdafen.ebook.data.Link.OMR.getUrl())
        view.showSideView(false, BaseEBookView.SIDE_VIEW_INDEX.OMR)
        val web = view.sideViews[BaseEBookView.SIDE_VIEW_INDEX.OMR]!!.view as BaseWebView
        // The bridge object that the page reaches under the name "messageHandlers".
        val bridge = shadowOf(web).getJavascriptInterface("messageHandlers") as BaseWebView.JsBridge

        // After a page start on another address, setScreenUI has no effect and getInstalledEbook
        // answers an empty JSON array.
        web.webViewClient.onPageStarted(web, "https://example.com/elsewhere", null)
        bridge.setScreenUI("{\"backHide\": false}")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(view.sideViews[BaseEBookView.SIDE_VIEW_INDEX.OMR]!!.subBackVisible)
        assertEquals("[]", bridge.getInstalledEbook())

        // Starting the OMR link again makes the same call show the back button.
        web.webViewClient.onPageStarted(web, kr.co.obdafen.ebook.data.Link.OMR.getUrl(), null)
        bridge.setScreenUI("{\"backHide\": false}")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.sideViews[BaseEBookView.SIDE_VIEW_INDEX.OMR]!!.subBackVisible)
    }

    @Test
    fun anEbookLinkInASidePageOpensThatBookInTheSubView() {
        val view = open(book())
        view.loadSideView(BaseEBookView.SIDE_VIEW_INDEX.LECTURE, "https://example.com/lecture")
        val web = view.sideViews[BaseEBookView.SIDE_VIEW_INDEX.LECTURE]!!.view as BaseWebView

        web.scheme.set(android.net.Uri.parse("ebsebook://open/ebook?cntntsNo=X9&cntntsNm=Answers&cntntsType=EEXPL"))

        assertEquals(BaseEBookView.SIDE_VIEW_INDEX.SUBPDF, view.selectedSideViewIndex)
        assertEquals("Answers", EbookInfo.loadFile("X9", "EEXPL")!!.cntntsNm)
    }

    @Test
    fun aSideViewShownTwiceIsHiddenAgainAndItsSizeAndTheToolSettingsAreKeptOnClose() {
        val info = book()
        val view = open(info)
        // Registers a plain View as the OMR side view with size 250; after close, the book's
        // omrView reads 0.25.
        view.getOrCreateSideView(BaseEBookView.SIDE_VIEW_INDEX.OMR, View(activity), 250, false)

        view.showSideView(true, BaseEBookView.SIDE_VIEW_INDEX.OMR)
        assertEquals(BaseEBookView.SIDE_VIEW_INDEX.OMR, view.selectedSideViewIndex)
        assertEquals(View.VISIBLE, view.toggleHandler.visibility)
        // Showing the already selected side view again hides it, and the toggle handle goes with
        // it.
        view.showSideView(true, BaseEBookView.SIDE_VIEW_INDEX.OMR)
        assertEquals(View.GONE, view.toggleHandler.visibility)

        // Changes a pen's palette id in the live toolbar state, so the close can be seen saving
        // it.
        val pen = view.reactor.currentState.toolbarInfo.penInfos[2]
        pen.paletteId = pen.paletteId + 1
        // After CloseAction, the three checks read back the side view size in memory and on disk
        // and the saved toolbar settings.
        view.reactor.action.accept(EbookViewReactor.EbookViewAction.CloseAction())
        assertEquals(0.25, info.omrView, 0.0)
        assertEquals(pen.paletteId, kr.co.obdafen.ebook.data.model.ToolbarInfo.load()!!.penInfos[2].paletteId)
        assertEquals(0.25, EbookInfo.loadFile("B1", EbookInfo.CntntsType.EBOOK.nm)!!.omrView, 0.0)
    }

    @Test
    fun bookmarksAreWrittenOnlyWhenTheyChanged() {
        val info = book()
        val view = open(info)
        // Nothing has changed since opening, so nothing is written and false comes back.
        assertFalse(view.saveBookmarkChanges())

        view.bookmarkInfo!!.bookMarks.add(BookmarkInfo.Bookmark().also { it.pageNo = 3; it.text = "p3" })

        assertTrue(view.saveBookmarkChanges())
        assertEquals(3, BookmarkInfo.create(info)!!.bookMarks.single().pageNo)
        // Right after a save the bookmarks match the file again, so a second call writes nothing.
        assertFalse(view.saveBookmarkChanges())
    }

    @Test
    fun aQuestionCodeOpensTheQuestionPageBesideTheBook() {
        val view = open(book(EbookInfo.CntntsType.TEST.nm))
        // The typed code ends up at the end of the question page URL as qesitmCode.
        view.findViewById<EditText>(R.id.base_ebook_view_code_value).setText("123")

        view.onEventClick(R.id.base_ebook_view_btn_search)

        val web = view.sideViews[BaseEBookView.SIDE_VIEW_INDEX.QESITM]!!.view as BaseWebView
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("&qesitmCode=123"))
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(BaseEBookView.SIDE_VIEW_INDEX.QESITM, view.selectedSideViewIndex)
    }

    @Test
    fun theSearchKeyOfTheQuestionCodeOpensTheQuestionPageAsTheButtonDoes() {
        val view = open(book(EbookInfo.CntntsType.TEST.nm))
        val code = view.findViewById<EditText>(R.id.base_ebook_view_code_value)
        code.setText("123")

        // The search key on the code field takes the same path as the search button.
        code.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)

        val web = view.sideViews[BaseEBookView.SIDE_VIEW_INDEX.QESITM]!!.view as BaseWebView
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith("&qesitmCode=123"))
        assertEquals(BaseEBookView.SIDE_VIEW_INDEX.QESITM, view.selectedSideViewIndex)
    }

    @Test
    fun theNoteListsFirstRowOpensTheNoteFormAndClosingHidesIt() {
        val view = open(book())
        val file = view.file!!

        // Selecting row 0 of the note list opens the note form; reset() closes it again.
        file.reactor.action.accept(FileListReactor2.Action2.selectdItem(0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view.noteMakeView!!.visibility)

        view.noteMakeView!!.reset()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, view.noteMakeView!!.visibility)
    }

    @Test
    fun turningAPlannerPageShowsThatDayAsTitleAndKeepsThePage() {
        java.io.File(kr.co.obdafen.ebook.data.StorageDir.PLAN.metaDir()).mkdirs()
        kr.co.obdafen.ebook.data.model.PlannerInfo.create("2024").save()
        val info = EbookInfo.create(mapOf("cntntsNo" to "2024", "cntntsNm" to "2024", "cntntsType" to EbookInfo.CntntsType.PLAN.nm))
        val view = open(info)

        // 2024 is a leap year: pages 121 and 122 are 1 March.
        view.reactor.action.accept(EbookViewReactor.EbookViewAction.SetPageAction(122))

        // The title shows the day of page 122, and that page is kept as the book's last page.
        assertEquals("2024년 3월 1일", view.tvTitle.text.toString())
        assertEquals(122, info.lastPageNo)
    }

    /** A planner's day page shows (the planner goes without the page and zoom controls); a pen drawing on it marks the day once the planner closes. */
    @Test
    fun aPlannersDayPageShowsAndDrawingOnItMarksTheDay() {
        // The application context is given to FileStorage before the planner is created.
        FileStorage.appContext = activity.application
        java.io.File(kr.co.obdafen.ebook.data.StorageDir.PLAN.metaDir()).mkdirs()
        java.io.File(kr.co.obdafen.ebook.data.StorageDir.PLAN.pdfDir()).mkdirs()
        val day = java.time.LocalDate.of(2026, 12, 16)
        // createPlanner must succeed; the day's book info then comes from the loaded "2026"
        // planner.
        assertTrue(Mcm.createPlanner(day))
        val view = open(kr.co.obdafen.ebook.data.model.PlannerInfo.load("2026")!!.ebookInfo(day))
        val pdf = view.mainPDFView.pdfView!!
        waitFor { pdf.isOpened() }
        // The page is shown with a real height, so the touches below reach it.
        assertTrue(pdf.isShown && pdf.height > 0)

        // Chooses pen 1, then drags down, move and up from (40, 40) to (120, 80); the day's mark
        // is checked only after the planner closes.
        view.reactor.action.accept(EbookViewReactor.EbookViewAction.SelectedToolbarIdAction(R.id.base_toolbar_pen1))
        shadowOf(Looper.getMainLooper()).idle()
        val t = android.os.SystemClock.uptimeMillis()
        pdf.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 40f, 40f, 0))
        pdf.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 80f, 60f, 0))
        pdf.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 120f, 80f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        view.reactor.action.accept(EbookViewReactor.EbookViewAction.CloseAction())

        assertTrue(kr.co.obdafen.ebook.data.model.PlannerInfo.load("2026")!!.isMark(day))
    }

    @Test
    fun aBookPastItsEditDateKeepsItsBookmarksLocallyAndIsNotSynced() {
        val info = book()
        val view = open(info)
        // A past edit date, set after opening, is what the sync checks against.
        info.lmttUpdtDt = "20200101000000"
        view.bookmarkInfo!!.bookMarks.add(BookmarkInfo.Bookmark().also { it.pageNo = 2 })

        // run() is called directly on the test thread, then the looper is drained so its toast
        // shows.
        EBookSyncRunnable(view, 0).run()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.base_ebook_view_cloud_limited), ShadowToast.getTextOfLatestToast())
        // The added bookmark stays in the local file even though the book is not synced.
        assertEquals(2, BookmarkInfo.create(info)!!.bookMarks.single().pageNo)
    }

    @Test
    fun aSyncOverTheServerLimitIsReportedBeforeAFailure() {
        val view = open(book())
        // With the first two flags true, the limit message shows even though the last two are
        // false; with all four false, the no-data message shows.
        val yes = kotlin.jvm.internal.Ref.BooleanRef().also { it.element = true }
        val no = kotlin.jvm.internal.Ref.BooleanRef()

        CloudSyncResultRunnable(kotlin.jvm.internal.Ref.ObjectRef(), view, yes, yes, no, no).run()
        assertEquals(activity.getString(R.string.base_ebook_view_cloud_limited), ShadowToast.getTextOfLatestToast())

        CloudSyncResultRunnable(kotlin.jvm.internal.Ref.ObjectRef(), view, no, no, no, no).run()
        assertEquals(activity.getString(R.string.base_ebook_view_cloud_no_data), ShadowToast.getTextOfLatestToast())
    }
}

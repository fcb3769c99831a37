/*
 * Drives MainActivity under Robolectric as a logged-in user. Setup installs a documents provider,
 * points DataStorage at a fresh temporary document tree, saves a user, logs in through Mcm and
 * only then builds the activity, which opens on the library screen. Tests switch tabs, tap list
 * rows and answer dialogs, reading the active screen through BaseScreenFragment.activeInstance and
 * letting main-looper work run with idle or the polling waitFor. Some tests run a local HTTP
 * server on the port the app calls, so that downloads, explanations, version checks and badge
 * counts get an answer. Refusals are read from the latest alert dialog's message.
 */
package kr.co.obdafen.ebook.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.nio.file.Files
import kr.co.obdafen.ebook.LaunchApp
import kr.co.obdafen.ebook.LoginActivity
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.SettingsFragment
import kr.co.obdafen.ebook.common.BaseEBookView
import kr.co.obdafen.ebook.common.BaseScreenFragment
import kr.co.obdafen.ebook.common.BaseWebView
import kr.co.obdafen.ebook.common.ServerUrls
import kr.co.obdafen.ebook.common.SessionCheckCallback
import kr.co.obdafen.ebook.data.DataStorage
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.StorageDir
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import kr.co.obdafen.ebook.ui.library.TchmtrFragment
import kr.co.obdafen.ebook.ui.library.LibraryFragment
import kr.co.obdafen.ebook.ui.lrnnote.NotemtrFragment
import kr.co.obdafen.ebook.ui.purchase.PurchaseFragment
import kr.co.obdafen.ebook.ui.test.TestFragment
import kr.co.obdafen.ebook.ui.test.TestmtrFragment
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.TestPdfs

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var main: MainActivity

    @Before
    fun loggedIn() {
        LaunchApp.installDocumentsProvider()
        // As the launcher (LoginActivity) sets them.
        LibConfiguration.USE_PAGE_TRANSFORM = true
        LibConfiguration.USE_NOVIEW_LIBRARY = true
        // DataStorage keeps this plain activity, and Mcm.login below reads it back through
        // DataStorage.activity before MainActivity exists.
        DataStorage.init(Robolectric.buildActivity(Activity::class.java).setup().get())
        val tree = stubs.LocalDocumentsProvider.treeUri(Files.createTempDirectory("root").toFile())
        // The root is the tree's own document URI, built from the tree URI and its document id, so
        // every test stores books in a new empty directory.
        DataStorage.setRootDir(DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree)).toString())
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        val user = UserInfo().apply { userHash = "u1"; userId = "kim"; userNm = "Kim" }
        user.save()
        Mcm.login(user, DataStorage.activity.get()!!)
        // The activity is built only after login, so it starts with Mcm already holding the user.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun screen() = BaseScreenFragment.activeInstance!!

    private fun waitFor(done: () -> Boolean) {
        // Polls up to 100 times, running the main looper and sleeping 50 ms between checks, which
        // gives about 5 seconds in all. It returns quietly on timeout, so callers assert the
        // condition again afterwards.
        for (i in 0 until 100) {
            idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    @Test
    fun thePurchaseTabShowsTheUsersPurchasePage() {
        // The library is the screen shown first after setup.
        assertTrue(screen() is LibraryFragment)

        main.selectTab(1)
        idle()

        val purchase = screen() as PurchaseFragment
        // The loaded URL must be the purchase link followed by a userHash query, so the page is
        // requested for the logged-in user.
        assertTrue(shadowOf(purchase.webView!!).lastLoadedUrl!!.startsWith(Link.PURCHASE.getUrl() + "?userHash="))
    }

    @Test
    fun theTestTabShowsTheUsersTestPage() {
        main.selectTab(4)
        idle()

        val test = screen() as TestFragment
        assertTrue(shadowOf(test.webView!!).lastLoadedUrl!!.startsWith(Link.TEST.getUrl() + "?userHash="))
    }

    /** A book of the type stored as the app keeps it: its PDF and its info. */
    private fun store(no: String, type: String, purchsId: String = "P9"): EbookInfo {
        val book = EbookInfo.create(mapOf("cntntsNo" to no, "cntntsNm" to no, "cntntsType" to type, "purchsId" to purchsId))
        StorageDir.fromContentsType(type).run { File(pdfDir()).mkdirs(); File(metaDir()).mkdirs() }
        // Each stored book gets a freshly made test PDF, copied from its own temp directory to the
        // book's PDF path, so the reader has a real document to open.
        TestPdfs.make(Files.createTempDirectory("pdf").toFile(), "b.pdf", null).copyTo(File(book.pathPdf1()))
        book.saveFile()
        return book
    }

    /** The screen's file list, laid out so that its rows can be tapped. */
    private fun rows(): RecyclerView = (screen().fileView!!.getChildAt(0) as RecyclerView).apply { measure(0, 0); layout(0, 0, 1000, 1000) }

    /** Runs [job] with a server on this machine (ServerUrls' default) answering [path] with code 200 (no right to read). */
    private fun refusing(path: String, job: () -> Unit) {
        // The server binds a fixed local port, and the finally block stops it even if job throws,
        // so the next test can bind the same port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8080), 0)
        server.createContext(path) { ex ->
            val body = """{"resultCode":"200","resultMessage":"not purchased"}""".toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json")
            // The body length is sent with the headers before the body is written, and use closes
            // the stream so the exchange completes.
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try { job() } finally { server.stop(0) }
    }

    @Test
    fun theLibraryTitleCountsTheListedBooks() {
        store("B1", "EBOOK"); store("B2", "EBOOK")
        // The list is reloaded because both books were stored after the activity had already shown
        // the library.
        screen().fileView!!.reloadList(true)
        idle()

        // The title ends with the number of listed books in parentheses, 2 here.
        assertEquals("내 서재 (2)", main.findViewById<TextView>(R.id.fragment_title_view_title).text.toString())
    }

    @Test
    fun doneInEditModeDeletesTheTickedNote() {
        val kept = store("N1", "NOTE", ""); val ticked = store("N2", "NOTE", "")
        // Tab 2 is the note tab.
        main.selectTab(2)
        idle()
        // With edit mode on, the row tap below ticks the note rather than opening it.
        main.findViewById<View>(R.id.fragment_title_view_edit).performClick()
        idle()
        // Row 0 makes a new note; the notes follow in the listed order.
        val row = 1 + screen().fileView!!.reactor.currentState.files.indexOfFirst { it.cntntsNo == ticked.cntntsNo }
        rows().findViewHolderForAdapterPosition(row)!!.itemView.performClick()

        main.findViewById<View>(R.id.fragment_title_view_edit_done).performClick()
        idle()

        assertEquals(listOf(kept.cntntsNo), screen().fileView!!.reactor.currentState.files.map { it.cntntsNo })
        assertFalse(File(ticked.pathPdf1()).exists())
        // Two rows remain: the new-note row and the kept note.
        assertEquals(2, rows().adapter!!.itemCount)
    }

    /** The library's first book chosen: the reader, once its open was refused (no DRM server grants the key here). */
    private fun chosenInTheLibrary(): TchmtrFragment {
        // Reloads so that the books stored by the test are listed before row 0 is tapped.
        screen().fileView!!.reloadList(true)
        idle()
        rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // A fixed sleep gives background work time to finish before the last idle, because no
        // condition is polled here.
        Thread.sleep(500)
        idle()
        return screen() as TchmtrFragment
    }

    @Test
    fun aStoredBookChosenInTheLibraryGoesToTheReaderWhichItsLicenceKeepsShut() {
        val book = store("B1", "EBOOK")

        val reader = chosenInTheLibrary()

        // book.key() stays null, so no key was stored for the book.
        assertNull(book.key())
        // pdfView may be null, so the check compares isOpened() to true, which is false both for a
        // missing view and for an unopened one.
        assertFalse(reader.ebookView!!.mainPDFView.pdfView?.isOpened() == true)
    }

    /** The reader of a stored bought book opened behind its licence, with the stand-in server answering what [ask] asks. */
    private fun readerAsking(grant: (server.EbookServer) -> Unit = { }, ask: (BaseEBookView) -> Unit): BaseEBookView {
        val book = store("B1", "EBOOK")
        val reader = chosenInTheLibrary().ebookView!!
        reader.loadEbook(book)
        // The server listens on the port of ServerUrls.ebookServer's base URL, so the app's
        // requests reach it, and it is stopped in finally.
        val server = server.EbookServer(Uri.parse(ServerUrls.ebookServer.baseUrl()).port, "", 0)
        try {
            // grant runs before the network is announced, so whatever it sets up on the server is
            // in place before the reader's request goes out.
            grant(server)
            LaunchApp.announceNetwork(main)
            LaunchApp.announceStorage()
            idle()
            ask(reader)
            // Waits until either the sub panel's PDF has opened or the refusal dialog is showing;
            // the server stays up until then.
            waitFor { reader.subPDFView!!.pdfView?.isOpened() == true || refusalTold() }
            return reader
        } finally {
            server.stop()
        }
    }

    /** The answer button pressed in the reader. */
    private fun explanationAskedFor(grant: (server.EbookServer) -> Unit) =
        readerAsking(grant) { it.findViewById<View>(R.id.base_ebook_view_btn_answer).performClick() }

    /**
     * True only if a latest alert dialog exists and its message starts with the refusal text; with
     * no dialog at all it is false.
     */
    private fun refusalTold() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.startsWith("열람 권한이 없는 교재입니다.") } == true

    @Test
    fun theAnswerButtonAsksTheServerForTheExplanationAndTellsItsRefusal() {
        val reader = explanationAskedFor { }

        assertTrue(refusalTold())
        // After the refusal there is no explanation PDF at pathPdf2.
        assertFalse(File(reader.ebookInfo!!.pathPdf2()!!).exists())
    }

    @Test
    fun anExplanationTheServerGrantsIsStoredAndOpensInTheSubPanelUnderItsTitle() {
        // an explanation of two pages, beside the book's three
        val explanation = TestPdfs.make(Files.createTempDirectory("pdf").toFile(), "e.pdf", null)
        // Removing page 0 from the three-page test PDF leaves two pages, which the total-page
        // label checked below must show.
        com.tom_roush.pdfbox.pdmodel.PDDocument.load(explanation).use { it.removePage(0); it.save(explanation) }
        // The explanation bytes are given to the server under B1 before the answer button is
        // pressed.
        val reader = explanationAskedFor { it.grantExplanation("B1", explanation.readBytes()) }
        idle()

        val book = reader.ebookInfo!!
        assertTrue(File(book.pathPdf2()!!).exists())
        // The stored explanation's own info carries the EEXPL content type, not the book's.
        assertEquals(EbookInfo.CntntsType.EEXPL.nm, book.loadPdf2Info()!!.cntntsType)
        assertTrue(reader.subPDFView!!.pdfView!!.isShown)
        assertEquals("B1", reader.findViewById<TextView>(R.id.base_ebook_view_sub_title).text.toString())
        // The total-page label is a slash followed by the page count.
        assertEquals("/2", reader.subPDFView!!.findViewById<TextView>(R.id.base_pdf_view_totalpage).text.toString())
    }

    @Test
    fun aSidePagesLinkToAPaperNotStoredAsksTheServerAndTellsItsRefusal() {
        readerAsking { reader ->
            // The listen page, loaded as the reader loads it for a book that has one, follows its link.
            reader.loadUrl2(BaseEBookView.SIDE_VIEW_INDEX.AUDIO, Link.AUDIO.linkUrlBase(Mcm.userInfo!!, reader.ebookInfo!!))
            reader.findViewById<View>(R.id.base_ebook_view_btn_listen).performClick()
            val page = reader.sideViews[BaseEBookView.SIDE_VIEW_INDEX.AUDIO]!!.view as BaseWebView
            // Calling the page's WebViewClient directly makes the listen page follow a link to
            // TEST paper T9, which is not stored, so the app asks the server for it.
            page.webViewClient.shouldOverrideUrlLoading(page, "ebsebook://open/ebook?cntntsNo=T9&cntntsType=TEST&cntntsNm=Paper9&purchsId=ORD-9")
        }

        assertTrue(refusalTold())
        // A fresh EbookInfo with the same number and type gives the path where the paper would be
        // stored, and nothing is there after the refusal.
        assertFalse(File(EbookInfo.create(mapOf("cntntsNo" to "T9", "cntntsType" to "TEST")).pathPdf1()).exists())
    }

    @Test
    fun aStudyNoteInTheNoteTabOpensInTheNoteReader() {
        // A note of 50 pages is made, which the reader later counts as 51 with the cover.
        assertTrue(Mcm.createNote(50, 0, 0, "Korean"))
        main.selectTab(2)
        idle()
        val list = rows()
        // Two rows: the new-note row at 0 and the created note at 1.
        assertEquals(2, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()

        val reader = screen() as NotemtrFragment
        // The cover and the 50 pages open in the reader's PDF view.
        waitFor { reader.ebookView!!.reactor.currentState.pageCount > 0 }
        assertEquals(51, reader.ebookView!!.reactor.currentState.pageCount)
    }

    @Test
    fun aBookChosenOnThePurchasePageIsOfferedForDownload() {
        main.selectTab(1)
        idle()

        // Setting the web view's scheme value acts as the page choosing a book, and since no copy
        // is stored the tab offers to download it.
        screen().webView!!.scheme.set(Uri.parse("ebsebook://open/ebook?cntntsNo=B1&cntntsNm=Math&cntntsType=EBOOK"))
        idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog text is compared with the string resource, not with a literal.
        assertEquals(main.getString(R.string.base_purchase_fragment_download_message), shadowOf(dialog).message)
    }

    @Test
    fun aPaperChosenOnTheTestPageIsDownloadedAndItsRefusalTold() {
        // Online: the refusal is told only then.
        LaunchApp.announceNetwork(main)
        main.selectTab(4)
        idle()
        screen().webView!!.scheme.set(Uri.parse("ebsebook://open/ebook?cntntsNo=T1&cntntsNm=Exam&cntntsType=TEST&purchsId=P1"))
        idle()

        // The positive button starts the download inside refusing, so the server is up when the
        // request is made and is stopped afterwards.
        refusing("/ebk/ebook/pdf") {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Polls until the refusal dialog shows, because the download answers off the main
            // thread.
            waitFor { refusalTold() }
        }

        assertTrue(refusalTold())
        assertFalse(File(EbookInfo.create(mapOf("cntntsNo" to "T1", "cntntsType" to "TEST")).pathPdf1()).exists())
    }

    @Test
    fun aStoredPaperChosenOnTheTestPageOpensInThePaperReader() {
        // The paper is already stored here, so choosing it opens the reader instead of offering a
        // download.
        store("T1", "TEST", "")
        main.selectTab(4)
        idle()

        screen().webView!!.scheme.set(Uri.parse("ebsebook://open/ebook?cntntsNo=T1&cntntsNm=Exam&cntntsType=TEST"))
        idle()

        val reader = screen() as TestmtrFragment
        waitFor { reader.ebookView!!.reactor.currentState.pageCount > 0 }
        assertEquals("T1", reader.ebookView!!.ebookInfo!!.cntntsNo)
        assertTrue(reader.ebookView!!.reactor.currentState.pageCount > 0)
    }

    @Test
    fun logoutInTheSettingsReturnsToTheLoginScreen() {
        main.findViewById<View>(R.id.fragment_title_view_setting).performClick()
        idle()
        assertTrue(screen() is SettingsFragment)

        main.findViewById<View>(R.id.fragment_settings_loginout).performClick()
        // Logout shows two dialogs in turn, each confirmed with its positive button; the second is
        // looked up only after idle, so it is the newest dialog.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polls until an activity start is recorded; peek leaves the intent in place for
        // nextStartedActivity below.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertTrue(main.isFinishing)

        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The extra marks the login screen as reached by logging out.
        assertTrue(next.getBooleanExtra("extra_from_logout", false))
        assertNull(Mcm.userInfo)
    }

    @Test
    fun anExpiredSessionReportedByAPageLogsTheUserOut() {
        // The argument is a JSON string literal whose content is itself JSON with resultCode 100,
        // and receiving it is enough for the logout dialog to show.
        SessionCheckCallback().onReceiveValue("\"{\\\"resultCode\\\":\\\"100\\\",\\\"resultMessage\\\":\\\"\\\"}\"")
        idle()

        assertEquals("로그아웃되었습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun aLogoutLinkOnASettingsPageAsksAndReturnsToTheLoginScreen() {
        main.findViewById<View>(R.id.fragment_title_view_setting).performClick()
        idle()

        // Setting the logout link as the scheme asks once, so a single confirmation leads to the
        // login screen.
        screen().webView!!.scheme.set(Uri.parse("ebsebook://open/logout"))
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(main).peekNextStartedActivity() != null }

        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertNull(Mcm.userInfo)
    }

    @Test
    fun backLeavesTheSettings() {
        main.findViewById<View>(R.id.fragment_title_view_setting).performClick()
        idle()

        // The first press closes the library's first-start guide (the tool tip), the second the settings.
        main.onBackPressedDispatcher.onBackPressed()
        main.onBackPressedDispatcher.onBackPressed()
        idle()

        assertTrue(screen() is LibraryFragment)
    }

    @Test
    fun theSettingsUpdateButtonIsOffWhileTheServerHasTheAppsOwnBuild() {
        // A server on ebookServer's port answers the settings' version check, and the finally
        // block stops it.
        val server = server.EbookServer(Uri.parse(ServerUrls.ebookServer.baseUrl()).port, "", 39)
        try {
            LaunchApp.announceNetwork(main)
            idle()
            main.findViewById<View>(R.id.fragment_title_view_setting).performClick()
            idle()

            // The settings' version check answers on a worker thread; the button follows on the main thread.
            val version = main.findViewById<View>(R.id.fragment_settings_version)
            // Polls until the version button is disabled, because the answer comes from a worker
            // thread.
            waitFor { !version.isEnabled }
            assertFalse(version.isEnabled)
        } finally {
            server.stop()
        }
    }

    @Test
    fun theServersPurchaseCountShowsOnThePurchaseTabsBadge() {
        // The property is cleared right after the server is constructed, so the count must be read
        // there and does not reach later tests.
        System.setProperty("ebook.badge", "3")
        val server = server.EbookServer(Uri.parse(ServerUrls.ebookServer.baseUrl()).port, "", 0)
        System.clearProperty("ebook.badge")
        try {
            // The purchase tab is the second item of the bottom navigation's menu view, and the
            // badge is a TextView inside it.
            val badge = (main.findViewById<ViewGroup>(R.id.nav_view).getChildAt(0) as ViewGroup).getChildAt(1)
                .findViewById<TextView>(R.id.bottom_navigation_view_item_badge)
            LaunchApp.announceNetwork(main)
            idle()
            // As a screen's start does: the count arrives on a worker thread, and the badge
            // changes only when the main thread runs.
            screen().refreshUserState()
            Thread.sleep(1000)
            // Still GONE after a second, because the count has not been applied while the main
            // looper has not run.
            assertEquals(View.GONE, badge.visibility)
            waitFor { badge.visibility == View.VISIBLE }
            assertEquals("3", badge.text.toString())
        } finally {
            server.stop()
        }
    }
}

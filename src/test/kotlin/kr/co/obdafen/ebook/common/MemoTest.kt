/*
 * Opens a generated book in a BaseEBookView and works with its memos (note annotations). It writes
 * one with the memo tool and the memo dialog, saves memos beside the book, and reopens the book to
 * find them, tap their icons and reload icon bitmaps. Setup points storage, keys, user and
 * DataStorage at a fresh temporary root and activity, and turns SAVE_ANNOTATION_IMMEDIATELY off.
 * Teardown restores that flag and clears the static active views. waitFor polls the main looper
 * because opening and annotation work finish asynchronously.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import annotation.render.NoteAnnotation
import kr.co.obdafen.ebook.R
import java.io.File
import java.nio.file.Files
import java.time.Duration
import kr.co.obdafen.ebook.data.DataStorage
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.UserInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.ImageAnnotationData
import udk.android.reader.pdf.TestPdfs
import udk.android.reader.pdf.annotation.Annotation

/** Memos in the reader: written with the memo tool, kept beside the book (not in its PDF) and imported again when it opens. */
@RunWith(RobolectricTestRunner::class)
class MemoTest {
    private lateinit var activity: Activity
    /**
     * The value SAVE_ANNOTATION_IMMEDIATELY had before the test, put back in tearDown.
     */
    private var saveImmediately = false

    @Before
    fun setUp() {
        FileStorage.storageDirPath = Files.createTempDirectory("storage").toString()
        Mcm.deviceKey = ByteArray(32) { it.toByte() }
        Mcm.userInfo = UserInfo()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // DataStorage reaches the activity through a weak reference, so the test activity must be
        // set here before any book is opened.
        DataStorage.activity = java.lang.ref.WeakReference(activity)
        saveImmediately = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = false
    }

    @After
    fun tearDown() {
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = saveImmediately
        // The views opened here must not stay the reader's active views for later tests.
        BasePDFView.activeView = null
        BasePDFView.ebookView = null
    }

    /**
     * Runs main-looper work and retries up to 200 times, 50 ms apart (about 10 s). It returns the
     * first non-null value and otherwise throws "timed out".
     */
    private fun <T> waitFor(what: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Returns the book's main PDF view only once its PDF reports it is open, so callers can use
     * pdfView right away.
     */
    private fun open(info: EbookInfo): BasePDFView {
        val view = BaseEBookView(activity)
        activity.setContentView(view)
        view.loadEbook(info)
        return waitFor { view.mainPDFView.takeIf { it.pdfView?.isOpened() == true } }
    }

    /**
     * Looks up a page-1 annotation by name; a null result keeps waitFor polling.
     */
    private fun memo(view: BasePDFView, name: String): Annotation? =
        view.pdfView!!.annotationService.findAnnotationByName(1, name)

    /** A downloaded book: its PDF and its meta folder, where its annotations are kept. */
    private fun book(): EbookInfo {
        val info = EbookInfo.create(mapOf("cntntsNo" to "B1", "cntntsNm" to "Math", "cntntsType" to EbookInfo.CntntsType.EBOOK.nm))
        val pdf = File(info.pathPdf1())
        // The PDF is generated in the folder of pathPdf1(), which is created first.
        TestPdfs.make(pdf.parentFile!!.apply { mkdirs() }, pdf.name, null)
        // Creates the meta folder for the annotation file; the PDF itself is not changed.
        File(info.pathAnnotation()).parentFile!!.mkdirs()
        return info
    }

    @Test
    fun aTapWithTheMemoToolAsksForTheTextAndPutsTheMemoThere() {
        val view = open(book())
        view.reactor.action.accept(EbookViewReactor.EbookViewAction.SelectedToolbarIdAction(R.id.base_toolbar_memo))
        // Waits until a touch handler is in place, so the tap below reaches the memo tool.
        waitFor { view.pdfView!!.interactionService.touchHandler }
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart form a tap at (300, 400).
        view.pdfView!!.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 400f, 0))
        view.pdfView!!.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300f, 400f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        // The cast fails if the latest dialog is not a MemoDialog.
        val dialog = ShadowDialog.getLatestDialog() as MemoDialog
        dialog.findViewById<EditText>(R.id.base_memo_dialog_input).setText("remember")
        dialog.findViewById<View>(R.id.base_memo_dialog_close).performClick()

        // Polls until page 1 holds a NoteAnnotation.
        val memo = waitFor { view.pdfView!!.annotationService.getPageAnnotations(1)?.firstOrNull { it is NoteAnnotation } }
        assertEquals("remember", memo.contents)
        // The tool goes back to selecting once the memo is made.
        waitFor { R.id.base_toolbar_select.takeIf { view.reactor.currentState.toolbarSelectedId == it } }
    }

    @Test
    fun aMemoWrittenInABookIsThereWhenTheBookIsOpenedAgain() {
        val info = book()

        val first = open(info)
        val service = first.pdfView!!.annotationService
        // A note reading "memo" on page 1 at (100, 200) at the current zoom, with no icon; the !!
        // fails the test if none is made.
        val note = service.createNoteAnnotation(null, "memo", 1, first.pdfView!!.zoom, 100, 200, null, true)!!
        shadowOf(Looper.getMainLooper()).idle()
        // The memo is saved explicitly because immediate saving is off.
        assertTrue(first.saveAnnotation())
        // After saving, the book reports that it has annotations.
        assertTrue(info.isAnnotation())

        // A second view on the same info, so the memo can only come from the saved annotations.
        val again = open(info)
        assertNotNull(waitFor { memo(again, note.name) })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTouchOnAMemosIconShowsItsTextAfterTheBookIsOpenedAgain() {
        val info = book()
        val first = open(info)
        // The icon key "0" is the same key that loadBitmap reads in the last test.
        val icon = ImageAnnotationData().apply { path = "0"; width = 32; height = 32 }
        first.pdfView!!.annotationService.createNoteAnnotation(null, "remember", 1, first.pdfView!!.zoom, 300, 400, icon, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(first.saveAnnotation())

        val pdf = open(info).pdfView!!
        waitFor { pdf.annotationService.getPageAnnotations(1)?.firstOrNull { it is NoteAnnotation } }
        // Points 10 px right of and below where the memo was placed (300, 400), inside its 32×32
        // icon, moved by the page layout's offset.
        val x = pdf.pageLayout.offsetX + 310f
        val y = pdf.pageLayout.offsetY + 410f
        val t = SystemClock.uptimeMillis()
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Advancing the looper clock by one second lets delayed tap handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val dialog = ShadowDialog.getLatestDialog() as MemoDialog
        assertEquals("remember", dialog.findViewById<EditText>(R.id.base_memo_dialog_input).text.toString())
        // A device draws the dialog it shows: the memo's text, its scrollbars kept showing.
        val decor = dialog.window!!.decorView
        // Drawing the decor view into a bitmap of its own size must complete without throwing.
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun memoIconsStillComeWhenTheBookIsOpenedAgain() {
        val info = book()
        // the memo list shows the icons meanwhile (so their pictures stay loaded)
        val shown = activity.getDrawable(R.drawable.img_memo_icon_yl)
        val first = open(info)
        first.loadBitmap("0")
        first.close(false)
        // The reopened view must still produce the bitmap for key "0" after the first view was
        // closed.
        assertNotNull(open(info).loadBitmap("0"))
        assertNotNull(shown)
    }
}

/*
 * Opens a generated one-page PDF in a BasePDFView bound to an EbookViewReactor and selects its
 * text with a column-select thread. It then runs the long-press "search" menu command and checks
 * the view intent it starts and the cleared selection. The storage root has to be set before any
 * EbookInfo path is built, and the page count has to be known before a selection is made.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.io.File
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.model.EbookInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import udk.android.reader.pdf.TestPdfs
import udk.android.reader.view.pdf.ColumnSelectFallback
import udk.android.reader.view.pdf.TextColumnSelectThread

/** The reader's long-press "search" command looks the selected text up in the dictionary. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DictionaryLookupTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun searchOpensTheDictionaryOnTheSelectedTextAndClearsTheSelection() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The view gets its id from an attribute set, as it would from a layout file.
        val view = BasePDFView(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, "@id/base_ebook_view_pdfview_main").build())
        // A fixed 1080×1920 parent gives the view a real size to lay pages out in.
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(1080, 1920)) })
        val reactor = EbookViewReactor()
        view.bind(reactor, CompositeDisposable())
        // Must come before pathPdf1() and pathAnnotation() below, because those paths resolve
        // under this root.
        FileStorage.storageDirPath = tmp.root.path
        val info = EbookInfo().apply { cntntsNo = "B1"; cntntsType = EbookInfo.CntntsType.EBOOK.nm }
        File(info.pathPdf1()).parentFile!!.mkdirs()
        File(info.pathAnnotation()).parentFile!!.mkdirs()
        // TestPdfs writes the PDF into the temporary root, and it is then copied to where the
        // book's first PDF is expected.
        TestPdfs.make(tmp.root, "doc.pdf", null).copyTo(File(info.pathPdf1()))
        view.open(info, false)
        // Polls for up to 200 rounds of about 20 ms each, running main-looper work, until the
        // reactor reports the opened document's page count.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reactor.currentState.pageCount > 0) break
            Thread.sleep(20)
        }
        val pdfView = view.pdfView!!
        val selection = pdfView.textSelectionService
        // Selects from the point (100, 100) scaled by the zoom, so zoom 1.5 gives (150, 150).
        // Using start() and then join() makes the selection finish before the assertion reads it.
        TextColumnSelectThread(selection, 1, 100 * pdfView.zoom, 100 * pdfView.zoom, ColumnSelectFallback(pdfView)).apply { start(); join() }
        assertEquals("An apple a day", selection.selectedText)

        // single() throws unless exactly one long-press command carries the search label.
        pdfView.menuCommandsForLongPress.single { it.text == activity.getString(R.string.base_ebook_pdf_message_search) }.action.run()
        shadowOf(Looper.getMainLooper()).idle()

        // The search shows up as the activity's next started intent; spaces in the selected text
        // are encoded as "+" in its query.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://dict.naver.com/search.dict?dicQuery=An+apple+a+day", intent.dataString)
        assertFalse(selection.hasSelection())
    }
}

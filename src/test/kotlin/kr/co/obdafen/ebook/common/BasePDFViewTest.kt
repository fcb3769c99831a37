package kr.co.obdafen.ebook.common

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import annotation.render.InkAnnotation
import annotation.render.NoteAnnotation
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.FileStorage
import kr.co.obdafen.ebook.data.model.EbookInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.TestPdfs
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BasePDFViewTest {
    @get:Rule val tmp = TemporaryFolder()

    private val reactor = EbookViewReactor()

    // The view writes the library's settings (static); they are put back after each test.
    private val settings = LibConfiguration::class.java.fields
        .filter { java.lang.reflect.Modifier.isStatic(it.modifiers) && !java.lang.reflect.Modifier.isFinal(it.modifiers) }
        .associateWith { it.get(null) }

    @After fun restoreSettings() = settings.forEach { (field, value) -> field.set(null, value) }

    /** The reader's main PDF view, bound to the reader's reactor, in an activity of a phone's size. */
    private fun mainView(width: Int = 1080, height: Int = 1920, id: String = "@id/base_ebook_view_pdfview_main"): BasePDFView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.id, id).build()
        val view = BasePDFView(activity, attrs)
        val root = FrameLayout(activity)
        root.addView(view, FrameLayout.LayoutParams(width, height))
        activity.setContentView(root)
        shadowOf(Looper.getMainLooper()).idle()
        view.bind(reactor, CompositeDisposable())
        return view
    }

    /** A book whose PDF (the three-page test document) lies where the app keeps it. */
    private fun book(): EbookInfo {
        FileStorage.storageDirPath = tmp.root.path
        val info = EbookInfo()
        info.cntntsNo = "B1"
        info.cntntsType = EbookInfo.CntntsType.EBOOK.nm
        val pdf = File(info.pathPdf1())
        pdf.parentFile!!.mkdirs()
        File(info.pathAnnotation()).parentFile!!.mkdirs()
        TestPdfs.make(tmp.root, "doc.pdf", null).copyTo(pdf, true)
        return info
    }

    private fun openBook(view: BasePDFView, info: EbookInfo) {
        view.open(info, false)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reactor.currentState.pageCount > 0) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opening a book shows its first page: the reader learns the page count and the page fields show "1" of "/ 3". */
    @Test fun openingABookPublishesItsPages() {
        val view = mainView()
        openBook(view, book())
        assertEquals(3, reactor.currentState.pageCount)
        assertEquals("/3", view.findViewById<TextView>(R.id.base_pdf_view_totalpage).text.toString())
        assertEquals("1", view.findViewById<EditText>(R.id.base_pdf_view_page).text.toString())
    }

    /** In a wide view the pages show as spreads; the single-page button shows one page at a time, the double-page one spreads again. */
    @Test fun pageModeButtonsSwitchBetweenSpreadsAndSinglePages() {
        val view = mainView(1920, 1080)
        openBook(view, book())
        assertEquals(listOf(1, 2), view.getVisiblePages().toList())
        view.findViewById<android.widget.RadioButton>(R.id.base_pdf_view_single_page).performClick()
        assertEquals(listOf(1), view.getVisiblePages().toList())
        view.findViewById<android.widget.RadioButton>(R.id.base_pdf_view_double_page).performClick()
        assertEquals(listOf(1, 2), view.getVisiblePages().toList())
    }

    /** The next and previous buttons turn the page; the book remembers the page reached. */
    @Test fun nextAndPreviousButtonsTurnThePage() {
        val view = mainView()
        val info = book()
        openBook(view, info)
        view.findViewById<android.view.View>(R.id.base_pdf_view_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, view.pdfView!!.page)
        assertEquals(2, info.lastPageNo)
        SystemClock.sleep(LibConfiguration.DOUBLE_TAP_INTERVAL_THRESHOLD + 10)
        view.findViewById<android.view.View>(R.id.base_pdf_view_prev).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, view.pdfView!!.page)
    }

    /** In spreads next and previous go a spread at a time: from pages 1-2 to page 3 (alone) and back. */
    @Test fun nextAndPreviousStepBySpread() {
        val view = mainView(1920, 1080)
        openBook(view, book())
        val field = view.findViewById<EditText>(R.id.base_pdf_view_page)
        view.findViewById<android.view.View>(R.id.base_pdf_view_next).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("3", field.text.toString())
        SystemClock.sleep(LibConfiguration.DOUBLE_TAP_INTERVAL_THRESHOLD + 10)
        view.findViewById<android.view.View>(R.id.base_pdf_view_prev).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1", field.text.toString())
    }

    /** The keyboard's key on the page field is its done action (not a new line), and it goes to the page typed. */
    @Test fun pageFieldsDoneKeyGoesToThePageTyped() {
        val view = mainView()
        openBook(view, book())
        val field = view.findViewById<EditText>(R.id.base_pdf_view_page)
        field.setText("3")
        val ime = EditorInfo()
        val connection = field.onCreateInputConnection(ime)
        assertEquals(EditorInfo.IME_ACTION_DONE, ime.imeOptions and (EditorInfo.IME_MASK_ACTION or EditorInfo.IME_FLAG_NO_ENTER_ACTION))
        connection.performEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, view.pdfView!!.page)
    }

    /** The zoom field shows the zoom against the opening zoom; a zoom of 1.5 times it reads "150%". */
    @Test fun zoomShowsAsAPercentOfTheOpeningZoom() {
        val view = mainView()
        openBook(view, book())
        val base = view.pdfView!!.zoom
        view.changeZoom(base * 1.5f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(base * 1.5f, view.pdfView!!.zoom, 0.001f)
        assertEquals("150%", view.findViewById<EditText>(R.id.base_pdf_view_zoom).text.toString())
    }

    private fun chooseTool(id: Int) {
        reactor.action.accept(EbookViewReactor.EbookViewAction.SelectedToolbarIdAction(id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Chooses a tool and drags with it from (300, 900) over (400, 950) to (500, 1000). */
    private fun drawWith(id: Int, pdf: udk.android.reader.view.pdf.PDFView) {
        chooseTool(id)
        val t = SystemClock.uptimeMillis()
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 900f, 0))
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400f, 950f, 0))
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500f, 1000f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The main view with the book open and a stroke of the first pen drawn on its first page. */
    private fun openWithAStroke(info: EbookInfo): BasePDFView {
        val view = mainView()
        openBook(view, info)
        drawWith(R.id.base_toolbar_pen1, view.pdfView!!)
        return view
    }

    /** With the eraser chosen, a touch on a pen's stroke removes its ink. */
    @Test fun eraserRemovesTheInkTouched() {
        val pdf = openWithAStroke(book()).pdfView!!
        chooseTool(R.id.base_toolbar_erase)
        assertTrue(pdf.annotationService.getPageAnnotations(1).any { it is InkAnnotation })
        val t = SystemClock.uptimeMillis()
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400f, 950f, 0))
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 400f, 950f, 0))
        assertTrue(pdf.annotationService.getPageAnnotations(1).none { it is InkAnnotation })
    }

    /** The eraser popup's erase-all takes the pen's and the figure's drawings off the page shown. */
    @Test fun eraseAllClearsThePageShown() {
        val pdf = openWithAStroke(book()).pdfView!!
        drawWith(R.id.base_toolbar_figure, pdf)
        chooseTool(R.id.base_toolbar_erase)
        reactor.action.accept(EbookViewReactor.EbookViewAction.EraseAllAction())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pdf.annotationService.getPageAnnotations(1).none { it is InkAnnotation || it is udk.android.reader.pdf.annotation.PolygonAnnotation })
    }

    /** The figure tool draws the figure set in its settings (by default a pentagon) where the finger drags. */
    @Test fun figureToolDrawsTheChosenFigure() {
        val view = mainView()
        openBook(view, book())
        val pdf = view.pdfView!!
        drawWith(R.id.base_toolbar_figure, pdf)
        assertTrue(pdf.annotationService.getPageAnnotations(1).any { it is udk.android.reader.pdf.annotation.PolygonAnnotation })
    }

    /** A figure moved on the page goes back where it was drawn when the move is undone. */
    @Test fun undoPutsAMovedFigureBack() {
        val view = mainView()
        openBook(view, book())
        val pdf = view.pdfView!!
        drawWith(R.id.base_toolbar_figure, pdf)
        val figure = pdf.annotationService.getPageAnnotations(1).first { it is udk.android.reader.pdf.annotation.PolygonAnnotation } as udk.android.reader.pdf.annotation.PolygonAnnotation
        val drawn = figure.vertices.clone()
        figure.offsetX = 50f
        pdf.annotationService.updateTransform(figure, true)
        assertEquals(drawn[0] + 50, figure.vertices[0], 0.5)
        reactor.action.accept(EbookViewReactor.EbookViewAction.UndoAction())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(drawn[0], figure.vertices[0], 0.5)
    }

    /** A region picked with the scrap tool is captured when dragged out of the main view, and dropped on the other view it becomes an image there. */
    @Test fun aScrapDraggedToTheOtherViewBecomesAnImage() {
        val main = mainView()
        val info = book()
        openBook(main, info)
        val other = mainView(id = "@id/base_ebook_view_pdfview_sub")
        other.open(info, false)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (other.pdfView!!.isOpened) break
            Thread.sleep(20)
        }
        drawWith(R.id.base_toolbar_scrap, main.pdfView!!)
        assertTrue(main.scrap != null)
        // the system tells every view a drag started, then drops on the view under the finger
        val started = org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(android.view.DragEvent.ACTION_DRAG_STARTED)
            .setClipDescription(android.content.ClipDescription("scrap", arrayOf("application/vnd.ezpdfscrap.state"))).build()
        main.pdfView!!.dispatchDragEvent(started)
        other.pdfView!!.dispatchDragEvent(started)
        val scrap = reactor.currentState.scrapBitmap!!
        // twice the region's size on the page (at zoom 1), whatever the zoom it was cut at
        val region = main.scrap!!.getBounds(1f)
        assertEquals(region.width() * 2, scrap.width.toFloat(), 2f)
        other.pdfView!!.dispatchDragEvent(org.robolectric.shadows.DragEventBuilder.newBuilder().setAction(android.view.DragEvent.ACTION_DROP).setX(540f).setY(900f).build())
        val image = other.pdfView!!.annotationService.getPageAnnotations(1).first { it is annotation.render.StampAnnotation }
        assertEquals(region.width(), image.getBounds(1f).width(), 2f)
    }

    /** With the memo tool, a tap asks for the memo's text; confirmed, a memo with the tool's icon is placed there. */
    @Test fun memoToolPlacesAMemoWhereTapped() {
        val view = mainView()
        openBook(view, book())
        val pdf = view.pdfView!!
        chooseTool(R.id.base_toolbar_memo)
        val t = SystemClock.uptimeMillis()
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 600f, 0))
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300f, 600f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as MemoDialog
        dialog.binding.inputEdit.setText("buy apples")
        dialog.binding.closeButton.performClick()
        var memo: annotation.render.NoteAnnotation? = null
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            memo = pdf.annotationService.getPageAnnotations(1).firstOrNull { it is annotation.render.NoteAnnotation } as annotation.render.NoteAnnotation?
            if (memo != null) break
            Thread.sleep(20)
        }
        assertEquals("buy apples", memo!!.contents)
        assertEquals(view.toolbarInfo!!.memoInfo.memoType.toString(), memo.getUserData("EX_ICON"))
    }

    /** The book's kind sets the controls: a bought textbook may sync to the cloud, one not bought may not; a planner has no page controls. */
    @Test fun theBooksKindSetsTheControls() {
        val view = mainView()
        val cloud = view.findViewById<android.view.View>(R.id.base_pdf_view_cloud)
        val bought = book()
        bought.purchsId = "P1"
        view.setEBookType(bought)
        assertEquals(android.view.View.VISIBLE, cloud.visibility)
        assertTrue(cloud.isEnabled)
        view.setEBookType(book())
        assertTrue(!cloud.isEnabled)
        val planner = EbookInfo()
        planner.cntntsType = EbookInfo.CntntsType.PLAN.nm
        view.setEBookType(planner)
        assertEquals(android.view.View.INVISIBLE, view.findViewById<android.view.View>(R.id.base_pdf_view_page_container).visibility)
    }

    /** With the text tool (underline by default), text dragged over is underlined, and the underline can be undone. */
    @Test fun textToolUnderlinesTheTextDraggedOver() {
        val view = mainView()
        openBook(view, book())
        val pdf = view.pdfView!!
        chooseTool(R.id.base_toolbar_text)
        // "apple" of "An apple a day": page 1, baseline 112 pt down, from 72 pt plus "An "
        val font = com.tom_roush.pdfbox.pdmodel.font.PDType1Font.HELVETICA
        fun width(text: String) = font.getStringWidth(text) / 1000 * 24
        val zoom = pdf.zoom
        val y = pdf.pageLayout.offsetY + (112 - 8) * zoom
        val t = SystemClock.uptimeMillis()
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (72 + width("An ") + 3) * zoom, y, 0))
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, (72 + width("An appl") + 5) * zoom, y, 0))
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reactor.currentState.enableUndo) break
            Thread.sleep(20)
        }
        assertTrue(pdf.annotationService.getPageAnnotations(1).any { it is annotation.render.UnderlineAnnotation })
        assertTrue(reactor.currentState.enableUndo)
    }

    /** A search from the side view lists each hit with its page: "apple" is on pages 1 and 3. */
    @Test fun searchListsTheHitsByPage() {
        val view = mainView()
        openBook(view, book())
        reactor.action.accept(EbookViewReactor.EbookViewAction.SearchTextAction("apple"))
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reactor.currentState.searchTextResult.isNotEmpty()) break
            Thread.sleep(20)
        }
        val pages = reactor.currentState.searchTextResult.map { it.page }
        assertEquals(listOf(1, 3), pages.distinct())
    }

    /** A memo added to page 2 shows in the memo list under its page. */
    @Test fun memoListShowsTheMemosByPage() {
        val view = mainView()
        openBook(view, book())
        val pdf = view.pdfView!!
        pdf.annotationService.createNoteAnnotation(null, "buy apples", 2, pdf.zoom, 100, 100, null, true)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (reactor.currentState.memoList.size > 1) break
            Thread.sleep(20)
        }
        val memos = reactor.currentState.memoList
        assertEquals(listOf(2, 2), memos.map { it.page })
        assertEquals("buy apples", memos[1].content)
    }

    /** The memo list deletes the memo whose row is tapped, and its erase-all every memo, the last page's too. */
    @Test fun memoListDeletesOneMemoOrAll() {
        val view = mainView()
        openBook(view, book())
        val pdf = view.pdfView!!
        val service = pdf.annotationService
        val first = service.createNoteAnnotation(null, "buy apples", 2, pdf.zoom, 100, 100, null, true)!!
        service.createNoteAnnotation(null, "buy pears", 2, pdf.zoom, 100, 300, null, true)
        service.createNoteAnnotation(null, "call home", 3, pdf.zoom, 100, 100, null, true)
        fun memos(page: Int) = service.getPageAnnotations(page).filter { it is NoteAnnotation }.map { it.contents }
        val row = BaseEBookSideViewMemo.MemoItem(2).apply { label = first.name }
        reactor.action.accept(EbookViewReactor.EbookViewAction.RequestDeleteMemoAction(row))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("buy pears"), memos(2))
        reactor.action.accept(EbookViewReactor.EbookViewAction.RequestDeleteMemoAction(BaseEBookSideViewMemo.MemoItem(-1)))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), memos(2) + memos(3))
    }

    /** With a pen chosen, a stroke drawn on the page is an ink, shown at once; saving writes it into the book's XFDF. */
    @Test fun penStrokesAreRecordedAndSaved() {
        val info = book()
        val view = openWithAStroke(info)
        val pdf = view.pdfView!!
        chooseTool(R.id.base_toolbar_select)
        assertTrue(pdf.annotationService.getPageAnnotations(1).any { it is InkAnnotation })
        // drawn at once, before its picture and the page's are rendered again
        val shot = android.graphics.Bitmap.createBitmap(pdf.width, pdf.height, android.graphics.Bitmap.Config.ARGB_8888)
        pdf.draw(android.graphics.Canvas(shot))
        assertTrue((390..410).any { shot.getPixel(it, 950) != android.graphics.Color.WHITE })
        assertTrue(view.saveAnnotation())
        val xfdf = String(info.loadAnnotation()!!, Charsets.UTF_8)
        assertTrue(xfdf, xfdf.contains("<ink"))
    }

    /** Undo right after drawing takes the pen's stroke away and redo brings it back; it is saved with its rect. */
    @Test fun undoRightAfterDrawingTakesTheStrokeAway() {
        val info = book()
        val view = openWithAStroke(info)
        val pdf = view.pdfView!!
        reactor.action.accept(EbookViewReactor.EbookViewAction.UndoAction())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pdf.annotationService.getPageAnnotations(1).none { it is InkAnnotation })
        reactor.action.accept(EbookViewReactor.EbookViewAction.EventRedoAction())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(pdf.annotationService.getPageAnnotations(1).any { it is InkAnnotation })
        assertTrue(view.saveAnnotation())
        val xfdf = String(info.loadAnnotation()!!, Charsets.UTF_8)
        assertTrue(xfdf, Regex("<ink [^>]*rect=").containsMatchIn(xfdf))
    }

    /** A line chosen in the figure popup while the figure tool is on is what the tool draws; it is saved into the book's XFDF with its ends and opacity. */
    @Test fun aLineChosenInTheFigurePopupIsDrawnAndSaved() {
        val view = mainView()
        val info = book()
        openBook(view, info)
        chooseTool(R.id.base_toolbar_figure)
        (view.toolbarInfo!!.getInfo(kr.co.obdafen.ebook.data.model.annot.AnnotInfo.ToolType.FIGURE.index) as kr.co.obdafen.ebook.data.model.annot.AnnotFigureInfo).figureType = 4
        reactor.action.accept(EbookViewReactor.EbookViewAction.UpdateToolbarInfoResIdAction(R.id.base_toolbar_popup_view_figure))
        drawWith(R.id.base_toolbar_figure, view.pdfView!!)
        assertTrue(view.saveAnnotation())
        val xfdf = String(info.loadAnnotation()!!, Charsets.UTF_8)
        assertTrue(xfdf, xfdf.contains("<line") && xfdf.contains("start="))
        // the figure's stroke alpha (below 100 %) goes out as its opacity
        assertFalse(xfdf, xfdf.contains("opacity=\"1.0\""))
    }

    /** A file that is no PDF does not open; the reader says so. */
    @Test fun aDamagedBookSaysItCannotBeOpened() {
        val view = mainView()
        val info = book()
        File(info.pathPdf1()).writeText("not a pdf")
        view.open(info, false)
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() != null) break
            Thread.sleep(20)
        }
        assertEquals(view.context.getString(R.string.base_ebook_pdf_message_open_fail, "ERR_DAMAGED"), ShadowToast.getTextOfLatestToast())
    }
}

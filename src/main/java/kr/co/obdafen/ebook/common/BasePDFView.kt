/*
 * A LinearLayout wraps a PDFView together with a page field, a zoom field and mode controls.
 * initView writes process-wide LibConfiguration switches and registers the view as the library's
 * listener; bind then connects the reactor's state streams to page moves, zoom, undo and redo, and
 * to tool changes. open reads the document on a worker thread, and the library's callbacks (moved
 * to the UI thread by runOnUi) update the page bar, the zoom text, the dirty flag, the memo list
 * and the undo state. A tool change always stops pendingToolId before starting toolbarId, and
 * startTool writes the style globals before it installs a touch handler. close exports the
 * annotations as XFDF before it closes the document, and the companion's activeView and ebookView
 * are shared by every instance.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.os.Looper
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import androidx.viewpager2.widget.d
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.TextViewEditorActionEvent
import com.jakewharton.rxbinding4.widget.checkedChanges
import com.jakewharton.rxbinding4.widget.editorActionEvents
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.io.StringWriter
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.DataUtils
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.PlannerInfo
import kr.co.obdafen.ebook.data.model.ToolbarInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotEraserInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotFigureInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotMemoInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotPenInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotTextInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView
import udk.android.reader.env.LibConfiguration
import udk.android.reader.pdf.ExtraOpenOptions
import udk.android.reader.pdf.annotation.Annotation
import udk.android.reader.pdf.annotation.ModifiedCallback
import udk.android.reader.view.pdf.PDFView
import udk.android.reader.view.pdf.scrap.DrawingScrap
import annotation.render.InkAnnotation
import annotation.render.NoteAnnotation
import annotation.render.PageChangeListener
import annotation.render.StampAnnotation
import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewAction
import udk.android.reader.pdf.ImageAnnotationData
import udk.android.reader.pdf.PDF
import udk.android.reader.pdf.PageEvent
import udk.android.reader.pdf.PdfStatusEvent
import udk.android.reader.pdf.PdfStatusListener
import udk.android.reader.pdf.TextSearchListener
import app.android.util.EventHolder
import udk.android.reader.view.pdf.AnnotationTouchHandler
import udk.android.reader.view.pdf.StylusEraserTouchHandler
import udk.android.reader.view.pdf.UnderlineTool
import udk.android.reader.view.pdf.HighlightTool
import udk.android.reader.view.pdf.PdfViewListener
import udk.android.reader.view.pdf.scrap.ScrapSelection
import util.showToast

/**
 * Each library callback below calls activate in most cases, so the view that last got a touch or
 * an event becomes activeView, and its undo and redo state is the one shown.
 */
class BasePDFView : LinearLayout, PdfViewListener,
    PageChangeListener,
    TextSearchListener,
    PdfStatusListener,
    ImageAnnotationData.ImageLoader {

    /**
     * These fields belong to the class rather than to an instance, so all BasePDFViews on screen
     * read and write the same values.
     */
    companion object {
        /**
         * Set by activate and handed back by close. requestUndoRedo acts only on the view stored
         * here, so undo and redo reach one view at a time.
         */
        var activeView: BasePDFView? = null
        /**
         * Set by open for EBOOK content. When another active view closes, close makes this view
         * active again, and when this view itself closes while active, close clears both fields.
         */
        var ebookView: BasePDFView? = null
        /**
         * startPen gives this subject to every freehand stroke whose penType is not 0. The eraser
         * passes the same string when onlyHighlight is set.
         */
        var freehandTag: String = "Freehand_Extra"
        /**
         * Scrap bitmaps are stored at this multiple of the region's size at zoom 1. handleDrag
         * divides the target's zoom by this value to place the drop.
         */
        val zoomScale: Float = 2.0f

        /** Redraws the view's pages, with the scrap region drawn over them. */
        fun invalidateScrap(view: BasePDFView) {
            // postInvalidate queues the redraw, so this works from any thread.
            view.pdfView?.postInvalidate()
        }

        /**
         * A view whose page-mode RadioGroup is not VISIBLE has no control for choosing a mode.
         * Such views (the non-main views, and PLAN content after setEBookType) are switched to
         * double-page viewing. onDocumentReady posts this call.
         */
        fun ensureDoublePage(view: BasePDFView) {
            if (view.findViewById<RadioGroup>(R.id.base_pdf_view_group_page).visibility != View.VISIBLE) {
                view.setDoubPageViewing(true)
            }
        }
    }

    class MemoIconInfo(
        var page: Int = 0,
        var size: Size? = null,
        var view: ImageView? = null
    )

    /**
     * The palm RadioGroup in bind sets this flag. It is copied into
     * LibConfiguration.PALM_REJECTION only when a tool starts, so a change takes effect at the
     * next tool start.
     */
    var palmRejection = false
    /**
     * reactor, disposables and pdfReactor are assigned in bind. Calling close, activate or
     * setEventClick before bind throws UninitializedPropertyAccessException.
     */
    lateinit var reactor: EbookViewReactor
    lateinit var disposables: CompositeDisposable
    lateinit var pdfReactor: PdfReactor
    /**
     * Found in initView and used with !! almost everywhere after that. It is null only if the
     * layout lacks base_pdf_view.
     */
    var pdfView: PDFView? = null
    var pageEdit: EditText? = null
    var totalPageText: TextView? = null
    var zoomEdit: EditText? = null

    /**
     * Only the main view gets the page-mode and palm controls, the toolbar, search, thumbnail and
     * memo-list streams, and the role of scrap drag source.
     */
    var isMainView = false
    /**
     * True from the open request until onDocumentReady. open calls close(false) when a document is
     * either opened or still opening.
     */
    private var isOpening = false
    var toolbarInfo: ToolbarInfo? = null
    /**
     * toolbarId is the tool in use, and pendingToolId is the tool to stop on the next changeTool.
     * Id 0 means no tool, and both stopTool and startTool skip it.
     */
    var toolbarId = 0
    var pendingToolId = 0

    /**
     * The zoom recorded by the first updateZoomText after an open. It is shown as 100%, and close
     * resets it to 0.
     */
    var baseZoom = 0f
    /**
     * Set by the annotation callbacks and cleared by close or by a successful save. saveAnnotation
     * exports nothing while it is false.
     */
    private var isDirty = false
    var ebookInfo: EbookInfo? = null
    /**
     * Loaded by open only for PLAN content, otherwise null. markPlanner marks pages on it, and
     * saveFiles writes it back.
     */
    private var plannerInfo: PlannerInfo? = null
    /**
     * getScrapAnnotationBitmap reads the region from here. stopTool sets it to null when the scrap
     * tool stops.
     */
    var scrap: ScrapSelection? = null
    /**
     * loadBitmap parses its icon string to an int key. Keys 0 to 2 map to these drawables, and any
     * other key yields no bitmap.
     */
    private val memoIcons = hashMapOf(
        0 to R.drawable.img_memo_icon_yl,
        1 to R.drawable.img_memo_icon_bl,
        2 to R.drawable.img_memo_icon_pp
    )

    /**
     * Holds one decoded bitmap per memo icon key. Callers receive copies, so close can recycle
     * every cached instance.
     */
    private val bitmapCache = HashMap<Int, Bitmap>()

    /**
     * Both XML constructors run initView, so every new instance writes the LibConfiguration values
     * again. This also resets any change that setEBookType made earlier, such as
     * DOUBLE_PAGE_COVER_EXISTS.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    /**
     * LibConfiguration is written through the class itself, so these switches hold for the whole
     * process and not only for this view. initView must run before the layout is inflated and
     * before PDFView starts working.
     */
    fun initView() {
        LibConfiguration.USE_EBOOK_MODE = false
        LibConfiguration.ENABLE_USERACTION_DOUBLETAP = false
        LibConfiguration.USE_COLUMNFIT = false
        LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true
        LibConfiguration.DOUBLE_PAGE_COVER_EXISTS = false
        LibConfiguration.USE_MULTIPLE_CONFIGURATION = true
        LibConfiguration.ANNOTATION_APPEARENCE_UPDATE_REQ_POOLING_TERM = 100L
        LibConfiguration.BETA_FREEHAND_DRAWING_CALLBACK_IN_DOUBLEPAGE_VIEWING = true

        LibConfiguration.PALM_REJECTION = false
        LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION = true

        LibConfiguration.USE_ANNOTATION = true
        LibConfiguration.USE_ANNOTATION_HANDLE = true
        LibConfiguration.USE_ANNOTATION_CREATE_FREEHAND = true // 펜
        LibConfiguration.USE_ANNOTATION_CREATE_STRIKEOUT = true // 취소선
        LibConfiguration.USE_ANNOTATION_CREATE_LINE = true // 선
        LibConfiguration.USE_ANNOTATION_CREATE_UNDERLINE = true // 밑줄
        LibConfiguration.USE_ANNOTATION_CREATE_HIGHLIGHT = true // 하이라이트
        LibConfiguration.USE_ANNOTATION_CREATE_POLYGON = true // 삼각형, 사각형
        LibConfiguration.USE_ANNOTATION_CREATE_NOTE = true // 메모
        LibConfiguration.USE_ANNOTATION_CREATE_OVAL = true // 타원
        LibConfiguration.USE_ANNOTATION_CREATE_RECTANGLE = true // 사각형
        LibConfiguration.USE_SCRAP = true // 스크랩

        LibConfiguration.USE_ANNOTATION_CREATE_IMAGE = true
        LibConfiguration.USE_ANNOTATION_CREATE_IMAGE_DRAW = true
        LibConfiguration.USE_SMART_NAVIGATION = false
        LibConfiguration.TEXT_SEARCH_INCLUDE_TEXT = true
        LibConfiguration.TEXT_SEARCH_INCLUDE_TEXT_WORD_INDEX_COUNT = 5
        LibConfiguration.USE_ANNOTATION_CONTEXTMENU = true
        LibConfiguration.USE_ANNOTATION_CONTEXTMENU_DELETE = false
        LibConfiguration.FORCE_USE_ANNOTATION_OPEN_FOR_TEXT_ANNOTATION = false
        LibConfiguration.XFDF_STAMP_INCLUDE_IMAGE_DATA = true
        LibConfiguration.USE_ANNOTATION_CREATE_IMAGE_EXTRA_PNG = true

        LibConfiguration.COLOR_32_FOR_TEXTSELECTION = Color.parseColor("#FFCCCCCC")
        LibConfiguration.SAVE_ANNOTATION_ON_EXPORT = false

        LibConfiguration.INDICATE_PROCESSING_ENABLE = false
        kotlinx.coroutines.flow.d0_2.a = context.getString(R.string.base_ebook_pdf_message_copy)
        kotlinx.coroutines.flow.d0_2.b = context.getString(R.string.base_ebook_pdf_message_draw_on_the_screen)
        context.getString(R.string.base_ebook_pdf_message_drag_text_on_the_screen)
        kotlinx.coroutines.flow.d0_2.c = context.getString(R.string.base_ebook_pdf_message_tap_the_screen)

        // Inflates the layout with this view as parent. Every findViewById below depends on these
        // children being present.
        inflate(context, R.layout.base_pdf_view, this)

        // The super constructor has already applied the id from the XML attributes, so the main
        // view is recognised here, before bind runs.
        isMainView = id == R.id.base_ebook_view_pdfview_main

        pageEdit = findViewById(R.id.base_pdf_view_page)
        totalPageText = findViewById(R.id.base_pdf_view_totalpage)
        zoomEdit = findViewById(R.id.base_pdf_view_zoom)

        // setViewVisible uses INVISIBLE, so the hidden groups keep their space. Their hidden state
        // later makes ensureDoublePage force double-page viewing.
        if (!isMainView) {
            setViewVisible(R.id.base_pdf_view_group_page, false)
            setViewVisible(R.id.base_pdf_view_group_palm, false)
        }

        pdfView = findViewById(R.id.base_pdf_view)

        // Registers this view for document status, view events, search and annotation events. The
        // contains checks keep the same listener from being added twice.
        pdfView!!.pdf.addListener(this)
        pdfView!!.setPDFViewListener(this)
        // Open failures come back through the callback that open() hands to openDocument.
        val textSearchService = pdfView!!.textSearchService
        if (!textSearchService.listeners.contains(this)) {
            textSearchService.listeners.add(this)
        }
        val annotationService = pdfView!!.annotationService
        if (!annotationService.listeners.contains(this)) {
            annotationService.listeners.add(this)
        }

        // This view serves as the ImageLoader for note icons, and its loadBitmap supplies the memo
        // images.
        pdfView!!.setExNoteIconFactory(this)

        val search = menu.MenuCommand(
            resources.getString(R.string.base_ebook_pdf_message_search),
            {
                post(androidx.appcompat.widget.ViewActionTask(this, 3))
            }
        )
        val items = arrayListOf(search)
        // The search command goes at the end of the long-press menu, and only when text selection
        // is enabled.
        if (LibConfiguration.USE_TEXTSELECTION) {
            val commands = pdfView!!.menuCommandsForLongPress
            commands.addAll(commands.size, items)
        }

        pdfView!!.setOnDragListener { v, e -> handleDrag(v, e) }
    }

    // Drag and drop of a scrap image from the main view onto another PDF view.
    private fun handleDrag(view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                if (isMainView) {
                    getScrapAnnotationBitmap()
                } else {
                    event.clipDescription.hasMimeType("application/vnd.ezpdfscrap.state")
                }
                // Each view clears its touch handler when a drag starts. post returns true when
                // the task was queued, and that value tells the framework the view wants the drag
                // events.
                return post { clearInteraction() }
            }
            DragEvent.ACTION_DROP -> {
                // Only non-main views accept a drop, only on the pdfView itself, and only while
                // the reactor holds a scrap bitmap. In every other case the drop is refused.
                if (!isMainView && view == pdfView) {
                    val bitmap = reactor.currentState.scrapBitmap
                    if (bitmap != null) {
                        val pdf = pdfView!!
                        // The scrap bitmap is zoomScale times the region's size at zoom 1, so
                        // dividing the current zoom by zoomScale undoes that. Example: a 200x100
                        // bitmap at zoom 1.0 gives scale 0.5, a 100x50 rect centred on the drop
                        // point (left = x - 50, top = y - 25).
                        val scale = pdf.zoom / zoomScale
                        val left = event.x - bitmap.width * scale / 2f
                        val top = event.y - bitmap.height * scale / 2f
                        val width = bitmap.width * scale
                        val height = bitmap.height * scale
                        val src = Rect(0, 0, bitmap.width, bitmap.height)
                        val dst = RectF(left, top, width + left, height + top)
                        // When neither image-creation switch is on, the drop is still reported as
                        // handled, but nothing is added. initView turns both switches on.
                        if (!LibConfiguration.USE_ANNOTATION_CREATE_IMAGE
                            && !LibConfiguration.USE_ANNOTATION_CREATE_IMAGE_DRAW) {
                            return true
                        }
                        val annotationService = pdf.annotationService
                        val page = pdf.page
                        val zoom = pdf.zoom
                        // The stamp is created on the current page and cached first. Its bounds
                        // are set in page space by subtracting the layout offsets from the
                        // view-space target rectangle.
                        val image = StampAnnotation(annotationService.pdf, page, null)
                        image.image = bitmap
                        udk.android.reader.pdf.annotation.AnnotationManager.initAnnotation(image)
                        annotationService.cacheAnnotation(image)
                        image.bounds2 = src
                        image.setBounds(dst.left - pdf.pageLayout.offsetX, dst.top - pdf.pageLayout.offsetY, zoom)
                        image.resizeTo(dst.right - pdf.pageLayout.offsetX, dst.bottom - pdf.pageLayout.offsetY, zoom)
                        image.normalizeRect(dst.right - pdf.pageLayout.offsetX, dst.bottom - pdf.pageLayout.offsetY, zoom)
                        var offsetX: Float
                        // In double-page mode the stamp goes to the half that holds more of it.
                        // RectF.intersect shrinks each half to its overlap, so the widths compare
                        // those overlaps. Example: a 1000 px wide view and a stamp from x 450 to
                        // 650 give a left overlap 50 wide and a right overlap 150 wide, so the
                        // stamp goes to the right page.
                        if (pdf.pdf.multiplConfigurationService.isDoublePageMode()) {
                            val area = RectF(dst)
                            val leftHalf = RectF(0.0f, 0.0f, pdf.viewSize.width * 0.5f, pdf.viewSize.height.toFloat())
                            val rightHalf = RectF(pdf.viewSize.width * 0.5f, 0.0f, pdf.viewSize.width.toFloat(), pdf.viewSize.height.toFloat())
                            val inLeft = leftHalf.intersect(area)
                            val inRight = rightHalf.intersect(area)
                            val leftShown = pdf.pdf.isLeftInDoublePageView()
                            if (!inLeft || inRight && rightHalf.width() > leftHalf.width()) {
                                // selectSideAt near the right edge makes the right page current,
                                // so pdf.page reads the right page. The stamp is then uncached,
                                // given that page, and cached again.
                                if (leftShown) {
                                    pdf.selectSideAt(pdf.viewSize.width - 1f)
                                }
                                val pageService = pdf.annotationService
                                val otherPage = pdf.page
                                pageService.uncacheAnnotation(image)
                                image.page = otherPage
                                pageService.cacheAnnotation(image)
                                // The right-hand page's image is offset left by half of
                                // pageWidth100; the offset is written to image.offsetX only after
                                // addImageAnnotation has run.
                                offsetX = 0.0f - pdf.pdf.getPageWidth100(pdf.page) * 0.5f
                            } else {
                                // Selecting at the layout's left offset makes the left page
                                // current, and the stamp keeps the page it was created on.
                                if (!leftShown) {
                                    pdf.selectSideAt(pdf.pageLayout.offsetX)
                                }
                                offsetX = 0.0f
                            }
                        } else {
                            offsetX = 0.0f
                        }
                        // The offset is applied only after addImageAnnotation, followed by
                        // updateTransform, and only for the right-hand page in double-page mode.
                        annotationService.addImageAnnotation(image, true)
                        if (pdf.pdf.multiplConfigurationService.isDoublePageMode() && offsetX != 0.0f) {
                            image.offsetX = offsetX
                            pdf.annotationService.updateTransform(image, true)
                        }
                        return true
                    }
                }
                return false
            }
            // The drag start cleared the main view's touch handler, so changeTool starts the
            // current tool again when the drag ends.
            DragEvent.ACTION_DRAG_ENDED -> {
                event.result
                if (isMainView) {
                    changeTool()
                }
                return true
            }
            else -> return false
        }
    }

    private fun getDoublePageViewing(): Boolean {
        // Without a pdfView, single-page viewing is reported.
        val pdf = pdfView ?: return false
        return pdf.pdf.multiplConfigurationService.isDoublePageMode()
    }

    private fun setDoubPageViewing(enabled: Boolean) {
        pdfView?.setDoublePageViewing(enabled)
    }

    private fun setDoublePageCoverExists(enabled: Boolean) {
        // The flag lives in LibConfiguration, so it changes every view. The refresh lays this view
        // out again with the new cover setting.
        LibConfiguration.DOUBLE_PAGE_COVER_EXISTS = enabled
        pdfView?.refresh()
    }

    /**
     * Only the Done action is handled. Text that does not parse throws, the exception is
     * swallowed, and the field stays as typed. Focus is cleared and the keyboard hidden in every
     * case.
     */
    fun setEditorActionEvent(event: TextViewEditorActionEvent) {
        if (event.actionId != EditorInfo.IME_ACTION_DONE) return
        when (event.view.id) {
            R.id.base_pdf_view_page -> {
                pageEdit?.let {
                    try {
                        val page = it.text.toString().toInt()
                        pdfView!!.gotoPage(page)
                        updatePage()
                    } catch (e: Exception) {
                        // ignored
                    }
                }
            }
            R.id.base_pdf_view_zoom -> {
                zoomEdit?.let {
                    try {
                        // The typed percent is relative to baseZoom. Example: "150%" with baseZoom
                        // 0.8 gives 1.5 × 0.8 = 1.2, which changeZoom then clamps.
                        val zoom = it.text.toString().removeSuffix("%").toFloat() / 100
                        changeZoom(zoom * baseZoom)
                    } catch (e: Exception) {
                        // ignored
                    }
                }
            }
        }
        event.view.clearFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    fun setEventClick(resId: Int) {
        // Ids missing from the layout are skipped without error.
        val t: View? = findViewById(resId)
        if (t != null) setEventClick(t)
    }

    fun setEventClick(t: View) {
        // throttleFirst passes the first click and drops the rest within the double-tap interval.
        // The action carries this view's hashCode, so the click stream in bind reacts only on the
        // view that was clicked.
        t.clicks().throttleFirst(LibConfiguration.DOUBLE_TAP_INTERVAL_THRESHOLD, TimeUnit.MILLISECONDS)
            .map {
                EbookViewAction.EventClickAction(hashCode(), t.id)
            }
            .subscribe(reactor.action)
            .also { disposables.add(it) }
    }

    fun redrawPdfView() {
        pdfView!!.refresh()
    }

    /**
     * Renders the scrap region at the current zoom into a new bitmap and hands it to the reactor.
     * Nothing happens without a pdfView or a scrap. A region smaller than one pixel in width or
     * height makes createBitmap throw.
     */
    private fun getScrapAnnotationBitmap() {
        if (pdfView == null || scrap == null) return

        val zoom = pdfView!!.zoom

        val rr: RectF = scrap!!.getBounds(zoom)
        val path: Path = scrap!!.getPath(zoom)

        var scrapAnnotationBitmap = Bitmap.createBitmap(rr.width().toInt(), rr.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(scrapAnnotationBitmap)

        // The region on the view: its page's place in the spread and the vertical offset.
        val rrr = RectF(rr)
        rrr.offset(pdfView!!.pageLeft(scrap!!.page), pdfView!!.pageLayout.offsetY)

        // The clip is applied while the canvas is shifted by the region's page-space origin, so
        // the path clips in bitmap coordinates. The next shift moves the region's place in the
        // view to (0, 0), and only pixels inside the path are drawn.
        canvas.save()
        canvas.translate(-rr.left, -rr.top)
        canvas.clipPath(path)
        canvas.translate(rr.left, rr.top)

        canvas.translate(-rrr.left, -rrr.top)
        pdfView!!.pageContentView.drawContent(canvas)
        canvas.restore()

        // The capture is scaled to zoomScale times the region's size at zoom 1, whatever the zoom
        // it was cut at. Scaling makes a new bitmap, so the unscaled capture is recycled right
        // away and only the scaled one reaches the reactor.
        val scale = zoomScale / zoom
        // Example: a 400×200 region cut at zoom 4 gives a scale of 0.5 and a 200×100 bitmap, which
        // is twice its 100×50 size at zoom 1. At zoom 2 the scale is 1 and the capture is kept as
        // it is.
        if (scale != 1.0f) {
            val bitmap = Bitmap.createScaledBitmap(
                scrapAnnotationBitmap,
                (scrapAnnotationBitmap.width * scale).toInt(),
                (scrapAnnotationBitmap.height * scale).toInt(), true)
            scrapAnnotationBitmap.recycle()
            scrapAnnotationBitmap = bitmap
        }
        // The bitmap goes into the reactor state, where a drop target's handleDrag reads it as
        // scrapBitmap.
        reactor.action.accept(EbookViewAction.ScrapAction(scrapAnnotationBitmap))
    }

    private fun setStrokeType(info: AnnotFigureInfo){
        // A strokeType of 3 selects border style 1, and every other value selects 2. The dash
        // pattern is copied in either case, and figure and polygon styles share both globals.
        LibConfiguration.ANNOTATION_BORDERSTYLE = if(info.strokeType==3){1}else{2}
        LibConfiguration.ANNOTATION_LINEDASHPATTERN = info.lineDashPattern
    }

    /**
     * Writes the figure globals that the Circle, Square, Line and Arrow creators read. An
     * innerColor of 0 turns the fill off, and any other value enables it with its alpha applied.
     */
    fun applyFigureStyle(info: AnnotFigureInfo){
        LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE = info.getStrokeWidth().toFloat()
        setStrokeType(info)
        LibConfiguration.ANNOTATION_COLOR_FIGURE = info.colorWithAlpah
        if (info.innerColor != 0) {
            LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS = true
            LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER = info.innerColorWithAlpah
        } else {
            LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS = false
        }
    }
    /**
     * The polygon counterpart of applyFigureStyle. It writes only the POLYGON globals, which the
     * polygon touch handlers read.
     */
    fun applyPolygonStyle(info: AnnotFigureInfo){
        LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON = info.getStrokeWidth().toFloat()
        setStrokeType(info)

        LibConfiguration.ANNOTATION_COLOR_POLYGON = info.colorWithAlpah
        if (info.innerColor != 0) {
            LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER_EXISTS = true
            LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER = info.innerColorWithAlpah
        } else {
            LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER_EXISTS = false
        }
    }

    /**
     * Must run once before the view handles clicks or library callbacks. Each view gets its own
     * PdfReactor, whose undo manager works on this view's pdfView.
     */
    fun bind(reactor: EbookViewReactor, disposables: CompositeDisposable) {
        this.reactor = reactor
        this.disposables = disposables

        pdfReactor = PdfReactor()
        pdfReactor.parentReactor = reactor
        pdfReactor.undoManager.pdfView = pdfView!!

        val weakthis by WeakReferenceDelegate(this)

        // Handles clicks that were sent as EventClickAction. A zero-width minimum click passes 0,
        // which changeZoom raises to baseZoom − 0.5, for example 0.5 when baseZoom is 1.0.
        disposables.add(
            reactor.state.map { it.eventHashCode to it.eventId }
                .filter { it.first == this.hashCode() && it.second != 0 }
                .subscribe { clicked ->
                    val view = weakthis ?: return@subscribe
                    val pdf = view.pdfView ?: return@subscribe
                    when (clicked.second) {
                        R.id.base_pdf_view_prev -> pdf.gotoPage(pdf.page - 1)
                        R.id.base_pdf_view_next -> pdf.gotoPage(pdf.page + 1)
                        R.id.base_pdf_view_zoom_min -> view.changeZoom(0f)
                        R.id.base_pdf_view_zoom_max -> view.changeZoom(LibConfiguration.ZOOM_MAX)
                    }
                }
        )

        // Only the main view subscribes to the toolbar, search, thumbnail, memo and scrap streams.
        if (isMainView) {
            setEventClick(R.id.base_pdf_view_cloud)

            val btnSinglePage = findViewById<RadioGroup>(R.id.base_pdf_view_group_page)
            // The shown mode (kept app-wide) is the checked one from the start.
            btnSinglePage.check(if (LibConfiguration.USE_DOUBLE_PAGE_VIEWING) R.id.base_pdf_view_double_page else R.id.base_pdf_view_single_page)
            // checkedChanges emits the checked id as soon as it is subscribed, so
            // onPageGroupChanged applies the shown mode straight away.
            disposables.add(btnSinglePage.checkedChanges()
                .subscribe { weakthis?.onPageGroupChanged(it) })

            val groupPalm = findViewById<RadioGroup>(R.id.base_pdf_view_group_palm)
            // Only the field changes here. The new value reaches LibConfiguration at the next tool
            // start.
            disposables.add(groupPalm.checkedChanges()
                .subscribe { weakthis?.palmRejection = it == R.id.base_pdf_view_palm_on })

            // Negative ids are ignored. The id in use becomes pendingToolId, so changeTool stops
            // the old tool before it starts the new one.
            disposables.add(
                reactor.state.map { it.toolbarSelectedId }
                    .distinctUntilChanged()
                    .filter { it >= 0 }
                    .subscribe { toolId ->
                        val view = weakthis ?: return@subscribe
                        view.pendingToolId = view.toolbarId
                        view.toolbarId = toolId
                        view.changeTool()
                    }
            )

            // Keeps the latest non-null toolbar settings, which the start methods read for widths,
            // colours and types.
            disposables.add(
                reactor.state.map { listOfNotNull(it.toolbarInfo) }
                    .filter { it.isNotEmpty() }
                    .subscribe { weakthis?.toolbarInfo = it.first() }
            )
            // a tool's popup changed its settings (the figure kind, a colour, a width): the tool in use starts again with them
            disposables.add(reactor.state.map(BasePDFViewBind17).distinctUntilChanged()
                .filter(BasePDFViewBind18).subscribe(BasePDFViewBind19(WeakHolder(this))))
            // the eraser's erase-all: the deletable annotations of the page shown go
            disposables.add(reactor.state.map(BasePDFViewBind22).filter(BasePDFViewBind23)
                .subscribe(BasePDFViewBind24(WeakHolder(this))))
            // the memo list's delete: one memo, or every memo (page -1)
            disposables.add(reactor.state.map(BasePDFViewBind14).filter(BasePDFViewBind15)
                .subscribe(BasePDFViewBind16(WeakHolder(this))))

            // The search runs on its own thread; onSearchEnd (c) then publishes the hits.
            val search = BasePDFViewBind13(WeakHolder(this))
            // distinctUntilChanged runs a search only when the mapped request differs from the
            // last one.
            disposables.add(
                reactor.state.map { BasePDFViewBind12(it) }
                    .distinctUntilChanged()
                    .subscribe { search(it) }
            )

            // The page list's rows ask for their thumbnails; each request is drawn once.
            val thumbnail = BasePDFViewBind8(WeakReferenceDelegate(this))
            disposables.add(
                reactor.state.map { listOfNotNull(BasePDFViewBind6(it)) }
                    .distinctUntilChanged()
                    .subscribe { thumbnail(it.firstOrNull()) }
            )
        }

        // Page and zoom buttons work on every view, main or not.
        setEventClick(R.id.base_pdf_view_prev)
        setEventClick(R.id.base_pdf_view_next)
        setEventClick(R.id.base_pdf_view_zoom_min)
        setEventClick(R.id.base_pdf_view_zoom_max)

        // Only positive page numbers move the view, and every bound view that gets the state
        // moves.
        disposables.add(
            reactor.state.map { it.requestGotoPage }
                .filter { it > 0 }
                .subscribe { weakthis?.pdfView?.gotoPage(it) }
        )

        // The count is shown only when it changes.
        disposables.add(
            reactor.state.map { it.pageCount }
                .distinctUntilChanged()
                .subscribe { weakthis?.totalPageText?.text = "/ $it" }
        )

        // Every bound view gets this event, but requestUndoRedo acts only on activeView.
        disposables.add(
            reactor.state.map { it.eventUndo }
                .filter { it }
                .subscribe { weakthis?.requestUndoRedo(true) }
        )

        disposables.add(
            reactor.state.map { it.eventRedo }
                .filter { it }
                .subscribe { weakthis?.requestUndoRedo(false) }
        )

        pageEdit?.let { edit ->
            disposables.add(edit.editorActionEvents().subscribe { weakthis?.setEditorActionEvent(it) })
        }
        zoomEdit?.let { edit ->
            disposables.add(edit.editorActionEvents().subscribe { weakthis?.setEditorActionEvent(it) })
        }
    }

    /**
     * Ids other than the two page-mode buttons leave the mode unchanged, but the page bar is
     * updated in every case.
     */
    fun onPageGroupChanged(checkedId: Int) {
        when (checkedId) {
            R.id.base_pdf_view_double_page -> setDoubPageViewing(true)
            R.id.base_pdf_view_single_page -> setDoubPageViewing(false)
        }
        updatePage()
    }

    private fun requestUndoRedo(undo: Boolean) {
        if (activeView == this) {
            // The request goes to this view's own PdfReactor, whose undo manager works on this
            // pdfView.
            val action = if (undo) PdfReactor.Action.Undo() else PdfReactor.Action.Redo()
            pdfReactor.action.accept(action)
        }
    }

    private fun updateZoomText() {
        // Posted, so it runs on the UI thread after the zoom has been applied. The first call
        // after an open stores baseZoom. Example: baseZoom 0.8 and zoom 1.2 show "150%", with the
        // fraction cut off by toInt.
        post {
            val pdf = pdfView ?: return@post
            if (baseZoom == 0f) baseZoom = pdf.zoom
            zoomEdit?.setText("${(pdf.zoom / baseZoom * 100).toInt()}%")
        }
    }

    /**
     * Clamps the requested zoom to the range from baseZoom − 0.5 to ZOOM_MAX and applies it
     * without fitting. Example: with baseZoom 0.8, a request of 0 becomes 0.3.
     */
    fun changeZoom(zoom: Float) {
        val pdf = pdfView ?: return
        val min = baseZoom - 0.5f
        val max = LibConfiguration.ZOOM_MAX
        var target = zoom
        if (target < min) {
            target = min
        }
        pdf.pdf.updateZoom(if (target > max) max else target, PDF.FIT_NONE)
        pdf.refresh()
        updateZoomText()
    }

    /**
     * An open or still-opening document is closed first, without finishing, so the undo manager
     * keeps its pdfView. A missing path or file opens nothing and leaves isOpening false.
     */
    fun open(ebookInfo: EbookInfo, useKey: Boolean) {
        if (pdfView?.let { it.isOpened() || isOpening } == true) {
            close(false)
        }

        this.ebookInfo = ebookInfo
        plannerInfo = if (ebookInfo.cntntsType == EbookInfo.CntntsType.PLAN.nm) {
            PlannerInfo.load(ebookInfo.cntntsNo)
        } else {
            null
        }

        val path = ebookInfo.pathPdf1()
        // The key is used only when useKey is true and the EbookInfo has one. An empty key takes
        // the plain open path.
        val key = if (useKey) ebookInfo.key()?.key else null
        if (!path.isNullOrEmpty() && DataUtils.fileExists(path)) {
            val lastPageNo = ebookInfo.lastPageNo
            if (pdfView != null) {
                // Stays true until the open-complete callback onDocumentReady clears it.
                isOpening = true
                if (key.isNullOrEmpty()) {
                    openDocument(path, null, lastPageNo, null)
                }
                else{
                    // With a key, the extra options point the encrypted save path at the source
                    // file itself.
                    val opt = ExtraOpenOptions()
                    opt.autoDRMOpen = false
                    opt.forceCopy = true
                    opt.forceAddNotes = true
                    opt.encryptedDrmFileSavePath = path

                    openDocument(path, key, lastPageNo, opt)
                }
            }
        }

        // Runs even when nothing was opened, so any EBOOK content makes this view the ebookView.
        if (ebookInfo.cntntsType == EbookInfo.CntntsType.EBOOK.nm) {
            ebookView = this
        }
    }

    /**
     * Opens on a worker thread, since openDocument blocks until the document is read; on failure
     * the error message picks the OpenFailError passed to handleOpenFailure.
     */
    private fun openDocument(path: String, key: String?, page: Int, opt: ExtraOpenOptions?) {
        val pdf = pdfView ?: return
        thread {
            // A null message means the open did not fail. A message containing "password" (in any
            // case) maps to ERR_PASSWORD, other strings map to ERR_DAMAGED, and anything else maps
            // to ERR_UNKNOWN. The handling is posted back to the UI thread.
            pdf.openDocument(path, null, null, 0L, key, key, page, 1f, true, 0f, 0f, 0, opt, null, 0,
                app.android.util.ResultCallback<Any?> { msg ->
                    if (msg == null) return@ResultCallback
                    val err = when {
                        msg !is String -> PDFView.OpenFailError.ERR_UNKNOWN
                        msg.contains("password", true) -> PDFView.OpenFailError.ERR_PASSWORD
                        else -> PDFView.OpenFailError.ERR_DAMAGED
                    }
                    post { handleOpenFailure(err) }
                })
        }
    }

    /**
     * Damaged and unknown errors also raise an app-level error through the active screen
     * fragment's reactor. A password error, like every other case, only shows the toast.
     */
    fun handleOpenFailure(err: PDFView.OpenFailError?) {
        err?.let {
            when(it) {
                PDFView.OpenFailError.ERR_DAMAGED,
                PDFView.OpenFailError.ERR_UNKNOWN -> {
                    BaseScreenFragment.activeInstance?.let {
                        val screenReactor = (it as ReactorView<*>).reactor as AppReactor?
                        screenReactor?.action?.accept(AppReactor.AppAction.ErrorAction(ErrorInfo("OpenFailed", "$err", true)))
                    }
                }
                else -> {  }
            }
        }
        // Runs for every call. A null error shows the text "null", because that is what "$err"
        // gives for null.
        k("$err")
    }

    /**
     * The order matters: annotations are exported and files saved before pdf.close, because the
     * export reads the open document's annotation service. The icon cache is recycled last.
     */
    fun close(finish: Boolean) {
        if (ebookInfo?.cntntsType == EbookInfo.CntntsType.NOTE.nm) {
            reactor.action.accept(EbookViewAction.SetNoteVisibleAction(false))
        }

        // Hands the active state back to the ebook view when this view was active.
        if (activeView == this) {
            if (ebookView != null) {
                if (activeView != ebookView) {
                    activeView = ebookView
                    if (activeView != null) {
                        reactor.action.accept(EbookViewAction.UpdateUndoAction(ebookView!!.pdfReactor.undoManager.c()))
                        reactor.action.accept(EbookViewAction.UpdateRedoAction(ebookView!!.pdfReactor.undoManager.b()))
                    }
                } else {
                    ebookView = null
                    activeView = null
                }
            } else {
                activeView = null
            }
        }

        // The history fields are emptied in both cases. A finishing close also detaches the parent
        // reactor and the pdfView from the undo manager, while close(false) from open keeps them
        // for the next document.
        val urm = pdfReactor.undoManager
        if (finish) {
            pdfReactor.parentReactor = null
            val history = urm.d
            history.root = null
            history.current = null
            history.size = 0
            urm.d()
            urm.pdfView = null
        } else {
            val history = urm.d
            history.root = null
            history.current = null
            history.size = 0
            urm.d()
        }
        pdfReactor.records.clear()

        // With skip true, isAgainTest returns false at once, so this depends only on ebookInfo.
        // saveAnnotation still checks isDirty itself.
        if (ebookInfo != null && !isAgainTest(true)) {
            saveAnnotation()
        }
        saveFiles()

        pdfView?.pdf?.close()
        baseZoom = 0f
        isDirty = false

        if (!bitmapCache.isEmpty()) {
            // The cache holds only its own bitmaps, because loadBitmap hands out copies, so
            // recycling here leaves those copies intact.
            for ((_, bmp) in bitmapCache) {
                if (!bmp.isRecycled) { bmp.recycle() }
            }
            bitmapCache.clear()
        }
    }

    /**
     * When skip is false, it is true only for TEST or TEXPL content whose testCode equals the
     * AGAIN code. Calling it with skip false needs a non-null ebookInfo.
     */
    fun isAgainTest(skip: Boolean): Boolean {
        if (skip) return false
        if (ebookInfo!!.cntntsType != EbookInfo.CntntsType.TEST.nm
            && ebookInfo!!.cntntsType != EbookInfo.CntntsType.TEXPL.nm) {
            return false
        }
        return ebookInfo!!.testCode == EbookInfo.TestCode.AGAIN.code
    }

    /**
     * Returns false only when nothing changed, and true otherwise, even if the export throws or
     * comes out empty. isDirty is cleared only after a non-empty export has been stored, so a
     * failed save is tried again at the next close.
     */
    fun saveAnnotation() :Boolean {
        if (!isDirty) return false
        if (pdfView != null && ebookInfo != null) {
            try {
                val sw = StringWriter()
                exportXfdf(pdfView!!, sw)
                val annotationString = sw.toString()
                if (annotationString.isNotEmpty()) {
                    val annotData: ByteArray = annotationString.toByteArray(Charsets.UTF_8)
                    ebookInfo!!.saveAnnotation(annotData)
                    isDirty = false
                }
            } catch (e: Exception) {
                androidx.core.view.m0.o(e.message, e)
            }
        }
        return true
    }

    // The XFDF of every page's annotations: the document's skeleton with one element each.
    private fun exportXfdf(pdf: PDFView, out: java.io.Writer) {
        val xfdf = pdf.pdf.userDataService.buildXfdf()
        val annots = xfdf.findElement("annots")
        val service = pdf.annotationService
        for (page in 1..pdf.pdf.pageCount) {
            if (!service.isPageCached(page)) service.ensurePageLoaded(page, true)
            for (a in service.getPageAnnotations(page) ?: continue) {
                // The element name is the lowercase subtype, for example "Text" becomes "text" and
                // "Ink" becomes "ink".
                val element = xfdf.document.createElement(a.subtypeName.lowercase())
                a.appendToXml(service, element)
                annots.appendChild(element)
            }
        }
        // A transformer without a stylesheet copies the DOM unchanged into the writer.
        javax.xml.transform.TransformerFactory.newInstance().newTransformer()
            .transform(javax.xml.transform.dom.DOMSource(xfdf.document), javax.xml.transform.stream.StreamResult(out))
    }

    fun saveFiles() {
        // PlannerInfo.changed is read from the class, not from the loaded planner, and the planner
        // is saved only while that flag is set.
        if (plannerInfo != null && PlannerInfo.changed) {
            plannerInfo!!.save()
        }

        val info = ebookInfo ?: return
        info.saveFile()
    }

    /**
     * Makes this view the active one. The undo and redo availability is sent to the reactor only
     * when the active view actually changes, not on every callback.
     */
    fun activate() {
        val state = activeView != this
        activeView = this

        if (state) {
            reactor.action.accept(EbookViewAction.UpdateUndoAction(pdfReactor.undoManager.c()))
            reactor.action.accept(EbookViewAction.UpdateRedoAction(pdfReactor.undoManager.b()))
        }
    }

    override fun onSearchEnd() {
        // Runs again on the UI thread when called from the search thread.
        if (runOnUi { onSearchEnd() }) return
        val searchService = pdfView!!.textSearchService
        val searchList = ArrayList<BaseEBookSideViewSearch.SearchResult>()

        val totsearchElementCnt = if (searchService.matchedPages.isNullOrEmpty()) 0 else searchService.matchedPages.size
        if (totsearchElementCnt > 0) {
            val count = if (searchService.matchedPages.isNullOrEmpty()) 0 else searchService.matchedPages.size
            for (i in 0 until count) {
                val searched = searchService.matchedPages
                val results = if (searched != null && i >= 0 && i <= searched.size - 1)
                    searchService.getPageResults(searched[i] as Int) else null
                val strs: List<markup.AnnotationPoints> = searchService.getPageResults(results!![0].page)
                for (str in strs) {
                    searchList.add(BaseEBookSideViewSearch.SearchResult(str.page, str.surroundingText ?: ""))
                }
            }
        }
        // A result list is published even when empty, which replaces any earlier hits.
        reactor.action.accept(EbookViewAction.SearchTextResultAction(searchList))
    }

    /**
     * Removing the touch handler ends input for whatever tool or drag was in progress.
     */
    fun clearInteraction() {
        pdfView!!.interactionService.touchHandler = null
    }

    fun k(err: String?) {
        // The toast shows the open-failure message with the error text filled in.
        showToast(context, context.getString(R.string.base_ebook_pdf_message_open_fail, err))
    }

    fun setViewVisible(resId: Int, visible : Boolean) {
        // An id missing from the layout throws here, because the platform-typed result is assigned
        // to a non-null View. false hides with INVISIBLE, which keeps the layout space.
        val v: View = findViewById(resId)
        v.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * A null annotation opens an empty memo without a date. A creation date that is missing or
     * does not parse also leaves the date out, and otherwise the date is shown in the system zone
     * as yy-MM-dd HH:mm.
     */
    fun showMemoDialog(memoType: Int, annotation: NoteAnnotation?, callback: ((String) -> Unit)?) {
        var dateText: String? = null
        val contents = annotation?.contents
        val created: Date? = if (annotation?.creationDate != null) app.android.util.DateUtils.parse(annotation.creationDate) else null
        if (created != null) {
            val time = created.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
            if (time != null) {
                dateText = time.format(DateTimeFormatter.ofPattern("yy-MM-dd HH:mm"))
            }
        }
        MemoDialog(context, memoType, dateText, contents, callback).show()
    }

    /**
     * toolId here is an index into toolbarInfo, not a view id. Nothing starts without toolbarInfo,
     * and settings of another type make the cast throw.
     */
    fun startPen(toolId : Int) {
        val toolbar = toolbarInfo ?: return
        val info = toolbar.getInfo(toolId) as AnnotPenInfo
        val penType = info.penType
        val width = info.getStrokeWidth()
        val color = info.getColorWithAlpah()

        // penType 0 draws untagged freehand strokes, and every other type tags them with
        // freehandTag.
        LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM = if (penType == 0) null else freehandTag
        LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND = width.toFloat()
        LibConfiguration.ANNOTATION_COLOR_FREEHAND = color
        LibConfiguration.PALM_REJECTION = palmRejection
        pdfView!!.startFreehand(null, true)
    }

    //true : 작동함, false : 작동안함
    fun stopTool(toolId: Int) : Boolean{
        pdfView?.let {
            // Returns false only when a pdfView exists but has no document open, and changeTool
            // then skips startTool.
            if (!it.isOpened()) return false
        }

        // Id 0 and ids not listed here change nothing, but the method still reports true.
        when (toolId) {
            0 -> {}
            R.id.base_toolbar_memo,
            R.id.base_toolbar_figure,
            R.id.base_toolbar_select,
            R.id.base_toolbar_text -> clearInteraction()
            R.id.base_toolbar_erase -> {
                pdfView!!.interactionService.touchHandler = null
            }
            R.id.base_toolbar_pen1,
            R.id.base_toolbar_pen2,
            R.id.base_toolbar_pen3,
            R.id.base_toolbar_pen4,
            R.id.base_toolbar_pen5 -> {
                // A stroke still being drawn (the pending ink) is recorded, an empty one dropped;
                // either way the pen's touches stop.
                val annotPath = pdfView!!.annotationService.getPendingInk()
                val isPath = annotPath != null && !annotPath.strokePoints.isNullOrEmpty()
                val view = pdfView!!
                if (isPath) {
                    val current = view.annotationService.getPendingInk()
                    if (current != null) {
                        view.addInkAnnotation(current, null)
                    }
                    view.interactionService.touchHandler = null
                } else {
                    // A pending stroke with no points is cancelled rather than recorded.
                    view.cancelInk(view.annotationService.getPendingInk())
                }
            }
            // Only the main view owns a scrap. If no selection is set, the one still being dragged
            // is taken and cleared. ScrapAction(null) empties the stored scrap bitmap, and the
            // touch handler is cleared whether or not a scrap existed.
            R.id.base_toolbar_scrap -> {
                if (isMainView) {
                    pdfView?.apply {
                        if (scrap != null) {
                            scrap = null
                            val controller = scrapController
                            var current = controller.selection
                            if (current == null) {
                                current = controller.draggingSelection
                                controller.draggingSelection = null
                            }
                            if (!LibConfiguration.SCRAP_MAINTAIN_HISTORY) controller.remove(current)
                            controller.view.interactionService.touchHandler = null
                            reactor.action.accept(EbookViewAction.ScrapAction(null))
                        }
                        clearInteraction()
                    }
                }
            }
        }
        return true
    }

    /**
     * Each tool first writes its style into the shared LibConfiguration and then installs a touch
     * handler or starts a shape creator. Nothing happens while the pdfView has no document open.
     */
    fun startTool(toolId : Int) {
        pdfView?.let {
            if (!it.isOpened()) return
        }

        when (toolId) {
            0 -> {}
            // The figure settings are always read at the FIGURE index. The figure types map as
            // follows: 0 circle, 1 polygon handler with mode 3, 2 square, 3 polygon handler with
            // mode 5, 4 line, 5 to 7 arrows. Types outside 0 to 7 start nothing.
            R.id.base_toolbar_figure ->
            {
                toolbarInfo?.let { it ->
                    LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM = null
                    LibConfiguration.PALM_REJECTION = palmRejection
                    (it.getInfo(AnnotInfo.ToolType.FIGURE.index) as AnnotFigureInfo).let {
                        when(it.figureType)
                        {
                            0->{
                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_OVAL)
                                    PDFView.createShapeAnnotation(view, view.annotationService, "Circle", false, false, false, null)
                            }
                            1->{
                                applyPolygonStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_POLYGON || LibConfiguration.USE_ANNOTATION_CREATE_POLYGON_MARKX)
                                    view.interactionService.touchHandler = AnnotationTouchHandler(view, EventHolder<Any>(), view.annotationService, 3, null, false)
                            }
                            2->{
                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_RECTANGLE)
                                    PDFView.createShapeAnnotation(view, view.annotationService, "Square", false, false, false, null)
                            }
                            3->{
                                applyPolygonStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_POLYGON || LibConfiguration.USE_ANNOTATION_CREATE_POLYGON_MARKX)
                                    view.interactionService.touchHandler = AnnotationTouchHandler(view, EventHolder<Any>(), view.annotationService, 5, null, false)

                            }
                            4->{
                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_LINE)
                                    PDFView.createShapeAnnotation(view, view.annotationService, "Line", false, false, false, null)
                            }
                            5->{
                                // The arrow head globals are written just before creation. Types
                                // 5, 6 and 7 put an open arrow at the end, at the start, and at
                                // both ends.
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_START = "None"
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_END = "OpenArrow"

                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_LINE)
                                    PDFView.createShapeAnnotation(view, view.annotationService, "Arrow", false, false, false, null)
                            }
                            6->{
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_START = "OpenArrow"
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_END = "None"

                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_LINE)
                                    PDFView.createShapeAnnotation(view, view.annotationService, "Arrow", false, false, false, null)
                            }
                            7->{
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_START = "OpenArrow"
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_END = "OpenArrow"

                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_LINE)
                                    PDFView.createShapeAnnotation(view, view.annotationService, "Arrow", false, false, false, null)
                            }
                        }
                    }
                }

            }
            R.id.base_toolbar_pen1,
            R.id.base_toolbar_pen2,
            R.id.base_toolbar_pen3,
            R.id.base_toolbar_pen4,
            R.id.base_toolbar_pen5 -> {
                // Maps each pen button to its ToolType slot in toolbarInfo. The else branch only
                // satisfies the when, because the outer when already limits the ids.
                val type = when(toolId) {
                    R.id.base_toolbar_pen1 -> AnnotInfo.ToolType.PEN1
                    R.id.base_toolbar_pen2 -> AnnotInfo.ToolType.PEN2
                    R.id.base_toolbar_pen3 -> AnnotInfo.ToolType.PEN3
                    R.id.base_toolbar_pen4 -> AnnotInfo.ToolType.PEN4
                    R.id.base_toolbar_pen5 -> AnnotInfo.ToolType.PEN5
                    else -> return
                }
                startPen(type.index)
            }
            R.id.base_toolbar_text -> {
                toolbarInfo?.let {
                    LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM = null
                    LibConfiguration.PALM_REJECTION = palmRejection

                    val textInfo = it.getInfo(AnnotInfo.ToolType.TEXT.index) as AnnotTextInfo
                    val textType = textInfo.textType
                    val color = textInfo.getColor()
                    // textType 0 installs the underline tool with its colour. Every other value
                    // installs the highlight tool.
                    if (textType == 0) {
                        LibConfiguration.ANNOTATION_COLOR_UNDERLINE = color
                        val view = pdfView!!
                        if(LibConfiguration.USE_ANNOTATION_CREATE_UNDERLINE) view.interactionService.touchHandler = UnderlineTool(view)
                    } else {
                        LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT = color
                        val view = pdfView!!
                        if(LibConfiguration.USE_ANNOTATION_CREATE_HIGHLIGHT) view.interactionService.touchHandler = HighlightTool(view)
                    }
                }
            }
            // Only the main view cuts scraps. Unless history is kept, the old selections are
            // cleared under the list's lock before the right-angled drawing controller becomes the
            // touch handler.
            R.id.base_toolbar_scrap -> {
                if (isMainView) {
                    val view = pdfView!!
                    val drawingType: DrawingScrap.DrawingType = DrawingScrap.DrawingType.RightAngled
                    val ts = PdfScrapCallback(this)
                    if (LibConfiguration.USE_SCRAP) {
                        val controller = view.scrapController
                        if (!LibConfiguration.SCRAP_MAINTAIN_HISTORY) {
                            controller.selection = null
                            controller.view.refresh()
                            synchronized(controller.selections) {
                                controller.selections.clear()
                            }
                            controller.view.refresh()
                        }
                        controller.drawingType = drawingType
                        controller.listener = ts
                        controller.view.interactionService.touchHandler = controller
                    }
                }
            }
            R.id.base_toolbar_memo -> {
                toolbarInfo?.let {
                    LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM = null
                    LibConfiguration.PALM_REJECTION = palmRejection

                    val info = it.getInfo(AnnotInfo.ToolType.MEMO.index) as AnnotMemoInfo
                    val memoType = info.memoType
                    val requestFactory = ImageAnnotationData()
                    // The memo type is passed as a string path, and the icon is a square of the
                    // dimension's size.
                    requestFactory.path = memoType.toString()
                    requestFactory.width = context.resources.getDimension(R.dimen.base_pdf_view_memo_icon_size).toInt()
                    requestFactory.height = context.resources.getDimension(R.dimen.base_pdf_view_memo_icon_size).toInt()
                    startMemoAnnotation(memoType, requestFactory)
                }
            }
            R.id.base_toolbar_erase -> {
                toolbarInfo?.let {
                    val info = it.getInfo(AnnotInfo.ToolType.ERASER.index) as AnnotEraserInfo
                    val width = info.strokeWidth
                    val onlyHighlight = info.onlyHighlight
                    // onlyHighlight passes freehandTag, the subject startPen gives to non-plain
                    // pens. Otherwise the eraser gets null.
                    val c = if(onlyHighlight) freehandTag else null
                    // The eraser's stroke width becomes the global clear tolerance.
                    LibConfiguration.ANNOTATION_CLEAR_TOLERANCE = width.toFloat()
                    LibConfiguration.PALM_REJECTION = palmRejection
                    val view = pdfView!!
                    view.interactionService.touchHandler = StylusEraserTouchHandler(view, false, c)
                }
            }
        }
    }

    private fun startMemoAnnotation(memoType: Int, requestFactory: ImageAnnotationData) {
        pdfView!!.interactionService.touchHandler = BasePDFViewStartMemoAnnotation1(this, memoType, requestFactory)
    }

    /**
     * Marks the page of the annotation cast from the event, and the page of each annotation in its
     * list, as marked on the planner. Nothing happens without a loaded planner.
     */
    fun markPlanner(event: d) {
        val planner = plannerInfo
        if (planner != null && pdfView != null) {
            val current = event.a as Annotation?
            if (current != null) {
                planner.setMark(current.page, true)
            }
            val currents = event.b as List<*>?
            if (currents != null && currents.size > 0) {
                for (a in event.b as List<Annotation>) {
                    plannerInfo!!.setMark(a.page, true)
                }
            }
        }
    }

    fun updateMemoListIfNeeded(event: d) {
        // Only the main view keeps the memo list; a refresh starts if any annotation in the event
        // is a NoteAnnotation.
        if(!isMainView) return
        var update = false
        val current = event.a as Annotation?
        if (current != null && current is NoteAnnotation) {
            update = true
        }

        if (!update) {
            val currents = event.b as List<*>?
            if (currents != null && currents.size > 0) {
                for (a in event.b as Iterable<Annotation>) {
                    if (a is NoteAnnotation) {
                        update = true
                    }
                }
            }
        }
        // The memo list is rebuilt on a worker thread, since it may load every page's annotations.
        if (update) thread { updateMemoList() }
    }

    // Collects the text (memo) annotations of every page for the memo side view.
    fun updateMemoList() {
        // Emits a header item for each page with memos, followed by one item per memo. Example:
        // two memos on page 3 and one on page 7 give [3, 3 memo, 3 memo, 7, 7 memo]. If the
        // document closes midway, the list gathered so far is still published.
        if (pdfView == null) return
        val memoList = ArrayList<BaseEBookSideViewMemo.MemoItem>()
        val pageCount = pdfView!!.pdf.pageCount
        val annotationService = pdfView!!.annotationService
        val types = ArrayList<Class<*>>()
        types.add(NoteAnnotation::class.java)
        for (page in 1..pageCount) {
            if (pdfView!!.pdf.isClosedOrReadyForClose()) {
                break
            }
            var added = false
            if (!annotationService.isPageCached(page)) {
                annotationService.ensurePageLoaded(page, false)
            }
            val annotations = annotationService.searchAnnotations(page, null, types)
            if (annotations != null && !annotations.isEmpty()) {
                for (annotation in annotations as ArrayList<Annotation>) {
                    if ("Text" == annotation.subtypeName) {
                        if (pdfView!!.pdf.isClosedOrReadyForClose()) {
                            break
                        }
                        if (!added) {
                            memoList.add(BaseEBookSideViewMemo.MemoItem(page))
                            added = true
                        }
                        memoList.add(BaseEBookSideViewMemo.MemoItem(page, annotation.name, annotation.subject, annotation.contents))
                    }
                }
            }
        }
        reactor.action.accept(EbookViewAction.UpdateMemoListAction(memoList))
    }

    /**
     * Examples with a separate cover: page 1 gives [1], page 5 gives [4, 5], and page 4 gives [4,
     * 5]. Without a cover: page 5 gives [5, 6] and page 6 gives [5, 6]. In single-page mode, or
     * without a pdfView, only the page itself is returned, or 1.
     */
    fun getVisiblePages(): Array<Int> {
        val page = pdfView?.page ?: 1
        val doublePage = pdfView.let { it != null && it.pdf.multiplConfigurationService.isDoublePageMode() }
        if (doublePage) {
            val coverExists = pdfView.let { it != null && it.pdf.multiplConfigurationService.isCoverSeparated() }
            if (coverExists) {
                if (page % 2 == 1) {
                    if (page == 1) {
                        return arrayOf(1)
                    }
                    return arrayOf(page - 1, page)
                }
                return arrayOf(page, page + 1)
            }
            if (page % 2 == 1) {
                return arrayOf(page, page + 1)
            }
            return arrayOf(page - 1, page)
        }
        return arrayOf(page)
    }

    fun setPdfViewHidden(hide: Boolean) {
        if (hide) {
            // Hiding uses INVISIBLE, so the view keeps its layout space and size.
            if (pdfView!!.visibility != View.INVISIBLE) {
                pdfView!!.visibility = View.INVISIBLE
            }
        } else {
            // Acts only on an actual change; refresh is posted so it runs after the view becomes
            // visible.
            if (pdfView!!.visibility != View.VISIBLE) {
                pdfView!!.visibility = View.VISIBLE
                post { pdfView?.refresh() }
            }
        }
    }

    /**
     * The document opens, the search runs and text markups are written on threads of their own,
     * whose listener calls are handed to the UI thread here: what they change reaches views. True
     * when it was handed on.
     */
    private fun runOnUi(block: () -> Unit): Boolean {
        // On the main thread it returns false, and the caller runs on inline. Otherwise the same
        // call is posted and passes through when it runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) return false
        post { block() }
        return true
    }

    fun changeTool() {
        // startTool only runs when stopTool reports the old tool was stopped; stopTool returns
        // false while pdfView has no document open.
        if (stopTool(pendingToolId)) {
            startTool(toolbarId)
        }
    }

    private fun openCompleteThreadProcess() {
        val isMain = isMainView
        // Imports the saved annotations, then (main task) the outline and the memo list.
        thread { BasePDFViewOpenCompleteThreadProcess1(this, isMain)() }
    }

    override fun onLoadStart() {
    }

    /**
     * An empty icon string maps to key 0, and a non-numeric string makes parseInt throw. Keys
     * without a drawable, or whose conversion fails, return null and are looked up again on the
     * next call.
     */
    override fun loadBitmap(exIcon: String): Bitmap? {
        val key = Integer.parseInt(if (exIcon.length == 0) "0" else exIcon)
        val bitmap: Bitmap?
        if (bitmapCache.containsKey(key)) {
            bitmap = bitmapCache[key]
        } else {
            bitmap = if (memoIcons.containsKey(key)) {
                val drawable = context.getDrawable(memoIcons[key]!!)
                if (drawable != null) {
                    try {
                        drawable.toBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight)
                    } catch (e: Exception) {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
            if (bitmap != null) {
                bitmapCache[key] = bitmap
            }
        }
        // The caller gets a mutable ARGB_8888 copy, so the cached original is never handed out.
        return bitmap?.copy(Bitmap.Config.ARGB_8888, true)
    }

    override fun onScaleChanged() {
        // Zoom changes, from a pinch or from changeZoom, refresh the percent shown.
        activate()
        updateZoomText()
    }

    override fun onOpen(result: PdfStatusEvent) {
    }

    override fun onLoadComplete() {
        if (runOnUi { onLoadComplete() }) return
        activate()
    }

    /**
     * Order: first the page and zoom text, which stores baseZoom, then the reactor state. Only
     * after that is isOpening cleared. The main view restarts its tool in a post, and the saved
     * annotations are imported last on a worker thread.
     */
    override fun onDocumentReady() {
        if (runOnUi { onDocumentReady() }) return
        activate()
        updatePage()
        updateZoomText()
        pdfReactor.action.accept(PdfReactor.Action.PdfStateChanged(pdfView!!.page))
        if (ebookInfo?.cntntsType == EbookInfo.CntntsType.NOTE.nm) {
            reactor.action.accept(EbookViewAction.SetNoteVisibleAction(true))
        }
        isOpening = false
        if (isMainView) {
            reactor.action.accept(EbookViewAction.PdfOpenedAction())
            reactor.action.accept(EbookViewAction.SetPageCountAction(pdfView!!.pdf.pageCount))
            post { changeTool() }
        }
        post { ensureDoublePage(this) }
        openCompleteThreadProcess()
    }

    override fun onPageLoaded(event: d) {
    }

    override fun onClose(result: PdfStatusEvent) {
    }

    override fun onAnnotationAdded(e: PageEvent) {
        activate()
    }

    override fun onAnnotationRemoved(e: PageEvent) {
        activate()
    }

    override fun onSearchPageDone() {
        activate()
    }

    /**
     * When the library reports onClose, the tool in use is stopped.
     */
    override fun onClose() {
        activate()
        stopTool(toolbarId)
    }

    override fun onPageMoved(event: d) {
    }

    override fun onTouchStart() {
        activate()
    }

    override fun onTouchEnd() {
        activate()
    }

    override fun onPageAdded(event: d) {
        activate()
    }

    /**
     * Handled as an added annotation: the view becomes dirty, the memo list and planner marks are
     * refreshed, and AnnotationAdded goes to pdfReactor with the event's annotation.
     */
    override fun onPageRemoved(event: d) {
        if (runOnUi { onPageRemoved(event) }) return
        activate()
        isDirty = true
        updateMemoListIfNeeded(event)
        markPlanner(event)

        pdfReactor.action.accept(PdfReactor.Action.AnnotationAdded(event.a as Annotation))
    }

    override fun onPageScrolled(event: d) {
    }

    /**
     * Marks the view dirty and starts the current tool again with the latest settings.
     */
    fun g() {
        activate()
        isDirty = true
        startTool(toolbarId)
    }

    override fun onMemoryLack(result: PdfStatusEvent) {
    }

    override fun onPDFReady(result: PdfStatusEvent) {
    }

    override fun onStatusChanging(result: PdfStatusEvent) {
    }

    /**
     * Does the same bookkeeping as onPageRemoved, but sends nothing to pdfReactor.
     */
    override fun onPageShown(event: d) {
        activate()
        isDirty = true
        updateMemoListIfNeeded(event)
        markPlanner(event)
    }

    /**
     * Marks the planner and sets the dirty flag, but leaves the memo list alone.
     */
    override fun onPageHidden(event: d) {
        activate()
        markPlanner(event)
        isDirty = true
    }

    override fun onRefresh() {
        activate()
    }

    override fun onReset() {
        activate()
    }

    override fun onPageReleased(event: d, event1: MotionEvent) {
    }

    /**
     * Moves to the UI thread and passes the new status on to pdfReactor after the page bar is
     * updated.
     */
    override fun onStatusChanged(result: PdfStatusEvent) {
        if (runOnUi { onStatusChanged(result) }) return
        activate()
        updatePage()

        pdfReactor.action.accept(PdfReactor.Action.PdfStateChanged(result.newStatus))
    }

    override fun onSearchReset() {
    }

    /**
     * Only an event that carries an annotation is passed on as AnnotationChanged.
     */
    override fun onRemoved(event: d) {
        if (runOnUi { onRemoved(event) }) return
        activate()
        isDirty = true
        updateMemoListIfNeeded(event)
        markPlanner(event)
        if (event.a as Annotation? != null) {
            pdfReactor.action.accept(PdfReactor.Action.AnnotationChanged(event.a as Annotation))
        }
    }

    override fun onPageTouched(event: d, event1: MotionEvent) {
        activate()
        // A memo's icon touched shows the memo.
        if (event.a is NoteAnnotation) post(ActionRunnable(3, this, event.a!!))
    }

    /**
     * Turning a page refreshes the page bar without changing the active view.
     */
    override fun onPageTurn() {
        updatePage()
    }

    override fun onDone() {
        activate()
    }

    override fun onSearchStart() {
    }

    override fun onPageSelected(event: d) {
    }

    override fun onFlattened(event: d) {
    }

    override fun onImported(event: d) {
    }

    fun w() {
        activate()
    }

    /**
     * Passes geometry edits to pdfReactor together with their old values. Types and annotations
     * not handled here are ignored.
     */
    override fun setModifiedCallback(callback: ModifiedCallback) {
        activate()
        when (callback.type) {
            ModifiedCallback.ModifiedCallbackType.ANNOT_PATHS -> {
                val annot = callback.annotation
                // Only these two annotation kinds report path changes; the vertices of a polygon
                // are wrapped in a list so both reach the reactor in the same shape.
                val paths: List<DoubleArray>? = when (annot) {
                    is InkAnnotation -> annot.inkList
                    is udk.android.reader.pdf.annotation.PolygonAnnotation -> {
                        val list = ArrayList<DoubleArray>()
                        list.add(annot.vertices)
                        list
                    }
                    else -> return
                }
                // Ink without a path list sends nothing.
                if (paths == null) return
                pdfReactor.action.accept(PdfReactor.Action.PathsModified(annot, paths, callback.oldPaths))
            }
            ModifiedCallback.ModifiedCallbackType.ANNOT_BOUNDS -> {
                val annot = callback.annotation
                // The bounds are the annotation's rect in page units.
                val bounds: DoubleArray = annot.rect
                pdfReactor.action.accept(PdfReactor.Action.BoundsModified(annot, bounds, callback.oldBounds))
            }
            else -> return
        }
    }

    fun y() {
        activate()
    }

    override fun onSearchResult(e: PageEvent) {
    }

    /**
     * In double-page mode the reported page is always the left page of the spread. Example: with
     * pages 4 and 5 shown and 5 current, page 4 is stored, and open passes that page as its
     * starting page.
     */
    fun updatePage() {
        var currentPageNo = pdfView!!.page
        if (getDoublePageViewing()) {
            if (!pdfView!!.pdf.isLeftInDoublePageView(currentPageNo)) {
                currentPageNo = pdfView!!.pdf.getOtherPageInDoublePageView(currentPageNo)
            }
        }
        ebookInfo?.lastPageNo = currentPageNo
        // The page bar: this view's own page count and prev/next, then the page shown.
        post(TaskRunnable2(0, this, Ref.IntRef().also { it.element = currentPageNo }))
        this.post {
            pageEdit?.setText(currentPageNo.toString())
        }
        // Only the main view writes its page into the shared reactor state.
        if (isMainView) reactor.action.accept(EbookViewAction.SetPageAction(currentPageNo))
    }

    /**
     * A null or empty content type changes nothing. Otherwise EBOOK shows the cloud button,
     * enabled unless the book is offline. PLAN hides the page controls and turns off fling paging.
     * EBOOK and NOTE separate the cover, and every other type joins it.
     */
    fun setEBookType(info: EbookInfo) {
        if (!info.cntntsType.isNullOrEmpty()) {
            val isEbook = info.cntntsType == EbookInfo.CntntsType.EBOOK.nm
            if (isEbook) {
                setViewVisible(R.id.base_pdf_view_cloud, true)
                val enabled = !Mcm.isOfflineBook(info)
                val view: View = findViewById(R.id.base_pdf_view_cloud)
                view.isEnabled = enabled
            }
            val isPlan = info.cntntsType == EbookInfo.CntntsType.PLAN.nm
            if (isPlan) {
                setViewVisible(R.id.base_pdf_view_group_page, false)
                setViewVisible(R.id.base_pdf_view_page_container, false)
            }
            val isNote = info.cntntsType == EbookInfo.CntntsType.NOTE.nm
            LibConfiguration.NOSCROLL_MODE_PAGING_WITH_FLING = !isPlan
            setDoublePageCoverExists(isEbook || isNote)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Forwarded so that the PDFView hides and shows together with its container.
        pdfView?.setVisibility(visibility)
    }

    fun setVisible(visible: Boolean) {
        // Hiding uses GONE, so the view gives up its space. The note-visibility action goes out
        // only for NOTE content.
        if (visible) {
            setVisibility(View.VISIBLE)
            if (ebookInfo?.cntntsType != EbookInfo.CntntsType.NOTE.nm) return
            reactor.action.accept(EbookViewAction.SetNoteVisibleAction(true))
        } else {
            setVisibility(View.GONE)
            if (ebookInfo?.cntntsType != EbookInfo.CntntsType.NOTE.nm) return
            reactor.action.accept(EbookViewAction.SetNoteVisibleAction(false))
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The 10 ms delay lets layout apply the new size before refresh runs; it is skipped while
        // no document is open.
        postDelayed({
            pdfView?.let { if (it.isOpened()) it.refresh() }
        }, 10L)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only a change to this view's own visibility to VISIBLE triggers the refresh, not an
        // ancestor's change, and only while a document is open.
        if (changedView == this && visibility == View.VISIBLE) {
            val pdf = pdfView
            if (pdf != null && pdf.isOpened()) {
                pdfView!!.refresh()
            }
        }
    }
}

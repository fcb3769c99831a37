package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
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
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.DataUtil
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
import udk.android.reader.view.pdf.c1_2
import udk.android.reader.view.pdf.c2_2
import udk.android.reader.view.pdf.f1
import udk.android.reader.view.pdf.g1_2
import udk.android.reader.view.pdf.h1_2
import udk.android.reader.view.pdf.j1_2
import udk.android.reader.view.pdf.k1_2
import udk.android.reader.view.pdf.s4_2
import udk.android.reader.view.pdf.w0
import udk.android.reader.view.pdf.scrap.DrawingScrap
import undo.UndoStack

/**
 * Hosts a PDFView with its page and zoom controls and is registered as the listener for the
 * reader's callbacks. Most callbacks only mark this view as the active one; edit callbacks also
 * set isDirty and forward changes to the reactors.
 */
class BasePDFView : LinearLayout, PDFView.p_2,
    c2_2,
    PDFView.n_2,
    PDFView.o_2,
    PDFView.c_2,
    udk.android.reader.pdf.c0_2,
    v6.b_2,
    udk.android.reader.pdf.y_2.a_2 {

    companion object {
        /**
         * Shared by every instance. activeView is the view whose undo/redo state the toolbar
         * shows; ebookView is the view that last opened EBOOK content, and close() returns
         * activity to it.
         */
        var activeView: BasePDFView? = null
        var ebookView: BasePDFView? = null
        var freehandTag: String = "Freehand_Extra"
        /**
         * Scrap captures are enlarged by this factor in getScrapAnnotationBitmap and shrunk by it
         * again when dropped in handleDrag; change both together.
         */
        val zoomScale: Float = 2.0f
    }

    class MemoIconInfo(
        var page: Int = 0,
        var size: Size? = null,
        var view: ImageView? = null
    )

    var palmRejection = false
    lateinit var reactor: BaseEBookReactor
    lateinit var disposables: CompositeDisposable
    lateinit var pdfReactor: BasePDFReactor
    var pdfView: PDFView? = null
    private var pageEdit: EditText? = null
    private var totalPageText: TextView? = null
    var zoomEdit: EditText? = null

    var isMainView = false
    private var isOpening = false
    var toolbarInfo: ToolbarInfo? = null
    var toolbarId = 0
    var pendingToolId = 0

    var baseZoom = 0f
    private var isDirty = false
    var ebookInfo: EbookInfo? = null
    private var plannerInfo: PlannerInfo? = null
    var scrap: udk.android.reader.view.pdf.scrap.a_2? = null
    private val memoIcons = hashMapOf(
        0 to R.drawable.img_memo_icon_yl,
        1 to R.drawable.img_memo_icon_bl,
        2 to R.drawable.img_memo_icon_pp
    )

    /**
     * Holds memo icon bitmaps by icon key; close() recycles and clears it.
     */
    private val bitmapCache = HashMap<Int, Bitmap>()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    /**
     * These are process-wide statics, so every instance rewrites them and later tool settings
     * (colours, widths, palm rejection) apply to every view.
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

        inflate(context, R.layout.base_pdf_view, this)

        // The View constructor has already read android:id from attrs, so the id is set here.
        isMainView = id == R.id.base_ebook_view_pdfview_main

        pageEdit = findViewById(R.id.base_pdf_view_page)
        totalPageText = findViewById(R.id.base_pdf_view_totalpage)
        zoomEdit = findViewById(R.id.base_pdf_view_zoom)

        if (!isMainView) {
            setViewVisible(R.id.base_pdf_view_group_page, false)
            setViewVisible(R.id.base_pdf_view_group_palm, false)
        }

        pdfView = findViewById(R.id.base_pdf_view)

        pdfView!!.setOnPDFReadyListener(this)
        pdfView!!.setPDFViewListener(this)
        pdfView!!.setOnPDFOpenFailureListener(this)
        pdfView!!.setOnAnnotationFreehandCreatingListener(this)
        val textSearchService = pdfView!!.textSearchService
        // The contains checks keep this view from being registered twice on the same services.
        if (!textSearchService.c.contains(this)) {
            textSearchService.c.add(this)
        }
        val annotationService = pdfView!!.annotationService
        if (!annotationService.h.contains(this)) {
            annotationService.h.add(this)
        }

        pdfView!!.setExNoteIconFactory(this)

        val search = m7.a_2(
            {
            },
            resources.getString(R.string.base_ebook_pdf_message_search)
        )
        val items = arrayListOf(search)
        // The search command is only added when text selection is enabled.
        if (LibConfiguration.USE_TEXTSELECTION) {
            val commands = pdfView!!.Q
            commands.addAll(commands.size, items)
        }

        //InteractionModeService Menu에 대해 추가하는 함수. 예) 하이라이트 선택 후 팝업 나오는 부분
        pdfView!!.setOnMenuCommandsForSelectedAnnotation(AnnotationMenuCommands(this))

        pdfView!!.setOnDragListener { v, e -> handleDrag(v, e) }
    }

    // Drag and drop of a scrap image from the main view onto another PDF view.
    private fun handleDrag(view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                // The main view captures the scrap bitmap when a drag starts; every view then
                // posts clearInteraction, and the main view restores its tool in
                // ACTION_DRAG_ENDED.
                if (isMainView) {
                    getScrapAnnotationBitmap()
                } else {
                    event.clipDescription.hasMimeType("application/vnd.ezpdfscrap.state")
                }
                return post { clearInteraction() }
            }
            DragEvent.ACTION_DROP -> {
                // Only non-main views accept a drop, and only on their own pdfView.
                if (!isMainView && view == pdfView) {
                    val bitmap = reactor.currentState.scrapBitmap
                    if (bitmap != null) {
                        val pdf = pdfView!!
                        // The scrap bitmap was enlarged by zoomScale when captured, so dividing
                        // the current zoom by zoomScale undoes that. Example: a 200x100 bitmap at
                        // zoom 1.0 gives scale 0.5, a 100x50 rect centred on the drop point (left
                        // = x - 50, top = y - 25).
                        val scale = pdf.zoom / zoomScale
                        val left = event.x - bitmap.width * scale / 2f
                        val top = event.y - bitmap.height * scale / 2f
                        val width = bitmap.width * scale
                        val height = bitmap.height * scale
                        val src = Rect(0, 0, bitmap.width, bitmap.height)
                        val dst = RectF(left, top, width + left, height + top)
                        // With both image flags off the drop is still consumed but nothing is
                        // added.
                        if (!LibConfiguration.USE_ANNOTATION_CREATE_IMAGE
                            && !LibConfiguration.USE_ANNOTATION_CREATE_IMAGE_DRAW) {
                            return true
                        }
                        val annotationService = pdf.e.annotationService
                        val page = pdf.page
                        val zoom = pdf.zoom
                        val image = v6.t_2(annotationService.a_5, page, null)
                        image.n0 = bitmap
                        udk.android.reader.pdf.annotation.a_2.g(image)
                        annotationService.Z(image)
                        image.p0 = src
                        image.g1(dst.left - pdf.j.u, dst.top - pdf.j.v, zoom)
                        image.h1(dst.right - pdf.j.u, dst.bottom - pdf.j.v, zoom)
                        image.f1(dst.right - pdf.j.u, dst.bottom - pdf.j.v, zoom)
                        var offsetX: Float
                        if (pdf.e.multiplConfigurationService.g()) {
                            val area = RectF(dst)
                            val leftHalf = RectF(0.0f, 0.0f, pdf.j.I() * 0.5f, pdf.j.u())
                            val rightHalf = RectF(pdf.j.I() * 0.5f, 0.0f, pdf.j.I(), pdf.j.u())
                            // RectF.intersect overwrites leftHalf and rightHalf with their overlap
                            // with the drop rect, so the width test compares how much of the image
                            // lies on each side. Example: view width 1000 and image spanning
                            // 450..650 gives overlaps of 50 and 150, so the right-hand page wins.
                            val inLeft = leftHalf.intersect(area)
                            val inRight = rightHalf.intersect(area)
                            val leftShown = pdf.e.isLeftInDoublePageView()
                            // The image goes to the right-hand page when it misses the left half
                            // entirely or overlaps the right half more; a tie stays on the left.
                            if (!inLeft || inRight && rightHalf.width() > leftHalf.width()) {
                                if (leftShown) {
                                    pdf.w0(pdf.j.G())
                                }
                                val pageService = pdf.e.annotationService
                                val otherPage = pdf.page
                                pageService.y(image)
                                image.a_5 = otherPage
                                pageService.Z(image)
                                // The right-hand page's image is offset left by half of
                                // pageWidth100; the offset is written to image.D only after
                                // annotationService.n has run.
                                offsetX = 0.0f - pdf.e.pageWidth100 * 0.5f
                            } else {
                                if (!leftShown) {
                                    pdf.w0(pdf.j.u)
                                }
                                offsetX = 0.0f
                            }
                        } else {
                            offsetX = 0.0f
                        }
                        annotationService.n(image, true)
                        // The offset is only applied in double-page mode for images moved to the
                        // right-hand page.
                        if (pdf.e.multiplConfigurationService.g() && offsetX != 0.0f) {
                            image.D = offsetX
                            pdf.e.annotationService.l0(image, true)
                        }
                        return true
                    }
                }
                return false
            }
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
        val pdf = pdfView ?: return false
        return pdf.e.multiplConfigurationService.g()
    }

    private fun setDoubPageViewing(enabled: Boolean) {
        pdfView?.setDoublePageViewing(enabled)
    }

    private fun setDoublePageCoverExists(enabled: Boolean) {
        pdfView?.setDoublePageCoverExists(enabled)
    }

    fun setEditorActionEvent(event: TextViewEditorActionEvent) {
        // Only IME_ACTION_DONE is handled.
        if (event.actionId != EditorInfo.IME_ACTION_DONE) return
        when (event.view.id) {
            R.id.base_pdf_view_page -> {
                pageEdit?.let {
                    // Empty or non-numeric input throws and is ignored; focus and the keyboard are
                    // still cleared below.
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
                        // The field shows a percentage of baseZoom. Example: "150%" with baseZoom
                        // 0.8 requests zoom 1.2.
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
        val t: View? = findViewById(resId)
        if (t != null) setEventClick(t)
    }

    /**
     * Needs bind() to have set reactor and disposables; both are lateinit and throw before that.
     * throttleFirst drops repeat clicks inside the double-tap window.
     */
    fun setEventClick(t: View) {
        t.clicks().throttleFirst(LibConfiguration.DOUBLE_TAP_INTERVAL_THRESHOLD, TimeUnit.MILLISECONDS)
            .map {
                // The hashCode tag lets bind() pick out this view's clicks from the shared reactor
                // state.
                BaseEBookReactor.Action.ClickButton(hashCode(), t.id)
            }
            .subscribe(reactor.action)
            .also { disposables.add(it) }
    }

    fun redrawPdfView() {
        pdfView!!.k1()
    }

    private fun getScrapAnnotationBitmap() {
        if (pdfView == null || scrap == null) return

        val zoom = pdfView!!.zoom

        val rr: RectF = scrap!!.u(zoom)
        val path: Path = scrap!!.w(zoom)

        var scrapAnnotationBitmap = Bitmap.createBitmap(rr.width().toInt(), rr.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(scrapAnnotationBitmap)

        val rrr: RectF = pdfView!!.y0(rr)

        canvas.save()
        // The clip path is in the same space as rr, so it is clipped with rr's origin at the
        // bitmap origin; the translation is then undone before shifting by rrr for drawing.
        canvas.translate(-rr.left, -rr.top)
        canvas.clipPath(path)
        canvas.translate(rr.left, rr.top)

        canvas.translate(-rrr.left, -rrr.top)
        pdfView!!.j.f = true
        pdfView!!.e1.f(canvas, false)
        canvas.restore()

        // Scaling makes a new bitmap, so the unscaled capture is recycled right away and only the
        // scaled one reaches the reactor.
        if (zoomScale != 1.0f) {
            val bitmap = Bitmap.createScaledBitmap(
                scrapAnnotationBitmap,
                (scrapAnnotationBitmap.width * zoomScale).toInt(),
                (scrapAnnotationBitmap.height * zoomScale).toInt(), true)
            scrapAnnotationBitmap.recycle()
            scrapAnnotationBitmap = bitmap
        }
        reactor.action.accept(BaseEBookReactor.Action.SetScrapBitmap(scrapAnnotationBitmap))
    }

    private fun setStrokeType(info: AnnotFigureInfo){
        LibConfiguration.ANNOTATION_BORDERSTYLE = if(info.strokeType==3){1}else{2}
        LibConfiguration.ANNOTATION_LINEDASHPATTERN = info.lineDashPattern
    }

    fun applyFigureStyle(info: AnnotFigureInfo){
        LibConfiguration.ANNOTATION_BORDERWIDTH_FIGURE = info.strokeWidth.toDouble()
        setStrokeType(info)
        LibConfiguration.ANNOTATION_COLOR_FIGURE = info.getColorWithAlpah()
        // An innerColor of 0 means no fill; the previous inner colour is left as it was and only
        // the exists flag is cleared.
        if (info.innerColor != 0) {
            LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS = true
            LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER = info.getInnerColorWithAlpah()
        } else {
            LibConfiguration.ANNOTATION_COLOR_FIGURE_INNER_EXISTS = false
        }
    }
    fun applyPolygonStyle(info: AnnotFigureInfo){
        LibConfiguration.ANNOTATION_BORDERWIDTH_POLYGON = info.strokeWidth.toDouble()
        setStrokeType(info)

        LibConfiguration.ANNOTATION_COLOR_POLYGON = info.getColorWithAlpah()
        if (info.innerColor != 0) {
            LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER_EXISTS = true
            LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER = info.getInnerColorWithAlpah()
        } else {
            LibConfiguration.ANNOTATION_COLOR_POLYGON_INNER_EXISTS = false
        }
    }

    /**
     * Must run before setEventClick and before any callback that reaches reactor or pdfReactor;
     * pdfView must already be inflated.
     */
    fun bind(reactor: BaseEBookReactor, disposables: CompositeDisposable) {
        this.reactor = reactor
        this.disposables = disposables

        pdfReactor = BasePDFReactor()
        pdfReactor.parentReactor = reactor
        pdfReactor.urm.pdfView = pdfView!!

        val weakthis by WeakRef(this)

        disposables.add(
            reactor.state.map { it.clickedButton }
                .filter { it.first == this.hashCode() && it.second != 0 }
                .subscribe { clicked ->
                    val view = weakthis ?: return@subscribe
                    val pdf = view.pdfView ?: return@subscribe
                    when (clicked.second) {
                        R.id.base_pdf_view_prev -> pdf.gotoPage(pdf.page - 1)
                        R.id.base_pdf_view_next -> pdf.gotoPage(pdf.page + 1)
                        // Zero is clamped up to baseZoom - 0.5 by changeZoom.
                        R.id.base_pdf_view_zoom_min -> view.changeZoom(0f)
                        R.id.base_pdf_view_zoom_max -> view.changeZoom(LibConfiguration.ZOOM_MAX)
                    }
                }
        )

        if (isMainView) {
            setEventClick(R.id.base_pdf_view_cloud)

            val btnSinglePage = findViewById<RadioGroup>(R.id.base_pdf_view_group_page)
            disposables.add(btnSinglePage.checkedChanges()
                .subscribe { weakthis?.onPageGroupChanged(it) })

            val groupPalm = findViewById<RadioGroup>(R.id.base_pdf_view_group_palm)
            disposables.add(groupPalm.checkedChanges()
                .subscribe { weakthis?.palmRejection = it == R.id.base_pdf_view_palm_on })

            disposables.add(
                reactor.state.map { it.slectedToolbarId }
                    .distinctUntilChanged()
                    .filter { it >= 0 }
                    .subscribe { toolId ->
                        val view = weakthis ?: return@subscribe
                        // The previous tool is kept as pendingToolId so changeTool stops it before
                        // starting the new one; the order of these two assignments matters.
                        view.pendingToolId = view.toolbarId
                        view.toolbarId = toolId
                        view.changeTool()
                    }
            )

            disposables.add(
                reactor.state.map { listOfNotNull(it.toolbarInfo) }
                    .filter { it.isNotEmpty() }
                    .subscribe { weakthis?.toolbarInfo = it.first() }
            )

            disposables.add(
                reactor.state.map { it.memoListRefresh }
                    .distinctUntilChanged()
                    .subscribe {
                        val view = weakthis ?: return@subscribe
                        // The memo scan walks every page, so it runs off the UI thread.
                        thread { view.updateMemoList() }
                    }
            )

            disposables.add(
                reactor.state.map { it.searchRequest }
                    .filter { it.first == this.hashCode() }
                    .distinctUntilChanged()
                    .subscribe { weakthis?.c() }
            )
        }

        setEventClick(R.id.base_pdf_view_prev)
        setEventClick(R.id.base_pdf_view_next)
        setEventClick(R.id.base_pdf_view_zoom_min)
        setEventClick(R.id.base_pdf_view_zoom_max)

        disposables.add(
            reactor.state.map { it.movePage }
                .filter { it.first == this.hashCode() }
                .subscribe { weakthis?.pdfView?.gotoPage(it.second) }
        )

        disposables.add(
            reactor.state.map { it.pageCount }
                .distinctUntilChanged()
                .subscribe { weakthis?.totalPageText?.text = "/ $it" }
        )

        disposables.add(
            reactor.state.map { it.zoomRequest }
                .filter { it.first == this.hashCode() }
                .subscribe { weakthis?.changeZoom(it.second) }
        )

        disposables.add(
            reactor.state.map { it.undoRequest }
                .filter { it.first == this.hashCode() }
                .subscribe { weakthis?.requestUndoRedo(it.second) }
        )

        disposables.add(
            reactor.state.map { it.hidePdfView }
                .filter { it.first == this.hashCode() }
                .subscribe { weakthis?.setPdfViewHidden(it.second) }
        )

        disposables.add(
            reactor.state.map { it.isSaveRequested }
                .distinctUntilChanged()
                .subscribe {
                    val view = weakthis ?: return@subscribe
                    if (it) {
                        // Annotations are saved before files because saveAnnotation hands its data
                        // to ebookInfo, which saveFiles then writes.
                        view.saveAnnotation()
                        view.saveFiles()
                    }
                }
        )

        pageEdit?.let { edit ->
            edit.editorActionEvents().subscribe { weakthis?.setEditorActionEvent(it) }
        }
        zoomEdit?.let { edit ->
            edit.editorActionEvents().subscribe { weakthis?.setEditorActionEvent(it) }
        }
    }

    fun onPageGroupChanged(checkedId: Int) {
        when (checkedId) {
            R.id.base_pdf_view_double_page -> setDoubPageViewing(true)
            R.id.base_pdf_view_single_page -> setDoubPageViewing(false)
        }
        // Refreshes the page number, since switching modes can change which page is the left page.
        updatePage()
    }

    private fun requestUndoRedo(undo: Boolean) {
        // Every view sees its own undo requests, but only the active view acts on them.
        if (activeView == this) {
            val action = if (undo) BasePDFReactor.Action.Undo() else BasePDFReactor.Action.Redo()
            pdfReactor.action.accept(action)
        }
    }

    private fun updateZoomText() {
        post {
            val pdf = pdfView ?: return@post
            // baseZoom is captured from the first zoom read after opening (close() resets it to 0)
            // and becomes the 100% reference. Example: base 0.8, current 1.2 shows "150%".
            if (baseZoom == 0f) baseZoom = pdf.zoom
            zoomEdit?.setText("${(pdf.zoom / baseZoom * 100).toInt()}%")
        }
    }

    fun changeZoom(zoom: Float) {
        val pdf = pdfView ?: return
        // The floor is 0.5 below the base zoom; the ceiling is LibConfiguration.ZOOM_MAX. Example:
        // base 1.2 allows 0.7 to ZOOM_MAX.
        val min = baseZoom - 0.5f
        val max = LibConfiguration.ZOOM_MAX
        var target = zoom
        if (target < min) {
            target = min
        }
        pdf.w1(if (target > max) max else target)
        updateZoomText()
    }

    fun open(ebookInfo: EbookInfo, useKey: Boolean) {
        // A document that is open or still opening is closed first with finish = false, so urm
        // keeps its pdfView.
        if (pdfView?.let { it.S0() || isOpening } == true) {
            close(false)
        }

        this.ebookInfo = ebookInfo
        if (ebookInfo.cntntsType == EbookInfo.CntntsType.PLAN.nm) {
            plannerInfo = PlannerInfo.load(ebookInfo.cntntsNo)
        }

        val path = ebookInfo.pathPdf1()
        val key = if (useKey) ebookInfo.key()?.key else null
        // A missing file opens nothing, yet ebookInfo is replaced and ebookView is still updated
        // below.
        if (!path.isNullOrEmpty() && DataUtil.existsFile(path)) {
            val lastPageNo = ebookInfo.lastPageNo
            if (pdfView != null) {
                // Stays true until the open-complete callback F clears it.
                isOpening = true
                if (key.isNullOrEmpty()) {
                    pdfView!!.c1(path, null, null, lastPageNo, 1f, true, null)
                }
                else{
                    val opt = ExtraOpenOptions()
                    opt.autoDRMOpen = false
                    opt.forceCopy = true
                    opt.forceAddNotes = true
                    opt.encryptedDrmFileSavePath = path

                    pdfView!!.c1(path, key, key, lastPageNo, 1f, true, opt)
                }
            }
        }

        if (ebookInfo.cntntsType == EbookInfo.CntntsType.EBOOK.nm) {
            ebookView = this
        }
    }

    fun handleOpenFailure(err: PDFView.OpenFailError?) {
        err?.let {
            when(it) {
                PDFView.OpenFailError.ERR_DAMAGED,
                PDFView.OpenFailError.ERR_UNKNOWN -> {
                    BaseScreenFragment.instance?.let {
                        val screenReactor = (it as ReactorView<*>).reactor as BaseScreenReactor?
                        screenReactor?.action?.accept(BaseScreenReactor.Action.OpenFailed())
                    }
                }
                else -> {  }
            }
        }
        // A toast is shown for every failure, null included; only damaged or unknown files also
        // notify the screen reactor.
        k("$err")
    }

    fun close(finish: Boolean) {
        if (ebookInfo?.cntntsType == EbookInfo.CntntsType.NOTE.nm) {
            reactor.action.accept(BaseEBookReactor.Action.SetNoteVisible(false))
        }

        // Hands the active state back to the ebook view when this view was active.
        if (activeView == this) {
            if (ebookView != null) {
                if (activeView != ebookView) {
                    activeView = ebookView
                    if (activeView != null) {
                        reactor.action.accept(BaseEBookReactor.Action.SetUndoEnabled(ebookView!!.pdfReactor.urm.canUndo()))
                        reactor.action.accept(BaseEBookReactor.Action.SetRedoEnabled(ebookView!!.pdfReactor.urm.canRedo()))
                    }
                } else {
                    ebookView = null
                    activeView = null
                }
            } else {
                activeView = null
            }
        }

        val urm = pdfReactor.urm
        // The undo history is emptied in both branches; only finish also detaches the parent
        // reactor and pdfView from urm.
        if (finish) {
            pdfReactor.parentReactor = null
            val history = urm.history as UndoStack
            history.head = null
            history.tail = null
            history.size = 0
            urm.notifyChanged()
            urm.pdfView = null
        } else {
            val history = urm.history as UndoStack
            history.head = null
            history.tail = null
            history.size = 0
            urm.notifyChanged()
        }
        pdfReactor.records.clear()

        // isAgainTest(true) always returns false, so annotations are saved whenever ebookInfo is
        // set.
        if (ebookInfo != null && !isAgainTest(true)) {
            saveAnnotation()
        }
        // Saving comes before x0() and before isDirty is reset, because saveAnnotation returns at
        // once when isDirty is false.
        saveFiles()

        pdfView?.x0()
        baseZoom = 0f
        isDirty = false

        if (!bitmapCache.isEmpty()) {
            for ((_, bmp) in bitmapCache) {
                if (!bmp.isRecycled) { bmp.recycle() }
            }
            bitmapCache.clear()
        }
    }

    fun isAgainTest(skip: Boolean): Boolean {
        if (skip) return false
        // Throws if ebookInfo is null and skip is false.
        if (ebookInfo!!.cntntsType != EbookInfo.CntntsType.TEST.nm
            && ebookInfo!!.cntntsType != EbookInfo.CntntsType.TEXPL.nm) {
            return false
        }
        return ebookInfo!!.testCode == EbookInfo.TestCode.AGAIN.code
    }

    fun saveAnnotation() :Boolean {
        // Returns false only when nothing changed. It returns true even when pdfView or ebookInfo
        // is null or the export fails; isDirty then stays true, so the next call retries.
        if (!isDirty) return false
        if (pdfView != null && ebookInfo != null) {
            try {
                val sw = StringWriter()
                pdfView!!.G0(sw)
                val annotationString = sw.toString()
                // An empty export is not saved and leaves isDirty set.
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

    fun saveFiles() {
        // The planner is only saved when PlannerInfo.changed is set.
        if (plannerInfo != null && PlannerInfo.changed) {
            plannerInfo!!.save()
        }

        val info = ebookInfo ?: return
        info.saveFile()
    }

    fun activate() {
        // Undo/redo state is only republished when the active view actually changes.
        val state = activeView != this
        activeView = this

        if (state) {
            reactor.action.accept(BaseEBookReactor.Action.SetUndoEnabled(pdfReactor.urm.canUndo()))
            reactor.action.accept(BaseEBookReactor.Action.SetRedoEnabled(pdfReactor.urm.canRedo()))
        }
    }

    override fun c() {
        val searchService = pdfView!!.textSearchService
        val searchList = ArrayList<BaseEBookSideViewSearch.Item>()

        val totsearchElementCnt = if (searchService.f.isNullOrEmpty()) 0 else searchService.f.size
        if (totsearchElementCnt > 0) {
            val count = if (searchService.f.isNullOrEmpty()) 0 else searchService.f.size
            for (i in 0 until count) {
                val searched = searchService.f
                val results = if (searched != null && i >= 0 && i <= searched.size - 1)
                    searchService.b(searched[i] as Int) else null
                val strs: List<b7.b_2> = searchService.b(results!![0].a_5)
                for (str in strs) {
                    searchList.add(BaseEBookSideViewSearch.Item(str.a_5, str.d_3 ?: ""))
                }
            }
        }
        // The list is sent even when empty, which clears earlier results.
        reactor.action.accept(BaseEBookReactor.Action.UpdateSearchList(searchList))
    }

    fun clearInteraction() {
        pdfView!!.interactionService.n = null
    }

    override fun k(err: String?) {
        showToast(context, context.getString(R.string.base_ebook_pdf_message_open_fail, err))
    }

    fun setViewVisible(resId: Int, visible : Boolean) {
        val v: View = findViewById(resId)
        // INVISIBLE keeps the view's layout space.
        v.setVisibility(if (visible) View.VISIBLE else View.INVISIBLE)
    }

    fun showMemoDialog(memoType: Int, annotation: v6.o0_2?, callback: (String) -> Unit) {
        var dateText: String? = null
        val contents = annotation?.s
        val created: Date? = if (annotation?.o != null) udk.android.util.h_2.a(annotation.o) else null
        if (created != null) {
            val time = created.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
            if (time != null) {
                dateText = time.format(DateTimeFormatter.ofPattern("yy-MM-dd HH:mm"))
            }
        }
        MemoDialog(context, memoType, dateText, contents, callback).show()
    }

    fun startPen(toolId : Int) {
        val toolbar = toolbarInfo ?: return
        val info = toolbar.getInfo(toolId) as AnnotPenInfo
        val penType = info.penType
        val width = info.strokeWidth
        val color = info.getColorWithAlpah()

        // Pen type 0 keeps the default freehand subject; every other pen type tags its strokes
        // with freehandTag. The eraser's onlyHighlight mode filters on the same tag.
        LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM = if (penType == 0) null else freehandTag
        LibConfiguration.ANNOTATION_BORDERWIDTH_FREEHAND = width.toDouble()
        LibConfiguration.ANNOTATION_COLOR_FREEHAND = color
        LibConfiguration.PALM_REJECTION = palmRejection
        pdfView!!.q0(null, true)
    }

    //true : 작동함, false : 작동안함
    fun stopTool(toolId: Int) : Boolean{
        // A null pdfView does not stop the switch below.
        pdfView?.let {
            if (!it.S0()) return false
        }

        when (toolId) {
            0 -> {}
            R.id.base_toolbar_memo,
            R.id.base_toolbar_figure,
            R.id.base_toolbar_select,
            R.id.base_toolbar_text -> clearInteraction()
            R.id.base_toolbar_erase -> {
                pdfView!!.interactionService.n = null
            }
            R.id.base_toolbar_pen1,
            R.id.base_toolbar_pen2,
            R.id.base_toolbar_pen3,
            R.id.base_toolbar_pen4,
            R.id.base_toolbar_pen5 -> {
                val annotPath = pdfView!!.e.annotationService.N()
                val isPath = annotPath != null && annotPath.o1()
                val view = pdfView!!
                if (isPath) {
                    val current = view.e.annotationService.N()
                    if (current != null) {
                        view.p0(current, null)
                    }
                } else {
                    view.o0(view.e.annotationService.N())
                }
            }
            R.id.base_toolbar_scrap -> {
                // Scrap state belongs to the main view only; other views ignore the scrap tool.
                if (isMainView) {
                    pdfView?.apply {
                        if (scrap != null) {
                            scrap = null
                            val controller = P0
                            var current = controller.e
                            if (current == null) {
                                current = controller.f
                                controller.f = null
                            }
                            if (!LibConfiguration.SCRAP_MAINTAIN_HISTORY) controller.d(current)
                            controller.b.interactionService.n = null
                            reactor.action.accept(BaseEBookReactor.Action.SetScrapBitmap(null))
                        }
                        clearInteraction()
                    }
                }
            }
        }
        return true
    }

    fun startTool(toolId : Int) {
        pdfView?.let {
            if (!it.S0()) return
        }

        when (toolId) {
            0 -> {}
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
                                    view.V(f1(view, false, true))
                            }
                            1->{
                                applyPolygonStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_POLYGON || LibConfiguration.USE_ANNOTATION_CREATE_POLYGON_MARKX)
                                    view.V(k1_2(view,3))
                            }
                            2->{
                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_RECTANGLE)
                                    view.V(c1_2(view, false, true))
                            }
                            3->{
                                applyPolygonStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_POLYGON || LibConfiguration.USE_ANNOTATION_CREATE_POLYGON_MARKX)
                                    view.V(k1_2(view,5))

                            }
                            4->{
                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_LINE)
                                    view.V(h1_2(view, false, true))
                            }
                            5->{
                                // Arrow ends are global defaults: type 5 sets the end head only,
                                // type 6 the start only, type 7 both. Type 4 leaves them as the
                                // last arrow type set them.
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_START = "None"
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_END = "OpenArrow"

                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_LINE)
                                    view.V(j1_2(view, false, true))
                            }
                            6->{
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_START = "OpenArrow"
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_END = "None"

                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_LINE)
                                    view.V(j1_2(view, false, true))
                            }
                            7->{
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_START = "OpenArrow"
                                LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_END = "OpenArrow"

                                applyFigureStyle(it)
                                val view = pdfView!!
                                if(LibConfiguration.USE_ANNOTATION_CREATE_LINE)
                                    view.V(j1_2(view, false, true))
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
                    val color = textInfo.color
                    // textType 0 selects underline; any other value selects highlight.
                    if (textType == 0) {
                        LibConfiguration.ANNOTATION_COLOR_UNDERLINE = color
                        val view = pdfView!!
                        if(LibConfiguration.USE_ANNOTATION_CREATE_UNDERLINE) view.n1(g1_2(view))
                    } else {
                        LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT = color
                        val view = pdfView!!
                        if(LibConfiguration.USE_ANNOTATION_CREATE_HIGHLIGHT) view.n1(w0(view))
                    }
                }
            }
            R.id.base_toolbar_scrap -> {
                if (isMainView) {
                    val view = pdfView!!
                    val drawingType: DrawingScrap.DrawingType = DrawingScrap.DrawingType.RightAngled
                    val ts = ScrapListener(this)
                    if (LibConfiguration.USE_SCRAP) {
                        val controller = view.P0
                        // Unless scrap history is kept, the previous scrap is dropped and its list
                        // is emptied while holding the list's monitor.
                        if (!LibConfiguration.SCRAP_MAINTAIN_HISTORY) {
                            controller.e = null
                            controller.b.k1()
                            synchronized(controller.a_5) {
                                controller.a_5.clear()
                            }
                            controller.b.k1()
                        }
                        controller.g = drawingType
                        controller.h = ts
                        controller.b.interactionService.n = controller
                    }
                }
            }
            R.id.base_toolbar_memo -> {
                toolbarInfo?.let {
                    LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM = null
                    LibConfiguration.PALM_REJECTION = palmRejection

                    val info = it.getInfo(AnnotInfo.ToolType.MEMO.index) as AnnotMemoInfo
                    val memoType = info.memoType
                    val requestFactory = udk.android.reader.pdf.y_2()
                    requestFactory.a = memoType.toString()
                    // The same dimension is used for width and height, so memo icons are square.
                    requestFactory.b = context.resources.getDimension(R.dimen.base_pdf_view_memo_icon_size).toInt()
                    requestFactory.c = context.resources.getDimension(R.dimen.base_pdf_view_memo_icon_size).toInt()
                    startMemoAnnotation(memoType, requestFactory)
                }
            }
            R.id.base_toolbar_erase -> {
                toolbarInfo?.let {
                    val info = it.getInfo(AnnotInfo.ToolType.ERASER.index) as AnnotEraserInfo
                    val width = info.strokeWidth
                    val onlyHighlight = info.onlyHighlight
                    // With onlyHighlight set, the eraser is limited to freehandTag, which only
                    // strokes from pens with a non-zero penType carry.
                    val c = if(onlyHighlight) freehandTag else null
                    LibConfiguration.ANNOTATION_CLEAR_TOLERANCE = width.toDouble()
                    LibConfiguration.PALM_REJECTION = palmRejection
                    val view = pdfView!!
                    view.interactionService.n = s4_2(view, false, c)
                }
            }
        }
    }

    private fun startMemoAnnotation(memoType: Int, requestFactory: udk.android.reader.pdf.y_2) {
        pdfView!!.interactionService.n = MemoInteractionMode(this, memoType, requestFactory)
    }

    /**
     * Only has an effect when a planner was loaded, i.e. for PLAN content. Both the single
     * annotation and the annotation list of the event are marked.
     */
    fun markPlanner(event: d) {
        val planner = plannerInfo
        if (planner != null && pdfView != null) {
            val current = event.a as Annotation?
            if (current != null) {
                planner.setMark(current.a_5, true)
            }
            val currents = event.b as List<*>?
            if (currents != null && currents.size > 0) {
                for (a in event.b as List<Annotation>) {
                    plannerInfo!!.setMark(a.a_5, true)
                }
            }
        }
    }

    fun updateMemoListIfNeeded(event: d) {
        // Only the main view keeps the memo list; a refresh starts if any annotation in the event
        // is a v6.o0_2.
        if(!isMainView) return
        var update = false
        val current = event.a as Annotation?
        if (current != null && current is v6.o0_2) {
            update = true
        }

        if (!update) {
            val currents = event.b as List<*>?
            if (currents != null && currents.size > 0) {
                for (a in event.b as Iterable<Annotation>) {
                    if (a is v6.o0_2) {
                        update = true
                    }
                }
            }
        }
        if (update) thread { updateMemoList() }
    }

    // Collects the text (memo) annotations of every page for the memo side view.
    fun updateMemoList() {
        if (pdfView == null) return
        val memoList = ArrayList<BaseEBookSideViewMemo.Item>()
        val pageCount = pdfView!!.pageCount
        val annotationService = pdfView!!.annotationService
        val types = ArrayList<Class<*>>()
        types.add(v6.o0_2::class.java)
        for (page in 1..pageCount) {
            if (pdfView!!.e.isClosedOrReadyForClose()) {
                break
            }
            var added = false
            if (annotationService.P(page)) {
                annotationService.V(page, false)
            }
            val annotations = annotationService.M(page, null, types)
            if (annotations != null && !annotations.isEmpty()) {
                for (annotation in annotations as ArrayList<Annotation>) {
                    if ("Text" == annotation.O()) {
                        // This break only leaves the inner loop; the check at the top of the outer
                        // loop then ends the scan.
                        if (pdfView!!.e.isClosedOrReadyForClose()) {
                            break
                        }
                        if (!added) {
                            memoList.add(BaseEBookSideViewMemo.Item(page))
                            added = true
                        }
                        memoList.add(BaseEBookSideViewMemo.Item(page, annotation.n, annotation.r, annotation.s))
                    }
                }
            }
        }
        reactor.action.accept(BaseEBookReactor.Action.UpdateMemoList(memoList))
    }

    /**
     * With a cover: page 1 gives [1], 3 gives [2, 3], 4 gives [4, 5]. Without a cover: 3 and 4
     * both give [3, 4]. Single-page mode returns [page].
     */
    fun visiblePages(): Array<Int> {
        val page = pdfView?.page ?: 1
        val doublePage = pdfView.let { it != null && it.e.multiplConfigurationService.g() }
        if (doublePage) {
            val coverExists = pdfView.let { it != null && it.e.multiplConfigurationService.f() }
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
            if (pdfView!!.visibility != View.INVISIBLE) {
                pdfView!!.visibility = View.INVISIBLE
            }
        } else {
            // Acts only on an actual change; k1 is posted so it runs after the view becomes
            // visible.
            if (pdfView!!.visibility != View.VISIBLE) {
                pdfView!!.visibility = View.VISIBLE
                post { pdfView?.k1() }
            }
        }
    }

    fun changeTool() {
        // startTool only runs when stopTool reports the old tool was stopped; stopTool returns
        // false while pdfView.S0() is false.
        if (stopTool(pendingToolId)) {
            startTool(toolbarId)
        }
    }

    private fun openCompleteThreadProcess() {
        val isMain = isMainView
        thread {
            if (isMain) updateMemoList()
        }
    }

    override fun A() {
    }

    override fun B(exIcon: String): Bitmap? {
        // An empty icon name counts as key 0; Integer.parseInt throws on any other non-numeric
        // name. Names come from memoType.toString() in startTool, so memo types 0..2 map onto
        // memoIcons.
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
        // A copy is returned, so close() can recycle the cached originals without touching bitmaps
        // already handed out.
        return bitmap?.copy(Bitmap.Config.ARGB_8888, true)
    }

    override fun C() {
        activate()
        updateZoomText()
    }

    override fun D() {
    }

    override fun E() {
        activate()
    }

    /**
     * Called when opening completes: clears isOpening, and the main view publishes the page count
     * and reapplies the current tool on the next UI message.
     */
    override fun F(result: udk.android.reader.pdf.b0_2) {
        activate()
        updatePage()
        updateZoomText()
        pdfReactor.action.accept(BasePDFReactor.Action.PdfStateChanged(result.a))
        if (ebookInfo?.cntntsType == EbookInfo.CntntsType.NOTE.nm) {
            reactor.action.accept(BaseEBookReactor.Action.SetNoteVisible(true))
        }
        isOpening = false
        if (isMainView) {
            reactor.action.accept(BaseEBookReactor.Action.PdfOpened())
            reactor.action.accept(BaseEBookReactor.Action.SetPageCount(pdfView!!.pageCount))
            post { changeTool() }
        }
        post {
            // Views whose page-mode group is hidden (non-main views) are always put in double-page
            // mode.
            if (findViewById<RadioGroup>(R.id.base_pdf_view_group_page).visibility != View.VISIBLE) {
                setDoubPageViewing(true)
            }
        }
        openCompleteThreadProcess()
    }

    override fun G(event: d) {
    }

    override fun H() {
    }

    override fun I() {
        activate()
    }

    override fun J() {
        activate()
    }

    override fun K() {
        activate()
    }

    override fun L() {
        activate()
        // The current tool is stopped without being restarted.
        stopTool(toolbarId)
    }

    override fun M(event: d) {
    }

    override fun a() {
        activate()
    }

    override fun b() {
        activate()
    }

    override fun d(event: d) {
        activate()
    }

    override fun e(event: d) {
        activate()
        isDirty = true
        updateMemoListIfNeeded(event)
        markPlanner(event)

        // event.a must be an annotation here; a null value makes the cast throw.
        pdfReactor.action.accept(BasePDFReactor.Action.AnnotationAdded(event.a as Annotation))
    }

    override fun f(event: d) {
    }

    override fun g() {
        activate()
        isDirty = true
        startTool(toolbarId)
    }

    override fun h() {
    }

    override fun i(result: udk.android.reader.pdf.b0_2) {
    }

    override fun j() {
    }

    override fun l(event: d) {
        activate()
        isDirty = true
        updateMemoListIfNeeded(event)
        markPlanner(event)
    }

    override fun m(event: d) {
        activate()
        markPlanner(event)
        isDirty = true
    }

    override fun n() {
        activate()
    }

    override fun o() {
        activate()
    }

    override fun p(event: d, event1: MotionEvent) {
    }

    override fun q(result: udk.android.reader.pdf.b0_2) {
        activate()
        updatePage()

        pdfReactor.action.accept(BasePDFReactor.Action.PdfStateChanged(result.a))
    }

    override fun r() {
    }

    override fun s(event: d) {
        activate()
        isDirty = true
        updateMemoListIfNeeded(event)
        markPlanner(event)
        if (event.a as Annotation? != null) {
            pdfReactor.action.accept(BasePDFReactor.Action.AnnotationChanged(event.a as Annotation))
        }
    }

    override fun t(event: d, event1: MotionEvent) {
        activate()
    }

    override fun u() {
        updatePage()
    }

    override fun v() {
        activate()
    }

    override fun w() {
        activate()
    }

    override fun x(callback: ModifiedCallback) {
        activate()
        when (callback.b) {
            ModifiedCallback.ModifiedCallbackType.ANNOT_PATHS -> {
                val annot = callback.a
                // Only these two annotation kinds report path changes; a single path of e_2 is
                // wrapped in a list so both reach the reactor in the same shape.
                val paths: List<*>? = when (annot) {
                    is v6.u -> annot.m0_2
                    is udk.android.reader.pdf.annotation.e_2 -> {
                        val list = ArrayList<Any?>()
                        list.add(annot.n0)
                        list
                    }
                    else -> return
                }
                if (paths == null) return
                pdfReactor.action.accept(BasePDFReactor.Action.PathsModified(annot, paths, callback.c))
            }
            ModifiedCallback.ModifiedCallbackType.ANNOT_BOUNDS -> {
                val annot = callback.a
                // b_2 annotations take their bounds from l1(); all others use annot.b.
                val bounds: DoubleArray = if (annot is udk.android.reader.pdf.annotation.b_2) {
                    annot.l1()
                } else {
                    annot.b
                }
                pdfReactor.action.accept(BasePDFReactor.Action.BoundsModified(annot, bounds, callback.d))
            }
            else -> return
        }
    }

    override fun y() {
        activate()
    }

    override fun z() {
    }

    /**
     * In double-page mode the recorded page is always the left page of the spread, so the same
     * spread saves the same lastPageNo whichever side is current.
     */
    fun updatePage() {
        var currentPageNo = pdfView!!.page
        if (getDoublePageViewing()) {
            if (!pdfView!!.e.isLeftInDoublePageView(currentPageNo)) {
                currentPageNo = pdfView!!.e.getOtherPageInDoublePageView(currentPageNo)
            }
        }
        ebookInfo?.setLastPageNo(currentPageNo)
        this.post {
            pageEdit?.setText(currentPageNo.toString())
        }
        if (isMainView) reactor.action.accept(BaseEBookReactor.Action.SetPage(currentPageNo))
    }

    fun setEBookType(info: EbookInfo) {
        // A null or empty content type leaves controls and statics unchanged.
        if (!info.cntntsType.isNullOrEmpty()) {
            val isEbook = info.cntntsType == EbookInfo.CntntsType.EBOOK.nm
            if (isEbook) {
                setViewVisible(R.id.base_pdf_view_cloud, true)
                // The cloud button is shown only for EBOOK content and disabled for offline books.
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
            // Fling paging is a global static and is turned off only for PLAN content.
            LibConfiguration.NOSCROLL_MODE_PAGING_WITH_FLING = !isPlan
            setDoublePageCoverExists(isEbook || isNote)
        }
    }

    /**
     * Forwards visibility so the inner pdfView follows this container.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        pdfView?.setVisibility(visibility)
    }

    fun setVisible(visible: Boolean) {
        if (visible) {
            setVisibility(View.VISIBLE)
            // Visibility is only reported to the reactor for NOTE content.
            if (ebookInfo?.cntntsType != EbookInfo.CntntsType.NOTE.nm) return
            reactor.action.accept(BaseEBookReactor.Action.SetNoteVisible(true))
        } else {
            setVisibility(View.GONE)
            if (ebookInfo?.cntntsType != EbookInfo.CntntsType.NOTE.nm) return
            reactor.action.accept(BaseEBookReactor.Action.SetNoteVisible(false))
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The 10 ms delay lets layout apply the new size before k1 runs; it is skipped while S0()
        // is false.
        postDelayed({
            pdfView?.let { if (it.S0()) it.k1() }
        }, 10L)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Reacts only to this view's own visibility, not to changes in its ancestors.
        if (changedView == this && visibility == View.VISIBLE) {
            val pdf = pdfView
            if (pdf != null && pdf.S0()) {
                pdfView!!.k1()
            }
        }
    }
}

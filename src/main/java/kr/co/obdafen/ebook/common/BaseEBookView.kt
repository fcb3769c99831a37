package kr.co.obdafen.ebook.common

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.view.focusChanges
import com.jakewharton.rxbinding4.view.layoutChangeEvents
import com.jakewharton.rxbinding4.widget.editorActions
import io.reactivex.rxjava3.kotlin.addTo
import java.time.LocalDate
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.Link
import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.BookmarkInfo
import kr.co.obdafen.ebook.data.model.EbookInfo
import kr.co.obdafen.ebook.data.model.PlannerInfo
import kr.co.obdafen.ebook.data.model.ToolbarInfo
import kr.co.obdafen.ebook.reactorkit.ReactorView

/**
 * The reader: the main PDF view with its toolbar and tool popups, the left side panel (pages,
 * memos, bookmarks, search, outline) and the right sub panel, which shows one side view at a time
 * (explanation or note PDF, note list, OMR, audio, lecture or question web pages). Every part
 * shares one EbookViewReactor.
 */
class BaseEBookView : RelativeLayout, ReactorView<EbookViewReactor> {

    /** The side views of the sub panel; END means none is shown. */
    enum class SIDE_VIEW_INDEX(val value: Int) {
        SUBPDF(0), NOTE(1), OMR(2), FILE_LIST_VIEW(3), AUDIO(4), LECTURE(5), QESITM(6), END(7);

        companion object {
            fun fromValue(value: Int): SIDE_VIEW_INDEX = entries.firstOrNull { it.value == value } ?: END
        }
    }

    /** One side view of the sub panel: its view, its share of the width and its bar state. */
    class SideView(var view: View?, var weight: Number, var title: String = "", var subBackVisible: Boolean = false)

    companion object {
        /** The main view and the sub panel share this width; a side view's weight is its part. */
        const val WEIGHT_SCALE = 1000
        const val DEFAULT_WEIGHT = WEIGHT_SCALE / 2
        /** A side view keeps at least this part of the width, and leaves it to the main view. */
        const val MIN_WEIGHT = WEIGHT_SCALE / 5

        fun unwrapView(weakThis: WeakReferenceDelegate<BaseEBookView>): BaseEBookView? = weakThis.get()

        /** The layout work that has to wait until the view has its size. */
        fun runDeferred(view: BaseEBookView) {
            view.updateLayoutParams()
            view.updateToolbarPosition()
        }

        /** Shows the busy dialog of the cloud sync and hands it over through progress. */
        @Suppress("UNCHECKED_CAST")
        fun showProcessDialog(progress: Ref.ObjectRef<*>, view: BaseEBookView) {
            val dialog = CloudBusyDialog(view.context)
            (progress as Ref.ObjectRef<Any?>).element = dialog
            dialog.show()
        }
    }

    lateinit var mainPDFView: BasePDFView
    var subPDFView: BasePDFView? = null
    var noteMakeView: BaseNoteMakeView? = null
    var file: BaseFileView? = null
    var sideContainer: BaseEBookSideView? = null
    var toolbarView: BaseToolbarView? = null
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var cbBM: View
    lateinit var toggleHandler: View
    private lateinit var content: LinearLayout
    private lateinit var subContainer: LinearLayout
    private lateinit var subFrame: FrameLayout
    private lateinit var subBack: View
    private lateinit var codeValue: EditText

    val sideViews: MutableMap<SIDE_VIEW_INDEX, SideView> = HashMap()
    var selectedSideViewIndex = SIDE_VIEW_INDEX.END

    var ebookInfo: EbookInfo? = null
    var bookmarkInfo: BookmarkInfo? = null

    constructor(context: Context) : super(context) { initView() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { initView() }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) { initView() }

    private fun initView() {
        inflate(context, R.layout.base_ebook_view, this)
        mainPDFView = findViewById(R.id.base_ebook_view_pdfview_main)
        subPDFView = findViewById(R.id.base_ebook_view_pdfview_sub)
        noteMakeView = findViewById(R.id.base_note_make_view)
        sideContainer = findViewById(R.id.base_ebook_view_side_container)
        toolbarView = findViewById(R.id.base_ebook_view_toolbar)
        tvTitle = findViewById(R.id.base_ebook_view_title)
        tvSubTitle = findViewById(R.id.base_ebook_view_sub_title)
        cbBM = findViewById(R.id.base_ebook_view_check_bookmark)
        toggleHandler = findViewById(R.id.base_ebook_view_toggle_handler)
        content = findViewById(R.id.base_ebook_view_content)
        subContainer = findViewById(R.id.base_ebook_view_sub_container)
        subFrame = findViewById(R.id.base_ebook_view_sub_frame)
        subBack = findViewById(R.id.base_ebook_view_sub_back)
        codeValue = findViewById(R.id.base_ebook_view_code_value)
        createReactor(EbookViewReactor())
    }

    override fun bind(reactor: EbookViewReactor) {
        val weakthis = WeakReferenceDelegate(this)
        val weakview = WeakReferenceDelegate<BaseEBookView?>(this)

        // The children share this reactor and this view's disposables.
        mainPDFView.bind(reactor, disposables)
        subPDFView?.bind(reactor, disposables)
        toolbarView?.bind(reactor, disposables)
        // The tool popups are siblings of the toolbar; pen popups 1 to 5 edit pens 0 to 4.
        intArrayOf(R.id.toolbar_popup_view_pen1, R.id.toolbar_popup_view_pen2, R.id.toolbar_popup_view_pen3,
            R.id.toolbar_popup_view_pen4, R.id.toolbar_popup_view_pen5).forEachIndexed { index, id ->
            findViewById<BaseToolbarPopupViewPen>(id)?.let { pen ->
                pen.penIndex = index
                pen.bind(reactor, disposables)
            }
        }
        findViewById<BaseToolbarPopupViewEraser>(R.id.base_toolbar_popup_view_eraser)?.bind(reactor, disposables)
        findViewById<BaseToolbarPopupViewMemo>(R.id.base_toolbar_popup_view_memo)?.bind(reactor)
        findViewById<BaseToolbarPopupViewText>(R.id.base_toolbar_popup_view_text)?.let {
            it.reactor = reactor
            it.bind(disposables)
        }
        findViewById<BaseToolbarPopupViewFigure>(R.id.base_toolbar_popup_view_figure)?.let {
            it.reactor = reactor
            it.bind(disposables)
        }
        sideContainer?.let { side ->
            side.findViewById<BaseEBookSideViewPage>(R.id.base_ebook_side_view_page)?.bind(reactor, disposables)
            side.findViewById<BaseEBookSideViewMemo>(R.id.base_ebook_side_view_memo)?.bind(reactor, disposables)
            side.findViewById<BaseEBookSideViewBoomark>(R.id.base_ebook_side_view_bookmark)?.bind(reactor, disposables)
            side.findViewById<BaseEBookSideViewSearch>(R.id.base_ebook_side_view_search)?.bind(reactor, disposables)
            side.findViewById<BaseEBookSideViewOutline>(R.id.base_ebook_side_view_outline)?.bind(reactor)
        }

        // Clicks of this view's buttons, and the cloud button of the PDF view, end in onEventClick.
        intArrayOf(
            R.id.base_ebook_view_left_btn_page, R.id.base_ebook_view_left_btn_memo,
            R.id.base_ebook_view_left_btn_outline, R.id.base_ebook_view_pdf_search,
            R.id.base_ebook_view_btn_search, R.id.base_ebook_view_btn_calender,
            R.id.base_ebook_view_btn_note, R.id.base_ebook_view_btn_answer,
            R.id.base_ebook_view_btn_listen, R.id.base_ebook_view_btn_lecture,
            R.id.base_ebook_view_swap, R.id.base_ebook_view_sub_back, R.id.base_ebook_view_sub_close
        ).forEach { id ->
            val btn = findViewById<View>(id)
            btn.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                .map(EventClickMapper(this, btn))
                .subscribe(reactor.action)
                .addTo(disposables)
        }
        reactor.state.map(BaseEBookViewBind1)
            .filter(BaseEBookViewBind2(this))
            .subscribe(EventClickHandler(weakthis))
            .addTo(disposables)

        cbBM.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(BookmarkToggleHandler(weakthis))
            .addTo(disposables)
        toggleHandler.clicks()
            .subscribe(ToggleSideViewHandler(weakthis))
            .addTo(disposables)
        toggleHandler.setOnTouchListener(HandlerDragListener(this))

        // 서브 타이틀
        reactor.state.map { BaseEBookViewBind10(it) ?: "" }
            .distinctUntilChanged()
            .subscribe(BaseEBookViewBind11(weakview))
            .addTo(disposables)

        // 서브 문서 (해설지)
        reactor.state.map { BaseEBookViewBind12(it) ?: EbookInfo() }
            .filter(BaseEBookViewBind13)
            .subscribe(BaseEBookViewBind14(weakview))
            .addTo(disposables)

        // 책갈피
        reactor.state.map(BaseEBookViewBind15)
            .filter(BaseEBookViewBind16)
            .subscribe(BaseEBookViewBind17(weakview))
            .addTo(disposables)

        reactor.state.map { it.page }
            .distinctUntilChanged()
            .subscribe(PageChangeHandler(weakthis))
            .addTo(disposables)

        reactor.state.map { it.pdfOpened }
            .distinctUntilChanged()
            .subscribe(PdfOpenedHandler(weakthis))
            .addTo(disposables)

        // The reader closes itself when asked to (the screen's back handling); the tool settings
        // edited in the popups are written first.
        reactor.state.map { it.closeRequested }
            .distinctUntilChanged()
            .filter { it }
            .subscribe {
                reactor.action.accept(EbookViewReactor.EbookViewAction.SaveToolbarInfoAction())
                weakthis.get()?.let { CloseViewAction(it, null).invoke() }
            }
            .addTo(disposables)

        // Any layout change moves the toolbar back inside the reader.
        layoutChangeEvents()
            .subscribe(BaseEBookViewBind18(weakview))
            .addTo(disposables)

        // 문항 코드 검색
        codeValue.focusChanges()
            .subscribe(BaseEBookViewBind19(this))
            .addTo(disposables)
        codeValue.editorActions { it == EditorInfo.IME_ACTION_SEARCH }
            .map { editor.Event(it) }
            .subscribe(BaseEBookViewBind20(weakview))
            .addTo(disposables)

        // The saved tool settings go to the toolbar, its popups and the PDF views.
        reactor.action.accept(EbookViewReactor.EbookViewAction.UpdateToolbarInfoAction(0, ToolbarInfo.load() ?: ToolbarInfo()))
    }

    /** Opens the book in the main view and sets the bars and side views up for its content type. */
    fun loadEbook(info: EbookInfo) {
        ebookInfo = info
        // The bookmarks arrive through the reactor, which takes them only while none are set. The
        // state is read by views, so the action goes out on the UI thread.
        post {
            bookmarkInfo = null
            reactor.action.accept(EbookViewReactor.EbookViewAction.UpdateBookmarkInfoAction(BookmarkInfo.create(info) ?: BookmarkInfo()))
        }
        val title = Ref.ObjectRef<String>()
        title.element = if (info.cntntsType == EbookInfo.CntntsType.PLAN.nm) getPlannerTitle(info.lastPageNo) else info.cntntsNm
        post(ActionRunnable(2, this, info))
        post(ViewActionRunnable3(1, this, title))
        post(ViewActionRunnable2(this, 0))
    }

    /** Opens a second document (explanation, answer sheet or note) in the sub PDF view. */
    fun loadSubPDF(info: EbookInfo) {
        val view = subPDFView ?: return
        view.visibility = View.VISIBLE
        view.setEBookType(info)
        view.open(info, true)
        // The sub panel is titled with the document opened in it, while its side view shows.
        if (sideViews[selectedSideViewIndex]?.view === view) {
            reactor.action.accept(EbookViewReactor.EbookViewAction.SubTitleAction(info.cntntsNm))
        }
    }

    fun openSubPdf(info: EbookInfo) {
        OpenSubPdfAction.openSubPdf(this, info)
    }

    /** force shows the side view; otherwise a second call for the shown side view hides it. */
    fun toggleSubContainer(force: Boolean, index: SIDE_VIEW_INDEX) {
        showSideView(!force, index)
    }

    /** Hides the sub panel when it is shown, or shows the side view that was shown last. */
    fun toggleSideView() {
        if (subContainer.visibility == View.VISIBLE) {
            showSideView(true, selectedSideViewIndex)
        } else if (selectedSideViewIndex != SIDE_VIEW_INDEX.END) {
            showSideView(false, selectedSideViewIndex)
        }
    }

    /**
     * Shows the side view of index in the sub panel. With toggle, the side view that is already
     * shown is hidden instead.
     */
    fun showSideView(toggle: Boolean, index: SIDE_VIEW_INDEX) {
        if (index == SIDE_VIEW_INDEX.END) return
        val side = when (index) {
            SIDE_VIEW_INDEX.SUBPDF, SIDE_VIEW_INDEX.NOTE -> getOrCreateSideView(index, subPDFView!!, storedWeight(index), false)
            else -> sideViews[index] ?: return
        }
        if (toggle && selectedSideViewIndex == index && subContainer.visibility == View.VISIBLE) {
            subContainer.visibility = View.GONE
            toggleHandler.visibility = View.GONE
            updateLayoutParams()
            return
        }
        selectedSideViewIndex = index
        for ((i, s) in sideViews) {
            // SUBPDF and NOTE share the sub PDF view.
            if (s.view !== side.view) s.view?.visibility = if (i == index) View.VISIBLE else View.GONE
        }
        side.view?.visibility = View.VISIBLE
        tvSubTitle.text = if (side.view === subPDFView) subPDFView?.ebookInfo?.cntntsNm ?: "" else side.title
        setSubBackBtnVisible(side.subBackVisible)
        subContainer.visibility = View.VISIBLE
        toggleHandler.visibility = View.VISIBLE
        updateLayoutParams()
    }

    /** Loads url into the web view of index, making it when there is none. */
    fun loadSideView(index: SIDE_VIEW_INDEX, url: String) {
        val webView = getOrCreateSideView(index, null, storedWeight(index), false).view as BaseWebView
        webView.attech(url, true)
        // attech shows the web view; only the selected side view may stay shown.
        if (selectedSideViewIndex != index) webView.visibility = View.GONE
    }

    /** Like loadSideView, but a web view that shows url already is left as it is. */
    fun loadUrl2(index: SIDE_VIEW_INDEX, url: String) {
        val webView = getOrCreateSideView(index, null, storedWeight(index), false).view as BaseWebView
        if (webView.url != url) webView.attech(url, true)
        if (selectedSideViewIndex != index) webView.visibility = View.GONE
    }

    /** Takes the stored side view sizes of the book and hides the sub panel. */
    fun initSideViews() {
        for ((index, side) in sideViews) {
            side.weight = storedWeight(index)
            side.view?.visibility = View.GONE
        }
        selectedSideViewIndex = SIDE_VIEW_INDEX.END
        subContainer.visibility = View.GONE
        toggleHandler.visibility = View.GONE
        updateLayoutParams()
    }

    /**
     * The side view of index; a new one gets view (a web view when null) in the sub panel, so a
     * side view's web view has the index as id, which its page's screen messages carry.
     */
    fun getOrCreateSideView(index: SIDE_VIEW_INDEX, view: View?, weight: Number, subBackVisible: Boolean): SideView {
        sideViews[index]?.let { side ->
            if (side.view == null && view != null) side.view = view.also { attachSideView(it) }
            return side
        }
        val v = view ?: addWebView(index)
        attachSideView(v)
        return SideView(v, weight, "", subBackVisible).also { sideViews[index] = it }
    }

    private fun attachSideView(view: View) {
        if (view.parent == null) {
            view.visibility = View.GONE
            subFrame.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    private fun addWebView(index: SIDE_VIEW_INDEX): BaseWebView {
        val webView = BaseWebView(context)
        webView.id = index.value
        val weakthis = WeakReferenceDelegate<BaseEBookView?>(this)
        webView.titleSubject.subject.filter { BaseEBookViewAddWebView1(it) }
            .subscribe(BaseEBookViewAddWebView2(index, weakthis))
            .addTo(disposables)
        webView.scheme.subject.filter(BaseEBookViewAddWebView3)
            .subscribe(BaseEBookViewAddWebView4(weakthis))
            .addTo(disposables)
        webView.javascript.subject.filter(BaseEBookViewAddWebView5)
            .subscribe(BaseEBookViewAddWebView6(weakthis))
            .addTo(disposables)
        return webView
    }

    /** The note list: item 0 makes a new note, the others open that note in the sub PDF view. */
    fun addFileView(): View {
        val fileView = BaseFileView(context, null)
        fileView.setEditBtnsMode(BaseFileView.FILE_MODE.NOTE)
        val weakthis = WeakReferenceDelegate<BaseEBookView?>(this)
        fileView.reactor.state.map { BaseEBookViewAddFileView1(it) ?: -1 }
            .filter(BaseEBookViewAddFileView2)
            .subscribe(BaseEBookViewAddFileView3(weakthis))
            .addTo(disposables)
        noteMakeView?.let { makeView ->
            makeView.added.subject.filter(BaseEBookViewAddFileView4)
                .subscribe(BaseEBookViewAddFileView5(weakthis))
                .addTo(disposables)
        }
        return fileView
    }

    fun setViewVisibleById(id: Int, visible: Boolean) {
        findViewById<View>(id)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSubBackBtnVisible(visible: Boolean) {
        subBack.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Checks the bookmark button when one of the shown pages has a bookmark. */
    fun updateBookmarkCheck() {
        val check = Ref.BooleanRef()
        val pages = mainPDFView.getVisiblePages()
        check.element = bookmarkInfo?.bookMarks?.any { b -> pages.any { it == b.pageNo } } ?: false
        post(ActionRunnable(1, this, check))
    }

    fun saveBookmark() {
        saveBookmarkChanges()
    }

    /** Writes the bookmarks when they differ from the stored ones; true when written. */
    fun saveBookmarkChanges(): Boolean {
        val info = ebookInfo ?: return false
        val bookmarks = bookmarkInfo ?: return false
        if (bookmarks.isEquals(BookmarkInfo.create(info) ?: BookmarkInfo())) return false
        return bookmarks.save(info)
    }

    /** Keeps the toolbar inside the reader and its open popup next to it. */
    fun updateToolbarPosition() {
        val toolbar = toolbarView ?: return
        if (width == 0 || height == 0) return
        toolbar.x = toolbar.x.coerceIn(0f, (width - toolbar.width).coerceAtLeast(0).toFloat())
        toolbar.y = toolbar.y.coerceIn(0f, (height - toolbar.height).coerceAtLeast(0).toFloat())
        if (toolbar.currentPopupViewIndex != 0) toolbar.updateTailPosition()
    }

    /** Shares the width between the main view and the shown side view by its weight. */
    fun updateLayoutParams() {
        val side = sideViews[selectedSideViewIndex]
        val subWeight = if (subContainer.visibility == View.VISIBLE && side != null) side.weight.toFloat() else 0f
        (mainPDFView.layoutParams as LinearLayout.LayoutParams).weight = WEIGHT_SCALE - subWeight
        (subContainer.layoutParams as LinearLayout.LayoutParams).weight = subWeight
        content.requestLayout()
    }

    /** The heights of the reader and of the main view. */
    fun getMainScreenHeights(): IntArray = intArrayOf(height, mainPDFView.height)

    /** Opens the question of the typed code in the question side view. */
    fun searchQesitm() {
        val code = codeValue.text.toString().trim()
        val info = ebookInfo ?: return
        val user = Mcm.userInfo ?: return
        if (code.isEmpty()) return
        loadSideView(SIDE_VIEW_INDEX.QESITM, Link.QESITM.linkUrlQesitm(user, info, code))
        showSideView(false, SIDE_VIEW_INDEX.QESITM)
        codeValue.clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
            ?.hideSoftInputFromWindow(codeValue.windowToken, 0)
    }

    /** The planner's title for a page: the day the page belongs to. */
    fun getPlannerTitle(page: Int): String {
        val info = ebookInfo ?: return ""
        val planner = PlannerInfo.load(info.cntntsNo) ?: return info.cntntsNm
        if (page < 1) return info.cntntsNm
        val date = planner.localDate(page)
        return "${date.year}년 ${date.monthValue}월 ${date.dayOfMonth}일"
    }

    fun onEventClick(id: Int) {
        when (id) {
            R.id.base_pdf_view_cloud -> thread { EBookSyncRunnable(this, 0).run() }
            R.id.base_ebook_view_left_btn_page -> showLeftSide(0)
            R.id.base_ebook_view_left_btn_memo -> showLeftSide(1)
            R.id.base_ebook_view_pdf_search -> showLeftSide(3)
            R.id.base_ebook_view_left_btn_outline -> showLeftSide(4)
            R.id.base_ebook_view_btn_search -> searchQesitm()
            R.id.base_ebook_view_btn_calender -> {
                val date = Mcm.lastPlannerDate ?: LocalDate.now()
                DatePickerDialog(context, PlannerDateListener(this), date.year, date.monthValue - 1, date.dayOfMonth).show()
            }
            R.id.base_ebook_view_btn_note -> showSideView(true, SIDE_VIEW_INDEX.FILE_LIST_VIEW)
            R.id.base_ebook_view_btn_answer -> ebookInfo?.let { info ->
                // The explanation of this book goes the way of every sub document.
                reactor.action.accept(EbookViewReactor.EbookViewAction.SubEbookInfoAction(info.loadPdf2Info() ?: info.copyPdf2Info()))
            }
            R.id.base_ebook_view_btn_listen -> showSideView(true, SIDE_VIEW_INDEX.AUDIO)
            R.id.base_ebook_view_btn_lecture -> showSideView(true, SIDE_VIEW_INDEX.LECTURE)
            R.id.base_ebook_view_swap -> {
                // The main view and the sub panel trade places; the handle stays between them.
                val subAfter = content.indexOfChild(subContainer) > content.indexOfChild(mainPDFView)
                content.removeView(subContainer)
                content.removeView(toggleHandler)
                if (subAfter) {
                    content.addView(subContainer, content.indexOfChild(mainPDFView))
                    content.addView(toggleHandler, content.indexOfChild(mainPDFView))
                } else {
                    content.addView(toggleHandler, content.indexOfChild(mainPDFView) + 1)
                    content.addView(subContainer, content.indexOfChild(mainPDFView) + 2)
                }
            }
            R.id.base_ebook_view_sub_back -> (sideViews[selectedSideViewIndex]?.view as? BaseWebView)?.let {
                if (it.canGoBack()) it.goBack()
            }
            R.id.base_ebook_view_sub_close -> showSideView(true, selectedSideViewIndex)
        }
    }

    /** Shows tab index of the left panel, or hides the panel when that tab is shown already. */
    private fun showLeftSide(index: Int) {
        val side = sideContainer ?: return
        if (side.visibility == View.VISIBLE && side.getCurrentItem() == index) {
            side.visibility = View.GONE
        } else {
            side.setCurrentItem(index)
            side.visibility = View.VISIBLE
        }
    }

    fun refresh() {
        mainPDFView.redrawPdfView()
        subPDFView?.redrawPdfView()
        updateBookmarkCheck()
    }

    /** Writes the notes, bookmarks and book data; runs off the UI thread. */
    fun saveReadingState() {
        val info = ebookInfo ?: return
        mainPDFView.saveAnnotation()
        mainPDFView.saveFiles()
        subPDFView?.let {
            if (it.ebookInfo != null) {
                it.saveAnnotation()
                it.saveFiles()
            }
        }
        saveBookmark()
        info.saveFile()
        info.saveData()
    }

    /** Opens the book again after its notes were reset, and closes the sub document. */
    fun resetPdfViews() {
        val info = ebookInfo ?: return
        subPDFView?.let {
            if (it.ebookInfo != null) it.close(false)
        }
        if (selectedSideViewIndex == SIDE_VIEW_INDEX.SUBPDF || selectedSideViewIndex == SIDE_VIEW_INDEX.NOTE) {
            showSideView(true, selectedSideViewIndex)
        }
        mainPDFView.close(false)
        post(ActionRunnable(2, this, info))
    }

    private fun storedWeight(index: SIDE_VIEW_INDEX): Number {
        val info = ebookInfo ?: return DEFAULT_WEIGHT
        val ratio = when (index) {
            SIDE_VIEW_INDEX.SUBPDF -> info.explnaView
            SIDE_VIEW_INDEX.NOTE -> info.noteView
            SIDE_VIEW_INDEX.OMR -> info.omrView
            SIDE_VIEW_INDEX.FILE_LIST_VIEW -> info.noteListView
            SIDE_VIEW_INDEX.AUDIO -> info.audioView
            SIDE_VIEW_INDEX.LECTURE -> info.lctreView
            SIDE_VIEW_INDEX.QESITM -> info.qesitmView
            SIDE_VIEW_INDEX.END -> return DEFAULT_WEIGHT
        }
        return (ratio * WEIGHT_SCALE).toInt()
    }

    /** Dragging the handle between the main view and the sub panel resizes the side view. */
    private class HandlerDragListener(view: BaseEBookView) : View.OnTouchListener {
        private val weakthis = WeakReferenceDelegate(view)
        private var dragged = false

        /** A drag resizes; a tap is left to the handle's click, which toggles the panel. */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val view = weakthis.get() ?: return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> { dragged = false; return false }
                MotionEvent.ACTION_UP -> { if (dragged) v.isPressed = false; return dragged }
                MotionEvent.ACTION_MOVE -> dragged = true
                else -> return false
            }
            val side = view.sideViews[view.selectedSideViewIndex] ?: return false
            val width = view.content.width
            if (width == 0) return false
            val x = event.rawX - IntArray(2).also { view.content.getLocationOnScreen(it) }[0]
            val subOnRight = view.content.indexOfChild(view.subContainer) > view.content.indexOfChild(view.mainPDFView)
            val part = (if (subOnRight) width - x else x) / width * WEIGHT_SCALE
            side.weight = part.toInt().coerceIn(MIN_WEIGHT, WEIGHT_SCALE - MIN_WEIGHT)
            view.updateLayoutParams()
            return true
        }
    }
}

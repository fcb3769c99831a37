/*
 * Builds a floating drawing toolbar whose buttons pick tools, undo and redo, and rotate it between
 * a wide horizontal form and an upright vertical form. Each tool with a popup shows that popup in
 * the parent layout. bind turns every button click into a throttled action that carries this
 * view's hashCode and sends it to the reactor. The BaseToolbarViewBind subscriptions then route
 * state changes back into handleClick, showPopup and the button states. Popups and their pointing
 * tail are sibling views found through the parent, cached in popupViews and popupTailView, and
 * placed by updateTailPosition next to the button held in currentPopupViewIndex. bind must run
 * before any click or state is handled.
 */
package kr.co.obdafen.ebook.common

import com.jakewharton.rxbinding4.view.clicks
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.ToolbarInfo

class BaseToolbarView : RelativeLayout {

    /**
     * Side of the toolbar on which a popup opens; getDirction picks it and updateTailPosition maps
     * it to a tail drawable.
     */
    enum class DIRECTION {LEFT, TOP, RIGHT, BOTTOM}

    /**
     * The button row. Its orientation decides both the toolbar's form and whether popups open
     * above/below it or beside it. BaseToolbarViewBind17 reads the same view as a RadioGroup.
     */
    lateinit var container: LinearLayout
    /**
     * Set only in bind; touching reactor or disposables before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var reactor: EbookViewReactor
    lateinit var disposables: CompositeDisposable
    /**
     * Tail view in the parent, looked up lazily by showPopup; its tag remembers the last drawable
     * set by setTailDrawable.
     */
    var popupTailView: ImageView? = null
    /**
     * Last pen setup stored by BaseToolbarViewBind12; null until the first update arrives.
     */
    var toolbarInfo: ToolbarInfo? = null
    /**
     * Holds the view id of the tool whose popup was last requested, not a position; 0 means none
     * and makes updateTailPosition return at once.
     */
    var currentPopupViewIndex = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * Runs in each constructor before the properties declared below are initialized, so initView
     * only inflates and finds the container and defers the rest with post.
     */
    init {
        initView()
    }

    /**
     * Maps each tool button that has a popup to that popup's id in the parent. Select, scrap,
     * undo, redo and rotate are absent, and getPopupView must not be given them.
     */
    val popupLayoutIds = hashMapOf (
        R.id.base_toolbar_pen1 to R.id.toolbar_popup_view_pen1,
        R.id.base_toolbar_pen2 to R.id.toolbar_popup_view_pen2,
        R.id.base_toolbar_pen3 to R.id.toolbar_popup_view_pen3,
        R.id.base_toolbar_pen4 to R.id.toolbar_popup_view_pen4,
        R.id.base_toolbar_pen5 to R.id.toolbar_popup_view_pen5,
        R.id.base_toolbar_erase to R.id.base_toolbar_popup_view_eraser,
        R.id.base_toolbar_figure to R.id.base_toolbar_popup_view_figure,
        R.id.base_toolbar_text to R.id.base_toolbar_popup_view_text,
        R.id.base_toolbar_memo to R.id.base_toolbar_popup_view_memo
    )

    /**
     * Popups already fetched by getPopupView. showPopup only walks this map, so a popup can open
     * only after getPopupView has looked it up once.
     */
    var popupViews: HashMap<Int, View> = HashMap()

    /**
     * Searches the parent on first use and caches the result. Needs a ViewGroup parent and an id
     * present in popupLayoutIds; otherwise the cast or !! throws.
     */
    fun getPopupView(id: Int): View {
        return if (popupViews.containsKey(id)) {
            popupViews[id]!!
        } else {
            (parent as ViewGroup).findViewById<View>(popupLayoutIds[id]!!).also {
                popupViews[id] = it
            }
        }
    }

    /**
     * Reloads the image only when the requested drawable differs from the one remembered in the
     * tag, so repeated positioning on the same side skips it.
     */
    private fun setTailDrawable(id: Int) {
        popupTailView?.apply {
            if (tag != id) {
                setImageResource(id)
                tag = id
            }
        }
    }

    /**
     * Restyles the toolbar for the wide form (true) or upright form (false) from the _land or
     * _port dimensions. It does not change container.orientation, so callers set that first.
     */
    private fun setViewOrientation(isWide: Boolean) {
        val pen3 = findViewById<RadioButton>(R.id.base_toolbar_pen3)
        val pen5 = findViewById<RadioButton>(R.id.base_toolbar_pen5)

        gravity = Gravity.CENTER_HORIZONTAL

        if (isWide) {
            val padding = context.resources.getDimension(R.dimen.base_toolbar_view_padding).toInt()
            setPadding(0, padding, padding, 0)
            pen3.visibility = VISIBLE
            pen5.visibility = VISIBLE
        } else {
            setPadding(0, 0, 0, 0)
            // The upright form drops pens 3 and 5.
            pen3.visibility = View.GONE
            pen5.visibility = View.GONE
            // A hidden pen can't stay active, so the selection moves to the select tool through
            // the reactor; this branch needs bind to have run.
            if (pen3.isChecked || pen5.isChecked) {
                reactor.action.accept(EbookViewReactor.EbookViewAction
                    .SelectedToolbarIdAction(R.id.base_toolbar_select))
            }
        }

        // 구분선 1
        findViewById<View>(R.id.base_toolbar_line1).apply {
            // isSelected is true in the upright form for the dividers, the handler and the rotate
            // button.
            isSelected = !isWide
            val w = resources.getDimensionPixelSize(
                if (isWide) R.dimen.base_toolbar_view_line_width_land
                else R.dimen.base_toolbar_view_line_width_port)
            val h = resources.getDimensionPixelSize(
                if (isWide) R.dimen.base_toolbar_view_line_height_land
                else R.dimen.base_toolbar_view_line_height_port)
            setLayoutSize(this, w, h)
        }

        // 구분선 2
        findViewById<View>(R.id.base_toolbar_line2).apply {
            isSelected = !isWide
            val w = resources.getDimensionPixelSize(
                if (isWide) R.dimen.base_toolbar_view_line_width_land
                else R.dimen.base_toolbar_view_line_width_port)
            val h = resources.getDimensionPixelSize(
                if (isWide) R.dimen.base_toolbar_view_line_height_land
                else R.dimen.base_toolbar_view_line_height_port)
            setLayoutSize(this, w, h)
        }

        // 핸들러
        findViewById<View>(R.id.base_toolbar_handler).apply {
            isSelected = !isWide
            val w = resources.getDimensionPixelSize(
                if (isWide) R.dimen.base_toolbar_view_handler_width_land
                else R.dimen.base_toolbar_view_handler_width_port)
            val h = resources.getDimensionPixelSize(
                if (isWide) R.dimen.base_toolbar_view_handler_height_land
                else R.dimen.base_toolbar_view_handler_height_port)
            setLayoutSize(this, w, h)
        }

        findViewById<Button>(R.id.base_toolbar_rotate).apply {
            isSelected = !isWide
        }

        // 배경
        setBackgroundResource(if (isWide) R.drawable.img_toolbar_bg_horiz
            else R.drawable.img_toolbar_bg_vert)

        // 전체 레이아웃
        setLayoutSize(this,
            resources.getDimensionPixelSize(
                if (isWide) R.dimen.base_toolbar_view_width_land
                else R.dimen.base_toolbar_view_width_port),
            resources.getDimensionPixelSize(
                if (isWide) R.dimen.base_toolbar_view_height_land
                else R.dimen.base_toolbar_view_height_port))
    }

    /**
     * Picks the popup side from where the toolbar's centre sits in the parent. A horizontal row
     * opens downward in the upper half and upward in the lower half; a vertical column opens right
     * in the left half and left in the right half. Example: parent 1000 px tall, toolbar y 100 and
     * height 80 give a centre of 140 < 500, so BOTTOM.
     */
    private fun getDirction(): DIRECTION {
        var direction = DIRECTION.BOTTOM

        val parentWidth = (parent as ViewGroup).measuredWidth
        val parentHeight = (parent as ViewGroup).measuredHeight
        val x = this.x + this.width/2
        val y = this.y + this.height/2
        container?.let {
            if (container!!.orientation == LinearLayout.HORIZONTAL) {
                if (y < parentHeight / 2) direction = DIRECTION.BOTTOM
                else direction = DIRECTION.TOP
            } else {
                if (x < parentWidth / 2) direction = DIRECTION.RIGHT
                else direction = DIRECTION.LEFT
            }
        }
        return direction
    }

    // 팝업뷰가 부모 영역의 위아래를 벗어나지 않도록 y 좌표를 보정한다.
    fun clampToParent(x: Float, myHeight: Int): Float {
        val parentHeight = (parent as ViewGroup).measuredHeight
        val y = max(0f, x)
        // Example: parent 1000 tall, popup 300 tall. Input -20 gives 0, 400 stays 400, and 800
        // gives 700. A popup taller than the parent gets a negative result, e.g. 200 - 300 = -100.
        return if (y + myHeight > parentHeight) (parentHeight - myHeight).toFloat() else y
    }

    /**
     * Opens the cached popup for id and closes every other visible one. An id whose popup is
     * already open, 0, or an uncached id closes them all. currentPopupViewIndex takes id in every
     * case.
     */
    fun showPopup(id: Int) {

        // Stays true unless a popup opens below; it decides the tail's visibility.
        var isHide = true

        currentPopupViewIndex = id

        // 팝업뷰
        popupViews.forEach { (key, view) ->
            when {
                // 열어야할 뷰
                key == id && view.visibility != VISIBLE -> {
                    view.visibility = VISIBLE
                    isHide = false
                }

                // 닫아야할 뷰
                view.visibility == VISIBLE -> {
                    view.visibility = View.GONE
                }
            }
        }

        // 팝업 꼬리
        if (popupTailView == null)
            // The parent layout must contain the tail, or the !! below throws.
            popupTailView = (parent as ViewGroup).findViewById<ImageView>(R.id.toolbar_popup_view_tail)

        popupTailView!!.apply {
            when {
                // INVISIBLE, unlike GONE, keeps the tail laid out with its size, which
                // updateTailPosition reads.
                isHide -> visibility = View.INVISIBLE
                else -> visibility = View.VISIBLE
            }
        }
    }

    fun getOrientation(): Int {
        return container.orientation
    }

    /**
     * Changes only the row's orientation; unlike the rotate path in handleClick, it does not
     * restyle through setViewOrientation.
     */
    fun setOrientation(orientation: Int) {
        container.orientation = orientation
    }

    /**
     * Places the tail at the current button and the popup against the tail, in parent coordinates:
     * this.x/y relative to the parent, container.x/y to this view, the button's x/y to the
     * container. Needs popupTailView from an earlier showPopup. Popup size comes from
     * minimumWidth/minimumHeight, which need no layout pass.
     */
    fun updateTailPosition() {
        if (currentPopupViewIndex == 0) return

        val selectedView = findViewById<View>(currentPopupViewIndex)
        val popupView = getPopupView(currentPopupViewIndex)

        val drawableId = when (getDirction()) {
            // TOP
            DIRECTION.TOP -> {
                // Example: this.x 100, container.x 10, button x 40 and width 60, tail width 20
                // give 100+10+40+30-10 = 170, so the tail centre (180) matches the button centre.
                popupTailView!!.setX(this.x + container.x + selectedView.x + selectedView.width/2 - popupTailView!!.width/2)
                // The tail's bottom meets the button's top, pushed down by top_over_tail. The
                // popup is centred on the tail and sits above it, overlapping by top_over.
                popupTailView!!.setY(this.y + container.y + selectedView.y - popupTailView!!.height +
                        resources.getDimensionPixelSize(R.dimen.base_toolbar_popup_view_top_over_tail))

                popupView.setX(popupTailView!!.x + popupTailView!!.width/2 - popupView.minimumWidth/2)
                popupView.setY(popupTailView!!.y - popupView.minimumHeight +
                        resources.getDimensionPixelSize(R.dimen.base_toolbar_popup_view_top_over))

                R.drawable.bg_base_toolbar_popup_tail_top
            }

            // BOTTOM
            DIRECTION.BOTTOM -> {
                popupTailView!!.setX(this.x + container.x + selectedView.x + selectedView.width/2 - popupTailView!!.width/2)
                // The tail starts at the toolbar's bottom edge, pulled up by bottom_over_tail. The
                // popup starts at the tail's bottom, pulled up by bottom_over.
                popupTailView!!.setY(this.y + this.height -
                        resources.getDimensionPixelSize(R.dimen.base_toolbar_popup_view_bottom_over_tail))

                popupView.setX(popupTailView!!.x + popupTailView!!.width/2 - popupView.minimumWidth/2)
                popupView.setY(popupTailView!!.y + popupTailView!!.height -
                        resources.getDimensionPixelSize(R.dimen.base_toolbar_popup_view_bottom_over))

                R.drawable.bg_base_toolbar_popup_tail_bottom
            }

            // LEFT
            DIRECTION.LEFT -> {
                // The tail's right edge goes to the button's left edge, shifted right by
                // left_over_tail.
                popupTailView!!.setX(this.x + container.x + selectedView.x - popupTailView!!.width +
                        resources.getDimensionPixelSize(R.dimen.base_toolbar_popup_view_left_over_tail))
                // Centred on the button vertically; the container's top margin replaces
                // container.y here and is 0 when its params carry no margins.
                popupTailView!!.setY(this.y + selectedView.y + selectedView.height/2 - popupTailView!!.height/2 +
                        ((container.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))

                popupView.setX(popupTailView!!.x - popupView.minimumWidth +
                        resources.getDimensionPixelSize(R.dimen.base_toolbar_popup_view_left_over))
                // Centred on the tail, then clamped inside the parent's height.
                popupView.setY(clampToParent((popupTailView!!.y + popupTailView!!.height/2) - popupView.minimumHeight/2, popupView.minimumHeight))

                R.drawable.bg_base_toolbar_popup_tail_left
            }

            // RIGHT
            DIRECTION.RIGHT -> {
                popupTailView!!.setX(this.x + container.x + selectedView.x + selectedView.width -
                        resources.getDimensionPixelSize(R.dimen.base_toolbar_popup_view_right_over_tail))
                popupTailView!!.setY(this.y + selectedView.y + selectedView.height/2 - popupTailView!!.height/2 +
                        ((container.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))

                // On this side the popup's x comes from the toolbar's right edge, not from the
                // tail.
                popupView.setX(this.x + this.width -
                        resources.getDimensionPixelSize(R.dimen.base_toolbar_popup_view_right_over))
                popupView.setY(clampToParent((popupTailView!!.y + popupTailView!!.height/2) - popupView.minimumHeight/2, popupView.minimumHeight))

                R.drawable.bg_base_toolbar_popup_tail_right
            }
        }

        setTailDrawable(drawableId)
    }

    private fun initView() {
        inflate(context, R.layout.base_toolbar_view, this)
        container = findViewById(R.id.base_toolbar_container)
        // The wide branch never touches reactor, so it can run before bind.
        post { setViewOrientation(true) }
    }

    /**
     * Each click on the child becomes a repeat-click action tagged with this toolbar's hashCode,
     * which the bind filters compare. throttleFirst keeps the first click per 500 ms: clicks at 0,
     * 300 and 600 ms yield two actions. A missing child is skipped.
     */
    fun setEventClick(id: Int) {
        val view = findViewById<View>(id) ?: return
        val observable = view.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
        // The subscription joins the shared disposables and ends when they are disposed.
        disposables.add(observable.map {
            EbookViewReactor.EbookViewAction.EventClickRepeatAction(hashCode(), view.id)
        }.subscribe(reactor.action))
    }

    companion object {

        /**
         * Edits only existing layoutParams; a view without params is left untouched.
         */
        fun setLayoutSize(view: View, width: Int, height: Int) {
            view.layoutParams?.let {
                it.width = width
                it.height = height
            }
        }

        /**
         * Undo and redo go straight to the reactor and rotate toggles the form. Popup tools select
         * on a first click and toggle their popup on a repeat. Select and scrap only select on a
         * first click. Other ids do nothing.
         */
        fun handleClick(view: BaseToolbarView, id: Int, isRepeat: Boolean) {
            when {
                id == R.id.base_toolbar_undo -> { view.reactor.action.accept(EbookViewReactor.EbookViewAction.UndoAction()) }
                id == R.id.base_toolbar_redo -> { view.reactor.action.accept(EbookViewReactor.EbookViewAction.EventRedoAction()) }
                id == R.id.base_toolbar_rotate -> {
                    // Rotation ignores isRepeat, so restoreLandscape can pass false.
                    view.showPopup(0)
                    if (view.container.orientation == LinearLayout.HORIZONTAL) {
                        view.container.orientation = LinearLayout.VERTICAL
                        view.setViewOrientation(isWide = false)
                    } else {
                        view.container.orientation = LinearLayout.HORIZONTAL
                        view.setViewOrientation(isWide = true)
                    }
                }
                else -> {
                    when {

                        id == R.id.base_toolbar_erase || id == R.id.base_toolbar_figure ||
                            id == R.id.base_toolbar_pen1 || id == R.id.base_toolbar_pen2 || id == R.id.base_toolbar_pen3 ||
                            id == R.id.base_toolbar_pen4 || id == R.id.base_toolbar_pen5 ||
                            id == R.id.base_toolbar_memo || id == R.id.base_toolbar_text -> {
                            // 반복 이벤트가 아니면 선택된 툴바 아이디만 전달한다.
                            if (!isRepeat) {
                                view.reactor.action.accept(EbookViewReactor.EbookViewAction.SelectedToolbarIdAction(id))
                                return
                            }
                            val item = view.findViewById<RadioButton>(id)
                            // Reading visibility through getPopupView also caches the popup, so
                            // showPopup below can find it.
                            val visible: Boolean = view.getPopupView(id).visibility == View.VISIBLE
                            // An open popup closes everything through 0; a closed one opens.
                            view.showPopup(if (visible) 0 else id)

                            // 팝업창이 닫힌 경우 선택된 아이콘을 기준으로 중단한다.
                            if (visible) return

                            view.updateTailPosition()
                        }

                        (id == R.id.base_toolbar_scrap || id == R.id.base_toolbar_select) && !isRepeat ->
                            view.reactor.action.accept(EbookViewReactor.EbookViewAction.SelectedToolbarIdAction(id))
                    }
                }
            }
        }
    }

    /**
     * Re-applies the popup state after the reader's layout changed: shows the popup of the given
     * tool id (0 closes every popup) and places it and its tail again.
     */
    fun updateState(id: Int) {
        // An already open popup is only recorded as current, because showPopup would toggle it
        // closed. Other ids go through showPopup, and 0 closes all.
        if (popupLayoutIds.containsKey(id) && getPopupView(id).visibility == View.VISIBLE) currentPopupViewIndex = id
        else showPopup(id)
        updateTailPosition()
    }

    /**
     * Connects the toolbar to the reader's reactor. Each button click goes out as a repeat-click
     * action tagged with this view's hashCode; the state then selects the tool on a first click
     * (Bind1-3), toggles its popup on a repeated click (Bind4-6), closes the popups on other
     * views' events (Bind7-9), colours the pen buttons (Bind10-12), enables buttons (Bind13-15),
     * checks the selected tool (Bind16-17), closes popups on request (Bind18-20) and enables
     * undo/redo (Bind21-24).
     */
    fun bind(reactor: EbookViewReactor, disposables: CompositeDisposable) {
        // Must be set before setEventClick below, which uses both.
        this.reactor = reactor
        this.disposables = disposables
        // Subscribers reach the toolbar only through this holder and return early once it yields
        // null.
        val weakthis = WeakHolder(this)

        arrayOf(R.id.base_toolbar_pen1, R.id.base_toolbar_pen2, R.id.base_toolbar_pen3, R.id.base_toolbar_pen4,
            R.id.base_toolbar_pen5, R.id.base_toolbar_erase, R.id.base_toolbar_figure, R.id.base_toolbar_text,
            R.id.base_toolbar_memo, R.id.base_toolbar_select, R.id.base_toolbar_scrap, R.id.base_toolbar_undo,
            R.id.base_toolbar_redo, R.id.base_toolbar_rotate).forEach { setEventClick(it) }

        // distinctUntilChanged drops a state that repeats the previous pair, so one event isn't
        // handled again when unrelated state fields change.
        disposables.add(reactor.state.map(BaseToolbarViewBind1).distinctUntilChanged()
            .filter(BaseToolbarViewBind2(this)).subscribe(BaseToolbarViewBind3(weakthis)))
        disposables.add(reactor.state.map(BaseToolbarViewBind4).distinctUntilChanged()
            .filter(BaseToolbarViewBind5(this)).subscribe(BaseToolbarViewBind6(weakthis)))
        disposables.add(reactor.state.map(BaseToolbarViewBind7).distinctUntilChanged()
            .filter(BaseToolbarViewBind8(this)).subscribe(BaseToolbarViewBind9(weakthis)))
        // The !! requires a non-null toolbarInfo on every state emission; a null throws inside
        // map.
        disposables.add(reactor.state.map { BaseToolbarViewBind10(it).let { (id, info) -> id to info!! } }
            .distinctUntilChanged().filter(BaseToolbarViewBind11).subscribe(BaseToolbarViewBind12(weakthis)))
        disposables.add(reactor.state.map(BaseToolbarViewBind13).distinctUntilChanged()
            .filter(BaseToolbarViewBind14).subscribe(BaseToolbarViewBind15(weakthis)))
        disposables.add(reactor.state.map { BaseToolbarViewBind16(it) ?: 0 }.distinctUntilChanged()
            .subscribe(BaseToolbarViewBind17(weakthis)))
        disposables.add(reactor.state.map { BaseToolbarViewBind18(it) ?: false }.distinctUntilChanged()
            .filter { BaseToolbarViewBind19(it) }.subscribe(BaseToolbarViewBind20(weakthis)))
        // These two have no distinctUntilChanged, so undo and redo refresh on every state
        // emission.
        disposables.add(reactor.state.map { BaseToolbarViewBind21(it) ?: false }.subscribe(BaseToolbarViewBind22(weakthis)))
        disposables.add(reactor.state.map { BaseToolbarViewBind23(it) ?: false }.subscribe(BaseToolbarViewBind24(weakthis)))
    }

    /** Turns an upright toolbar back to its wide (horizontal) form, closing any open popup. */
    fun restoreLandscape() {
        // Only a vertical row is rotated, so calling this on a wide toolbar does nothing.
        if (container.orientation != LinearLayout.HORIZONTAL) handleClick(this, R.id.base_toolbar_rotate, false)
    }
}

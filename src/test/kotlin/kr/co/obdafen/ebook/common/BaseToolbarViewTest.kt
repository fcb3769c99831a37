/*
 * Tests the toolbar view under Robolectric by placing it in an activity beside a pen settings
 * popup and a tail image, binding both views to one EbookViewReactor, and then tapping buttons.
 * Each test then checks the reactor's current state, the views' visibility and enablement, or the
 * events the state stream emits. RxJava's computation scheduler is routed to a TestScheduler, so
 * the buttons' click throttle only moves when a tap advances it. The last test adds a page view as
 * the active view and checks that its reactor's history drives the undo and redo buttons.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.common.EbookViewReactor.EbookViewAction
import kr.co.obdafen.ebook.data.model.ToolbarInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseToolbarViewTest {
    /**
     * Virtual time that moves only when a test advances it, which makes the click throttle
     * deterministic.
     */
    private val clock = TestScheduler()
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh reactor shared by the
     * toolbar and the popup.
     */
    private val reactor = EbookViewReactor()
    /**
     * Collects the subscriptions from both bind calls so tearDown can end them before the next
     * test.
     */
    private val bag = CompositeDisposable()
    private lateinit var toolbar: BaseToolbarView
    /**
     * Carries the pen1 popup id and starts GONE; the first test expects a second tap on pen1 to
     * make it visible.
     */
    private lateinit var penPopup: BaseToolbarPopupViewPen

    @Before
    fun setUp() {
        // no page view of an earlier test is the active one
        BasePDFView.activeView = null
        // The buttons' click throttle runs on this clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // setup() takes the activity through its lifecycle, so views added to it can attach and
        // lay out.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().build()
        toolbar = BaseToolbarView(activity, attrs)
        penPopup = BaseToolbarPopupViewPen(activity, attrs).apply { id = R.id.toolbar_popup_view_pen1; visibility = View.GONE }
        activity.setContentView(FrameLayout(activity).apply {
            addView(toolbar)
            addView(penPopup)
            // Puts a view with the popup tail id in the same content as the toolbar and popup.
            addView(ImageView(activity).apply { id = R.id.toolbar_popup_view_tail })
        })
        // Both views are bound before the first action is sent, so both subscribers exist when it
        // arrives.
        toolbar.bind(reactor, bag)
        penPopup.bind(reactor, bag)
        reactor.action.accept(EbookViewAction.UpdateToolbarInfoAction(0, ToolbarInfo()))
        // Runs the work queued on the main looper so the initial toolbar info is applied before
        // any test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        bag.dispose()
        BasePDFView.activeView = null
        // Restores RxJava's default scheduler handlers so the TestScheduler does not leak into
        // other test classes.
        RxJavaPlugins.reset()
    }

    /**
     * Clicks a toolbar button and then advances the throttle clock by a second, so the next tap in
     * the same test is handled and not taken as a repeat.
     */
    private fun tap(id: Int) {
        toolbar.findViewById<View>(id).performClick()
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
    }

    @Test
    fun aFirstTapSelectsTheToolAndTheNextTapsOpenAndCloseItsSettings() {
        // The first tap only selects the tool, and the popup stays hidden. Further taps on the
        // already-selected tool toggle its settings popup.
        tap(R.id.base_toolbar_pen1)
        assertEquals(R.id.base_toolbar_pen1, reactor.currentState.toolbarSelectedId)
        assertEquals(View.GONE, penPopup.visibility)

        tap(R.id.base_toolbar_pen1)
        assertEquals(View.VISIBLE, penPopup.visibility)

        tap(R.id.base_toolbar_pen1)
        assertEquals(View.GONE, penPopup.visibility)
    }

    @Test
    fun turningTheToolbarUprightHidesPens3And5AndMovesTheSelectionOffThem() {
        tap(R.id.base_toolbar_pen3)
        assertEquals(R.id.base_toolbar_pen3, reactor.currentState.toolbarSelectedId)

        // Rotation must hide pens 3 and 5, and the selection must fall back to the select tool in
        // both the reactor state and the RadioGroup.
        tap(R.id.base_toolbar_rotate)

        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.base_toolbar_pen3).visibility)
        assertEquals(View.GONE, toolbar.findViewById<View>(R.id.base_toolbar_pen5).visibility)
        assertEquals(R.id.base_toolbar_select, reactor.currentState.toolbarSelectedId)
        assertEquals(R.id.base_toolbar_select, toolbar.findViewById<RadioGroup>(R.id.base_toolbar_container).checkedRadioButtonId)
    }

    @Test
    fun everyShownToolHasRoomInTheToolbarAndIsChosenByATapBeforeAndAfterTheRotateButton() {
        val tools = intArrayOf(R.id.base_toolbar_pen1, R.id.base_toolbar_pen2, R.id.base_toolbar_pen3,
            R.id.base_toolbar_pen4, R.id.base_toolbar_pen5, R.id.base_toolbar_erase, R.id.base_toolbar_figure,
            R.id.base_toolbar_text, R.id.base_toolbar_memo, R.id.base_toolbar_select, R.id.base_toolbar_scrap)
        for (rotated in listOf(false, true)) {
            if (rotated) tap(R.id.base_toolbar_rotate)
            // Lets the layout that follows the rotation finish before bounds are measured.
            shadowOf(Looper.getMainLooper()).idle()
            // The toolbar's bounds in its own coordinates, used to check that each button fits
            // inside it.
            val bar = Rect(0, 0, toolbar.width, toolbar.height)
            for (id in tools.reversedArray()) {
                val button = toolbar.findViewById<View>(id)
                // Hidden buttons, such as pens 3 and 5 after rotation, are neither measured nor
                // tapped.
                if (button.visibility != View.VISIBLE) continue
                // Converts the button's bounds from its own coordinates to the toolbar's, so they
                // can be compared with bar.
                val at = Rect(0, 0, button.width, button.height).also { toolbar.offsetDescendantRectToMyCoords(button, it) }
                // Each visible button must be more than 16 px in both directions and lie wholly
                // inside the toolbar.
                assertTrue("rotated=$rotated", at.width() > 16 && at.height() > 16 && bar.contains(at))
                tap(id)
                assertEquals(id, reactor.currentState.toolbarSelectedId)
            }
        }
    }

    @Test
    fun theUndoAndRedoButtonsAskTheReaderToUndoAndRedo() {
        // The test observers subscribe before any tap. Filtering on the event flags counts one
        // emission per undo or redo request.
        val undos = reactor.state.filter { it.eventUndo }.test()
        val redos = reactor.state.filter { it.eventRedo }.test()

        tap(R.id.base_toolbar_undo)
        tap(R.id.base_toolbar_undo)
        tap(R.id.base_toolbar_redo)

        undos.assertValueCount(2)
        redos.assertValueCount(1)
    }

    @Test
    fun eachPenButtonShowsItsPensColour() {
        val info = ToolbarInfo()
        // penInfos[1] belongs to pen2, and its palette is changed from the default so the expected
        // colour comes from this info.
        info.penInfos[1].paletteId = 3

        reactor.action.accept(EbookViewAction.UpdateToolbarInfoAction(0, info))

        val pen2 = toolbar.findViewById<View>(R.id.base_toolbar_pen2).background as GradientDrawable
        // The button's GradientDrawable background must carry exactly the colour the pen info
        // computes.
        assertEquals(info.penInfos[1].getColor(), pen2.color!!.defaultColor)
    }

    @Test
    fun theReaderCanDisableAToolButton() {
        // A reactor action that names a button id and false must disable that button in the
        // toolbar.
        reactor.action.accept(EbookViewAction.EnableToolbarButtonAction(R.id.base_toolbar_scrap, false))

        assertFalse(toolbar.findViewById<View>(R.id.base_toolbar_scrap).isEnabled)
    }

    @Test
    fun undoAndRedoAreEnabledByTheActivePageViewsHistory() {
        val undo = toolbar.findViewById<View>(R.id.base_toolbar_undo)
        // With no active page view, undo starts disabled.
        assertFalse(undo.isEnabled)
        val pageView = BasePDFView(toolbar.context, Robolectric.buildAttributeSet().build())
        // Links the page view's reactor to the same reactor the toolbar is bound to.
        pageView.pdfReactor = PdfReactor().also { it.parentReactor = reactor }
        BasePDFView.activeView = pageView

        // After these two state changes from the active page view, undo must be enabled and redo
        // must stay disabled.
        pageView.pdfReactor.action.accept(PdfReactor.Action.PdfStateChanged(1))
        pageView.pdfReactor.action.accept(PdfReactor.Action.PdfStateChanged(4))

        assertTrue(undo.isEnabled)
        assertFalse(toolbar.findViewById<View>(R.id.base_toolbar_redo).isEnabled)
    }
}

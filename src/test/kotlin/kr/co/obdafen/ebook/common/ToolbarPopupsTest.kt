/*
 * Drives the reader's pen, eraser, figure, text and memo popups under Robolectric and checks that
 * clicking their controls writes the choice into one shared ToolbarInfo. Each test builds a popup,
 * puts it in an activity and binds it to one EbookViewReactor and CompositeDisposable. It then
 * sends the ToolbarInfo through an UpdateToolbarInfoAction so the popup works on that object,
 * which is why assertions read info rather than the views. setUp swaps the computation scheduler
 * and tearDown restores it and disposes the bag, so no subscription or scheduler outlives a test.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ToolbarPopupsTest {
    /**
     * JUnit makes a new instance of this class for each test, so the reactor, bag and info start
     * fresh every time.
     */
    private val reactor = EbookViewReactor()
    private val bag = CompositeDisposable()
    private val info = ToolbarInfo()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Every computation-scheduler lookup now gets a TestScheduler that is never advanced, so
        // timed Rx operators on that scheduler do not fire on their own during a test.
        RxJavaPlugins.setComputationSchedulerHandler { TestScheduler() }
        // setup() runs the activity through create, start and resume, giving a live window for the
        // popup and for any dialog it opens.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        bag.dispose()
        RxJavaPlugins.reset()
    }

    /** Puts the popup on screen and hands it the reader's tool settings. */
    private fun <T : View> show(popup: T, id: Int, bind: (T) -> Unit): T {
        popup.id = id
        activity.setContentView(FrameLayout(activity).apply { addView(popup) })
        // Binding happens before the toolbar info is sent, so the popup is already listening when
        // UpdateToolbarInfoAction reaches the reactor.
        bind(popup)
        reactor.action.accept(EbookViewAction.UpdateToolbarInfoAction(0, info))
        // Runs the work queued on the main looper so anything posted while the info is applied has
        // finished before the test clicks.
        shadowOf(Looper.getMainLooper()).idle()
        return popup
    }

    /**
     * A new empty attribute set for each popup's (Context, AttributeSet) constructor.
     */
    private val attrs get() = Robolectric.buildAttributeSet().build()

    @Test
    fun releasingThePenWidthBarKeepsTheWidthForThatPenStyle() {
        val pen = show(BaseToolbarPopupViewPen(activity, attrs), R.id.toolbar_popup_view_pen2) { it.penIndex = 1; it.bind(reactor, bag) }
        val bar = pen.findViewById<SeekBar>(R.id.base_toolbar_popup_view_pen_stroke_width)

        // Setting progress alone does not count as a release; the next line calls the bar's
        // registered listener as a lifted finger would.
        bar.progress = 7
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)

        // Widths are kept per pen type inside the pen's PenInfo, so the check indexes strokeWidth
        // by the current penType of pen index 1.
        val penInfo = info.penInfos[1]
        assertEquals(7, penInfo.strokeWidth[penInfo.penType])
        assertEquals("7", pen.findViewById<TextView>(R.id.base_toolbar_popup_view_pen_stroke_width_text).text.toString())
    }

    @Test
    fun aColourPickedForThePenBecomesItsCustomColour() {
        val pen = show(BaseToolbarPopupViewPen(activity, attrs), R.id.toolbar_popup_view_pen1) { it.penIndex = 0; it.bind(reactor, bag) }

        pen.findViewById<View>(R.id.base_toolbar_popup_view_pen_palette).performClick()
        // The palette opens a dialog; its fourth swatch, color_picker_color4, is expected to give
        // COLOR_DEFAULT[3].
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.color_picker_color4).performClick()

        assertEquals(0, info.penInfos[0].paletteId)
        assertEquals(ColorPickerDialog.COLOR_DEFAULT[3], info.penInfos[0].getPaletteColor())
    }

    @Test
    fun theEraserCanClearThePageAndBeLimitedToHighlights() {
        val eraser = show(BaseToolbarPopupViewEraser(activity, attrs), R.id.base_toolbar_popup_view_eraser) { it.bind(reactor, bag) }
        // Subscribed before any click and filtered to states with eraseAllInThisPage set, so the
        // count shows erase-all produced exactly one such state.
        val clears = reactor.state.filter { it.eraseAllInThisPage }.test()

        eraser.findViewById<CheckBox>(R.id.base_toolbar_popup_view_eraser_hightlight).performClick()
        eraser.findViewById<View>(R.id.base_toolbar_popup_view_erase_all).performClick()

        assertTrue(info.eraserInfo.onlyHighlight)
        clears.assertValueCount(1)
    }

    @Test
    fun choosingALineFigureGreysOutTheFillColours() {
        // Figure and text popups get the reactor through a property and bind only the bag, while
        // pen and eraser take both in bind.
        val figure = show(BaseToolbarPopupViewFigure(activity, attrs), R.id.base_toolbar_popup_view_figure) { it.reactor = reactor; it.bind(bag) }

        figure.findViewById<View>(R.id.base_toolbar_popup_view_figure_line).performClick()

        assertEquals(4, info.figureInfo.figureType)
        val fill = figure.findViewById<RadioButton>(R.id.base_toolbar_popup_view_figure_inner_color2)
        assertFalse(fill.isEnabled)
        // The cast expects a plain ColorDrawable background on the greyed button; any other
        // drawable type would throw ClassCastException here.
        assertEquals(Color.GRAY, (fill.background as ColorDrawable).color)
    }

    @Test
    fun theTextToolSwitchesToItsSecondStyle() {
        val text = show(BaseToolbarPopupViewText(activity, attrs), R.id.base_toolbar_popup_view_text) { it.reactor = reactor; it.bind(bag) }

        text.findViewById<View>(R.id.base_toolbar_text_style2).performClick()

        assertEquals(1, info.textInfo.textType)
    }

    @Test
    fun theMemoToolTakesTheChosenNoteColour() {
        // The memo popup binds with the reactor alone and takes no disposable bag.
        val memo = show(BaseToolbarPopupViewMemo(activity, attrs), R.id.base_toolbar_popup_view_memo) { it.bind(reactor) }

        memo.findViewById<View>(R.id.base_toolbar_memo_bl).performClick()

        assertEquals(1, info.memoInfo.memoType)
    }
}

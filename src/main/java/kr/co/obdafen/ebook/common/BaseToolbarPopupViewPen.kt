/*
 * A pen settings popup that edits an AnnotPenInfo taken from an EbookViewReactor's state and
 * reports each edit back to that reactor. bind must run first: it stores the reactor and the
 * disposable container, then wires throttled clicks, the style and colour radio groups, the width
 * and alpha bars, and two state streams. User edits change penInfo in place and call
 * notifyPenChanged, which sends this view's id to the reactor. State carrying that id, or 0, flows
 * back through the Bind4-6 chain to sync the controls, and events the reactor addresses to this
 * instance's hashCode reach handleToolbarClick like real clicks.
 */
package kr.co.obdafen.ebook.common

import com.jakewharton.rxbinding4.view.clicks
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import app.ui.picker.IntCallback
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarStopChangeEvent
import com.jakewharton.rxbinding4.widget.changeEvents
import com.jakewharton.rxbinding4.widget.checkedChanges
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.annot.AnnotPenInfo
import util.findActivity

class BaseToolbarPopupViewPen : RelativeLayout {
    /**
     * Which entry of ToolbarInfo this popup edits; Bind6 reads it through getInfo.
     */
    var penIndex = 0
    /**
     * Set only in bind, so any click, check or notify path reached before bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var reactor: EbookViewReactor
    /**
     * Edits write into this object directly, and Bind6 replaces it with the reactor's entry when
     * the two are different objects.
     */
    var penInfo: AnnotPenInfo? = null
    /**
     * Null until bind sets it; setEventClick adds its subscription only once it is set.
     */
    private var clickDisposables: CompositeDisposable? = null
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.base_toolbar_popup_view_pen, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        inflate(context, R.layout.base_toolbar_popup_view_pen, this)
    }

    companion object {
        /**
         * Routes a clicked or reactor-sent control id: palette opens a colour picker, reset
         * restores penInfo, close asks the reactor to close the popup, and any other id is
         * ignored.
         */
        fun handleToolbarClick(_this: BaseToolbarPopupViewPen, id: Int) {
            when (id) {
                R.id.base_toolbar_popup_view_pen_palette -> {
                    if (_this.penInfo != null) {
                        // Throws if the view's context does not lead to an Activity, which the
                        // dialog needs.
                        val activity: Activity = _this.context.findActivity()!!
                        val dialog = ColorPickerDialog(activity)
                        val paletteColor = _this.penInfo!!.getPaletteColor()
                        // an unset custom color opens the picker on white
                        dialog.color = if (paletteColor != 0) paletteColor else -1
                        // A picked colour goes into custom slot 0 and selects it, e.g. picking red
                        // sets paletteId to 0 and paletteColor[0] to red before notifying.
                        dialog.colorListener = IntCallback { value: Int ->
                            _this.penInfo?.let {
                                it.paletteId = 0
                                it.paletteColor[0] = value
                                _this.notifyPenChanged()
                            }
                        }
                        dialog.show()
                    }
                }
                R.id.base_toolbar_popup_view_pen_reset -> {
                    if (_this.penInfo != null) {
                        // restoreValues changes penInfo in place, so the notify is what reports
                        // the reset to the reactor.
                        _this.penInfo!!.restoreValues()
                        _this.notifyPenChanged()
                    }
                }
                R.id.base_toolbar_popup_view_pen_close -> if (_this.reactor != null) {
                    _this.reactor.action.accept(EbookViewReactor.EbookViewAction.EventClosePopupViewAction())
                }
                else -> {}
            }
        }

        /**
         * Only stop (release) events write the progress into penInfo and notify. Every other event only
         * refreshes the number label.
         */
        fun handleSeekBarEvent(_this: BaseToolbarPopupViewPen, event: SeekBarChangeEvent) {
            val seekBar: SeekBar = event.view
            if (event !is SeekBarStopChangeEvent) {
                _this.setStorkDataText(seekBar)
            } else {
                _this.setStorkData(seekBar)
            }
        }
    }

    /**
     * Commits a released bar's value into the slot for the current penType, so width and alpha are
     * kept per pen type; an unchanged value sends nothing.
     */
    private fun setStorkData(seekBar: SeekBar) {
        val progress: Int = seekBar.getProgress()
        when (seekBar.getId()) {
            R.id.base_toolbar_popup_view_pen_stroke_width -> {
                if (penInfo == null) {
                    return
                }
                // E.g. with penType 1 and strokeWidth[1] already 20, releasing the bar at 20
                // returns without notifying.
                if (penInfo!!.strokeWidth.get(penInfo!!.penType) == progress) {
                    return
                }
                penInfo!!.strokeWidth[penInfo!!.penType] = progress
                notifyPenChanged()
            }
            R.id.base_toolbar_popup_view_pen_stroke_alpha -> {
                if (penInfo == null) {
                    return
                }
                if (penInfo!!.strokeAlpha.get(penInfo!!.penType) == progress) {
                    return
                }
                penInfo!!.strokeAlpha[penInfo!!.penType] = progress
                notifyPenChanged()
            }
            else -> {}
        }
    }

    /**
     * Mirrors the bar's progress in its label; any bar other than the width bar is treated as the
     * alpha bar.
     */
    private fun setStorkDataText(event: SeekBar) {
        val value: Int = event.getProgress()
        val view: View = if (event.getId() == R.id.base_toolbar_popup_view_pen_stroke_width) findViewById(R.id.base_toolbar_popup_view_pen_stroke_width_text) else findViewById(R.id.base_toolbar_popup_view_pen_stroke_alpha_text)
        (view as TextView).setText(value.toString())
    }

    /**
     * Selecting the slot already chosen is a no-op, which keeps Bind6's radioGroup.check from
     * echoing back a second notify.
     */
    fun updatePaletteId(id: Int) {
        if (penInfo != null) {
            if (penInfo!!.paletteId != id) {
                penInfo!!.paletteId = id
                notifyPenChanged()
            }
        }
    }

    fun notifyPenChanged() {
        if (reactor != null && penInfo != null) {
            // Sends this view's id, not penIndex; Bind5 passes state whose update id is 0 or
            // equals this id.
            reactor.action.accept(EbookViewReactor.EbookViewAction.UpdateToolbarInfoResIdAction(id))
        }
    }

    fun setCheckChange(resId: Int, disposables: CompositeDisposable) {
        val button: RadioGroup? = findViewById(resId)
        if (button != null) {
            // The subscriber reads the view through this delegate and drops the event when it
            // yields null.
            val weakthis by WeakHolder(this)
            disposables.add(button.checkedChanges().subscribe { value ->
                val BaseToolbarPopupView_this: BaseToolbarPopupViewPen = weakthis ?: return@subscribe
                when (value) {
                    // The penType guards skip a notify when the check only echoes the current
                    // type, as when Bind6 calls check.
                    R.id.base_toolbar_pen_style1 -> if (BaseToolbarPopupView_this.penInfo != null && BaseToolbarPopupView_this.penInfo!!.penType != 0) {
                        BaseToolbarPopupView_this.penInfo!!.penType = 0
                        BaseToolbarPopupView_this.notifyPenChanged()
                    }
                    R.id.base_toolbar_pen_style2 -> if (BaseToolbarPopupView_this.penInfo != null && BaseToolbarPopupView_this.penInfo!!.penType != 1) {
                        BaseToolbarPopupView_this.penInfo!!.penType = 1
                        BaseToolbarPopupView_this.notifyPenChanged()
                    }
                    // Colour buttons 1-5 select palette slots 1-5, and the palette button selects
                    // custom slot 0.
                    R.id.base_toolbar_popup_view_pen_color1 -> BaseToolbarPopupView_this.updatePaletteId(
                        1
                    )
                    R.id.base_toolbar_popup_view_pen_color2 -> BaseToolbarPopupView_this.updatePaletteId(
                        2
                    )
                    R.id.base_toolbar_popup_view_pen_color3 -> BaseToolbarPopupView_this.updatePaletteId(
                        3
                    )
                    R.id.base_toolbar_popup_view_pen_color4 -> BaseToolbarPopupView_this.updatePaletteId(
                        4
                    )
                    R.id.base_toolbar_popup_view_pen_color5 -> BaseToolbarPopupView_this.updatePaletteId(
                        5
                    )
                    R.id.base_toolbar_popup_view_pen_palette -> BaseToolbarPopupView_this.updatePaletteId(
                        0
                    )
                    else -> {}
                }
            })
        }
    }

    fun setEventClick(resId: Int) {
        val view: View? = findViewById(resId)
        if (view != null) {
            val weakthis by WeakHolder(this)
            // throttleFirst passes the first click and drops the others for 500 ms, so a double
            // tap opens one dialog.
            val subscription = view.clicks()
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe {
                    val BaseToolbarPopupView_this: BaseToolbarPopupViewPen = weakthis ?: return@subscribe
                    handleToolbarClick(BaseToolbarPopupView_this, resId)
                }
            clickDisposables?.add(subscription)
        }
    }

    fun setSeekBarChange(resId: Int, disposables: CompositeDisposable) {
        val button: SeekBar? = findViewById(resId)
        if (button != null) {
            val weakthis by WeakHolder(this)
            // Every change event goes to handleSeekBarEvent, which separates label updates from
            // commits.
            disposables.add(button.changeEvents().subscribe { value ->
                val BaseToolbarPopupView_this: BaseToolbarPopupViewPen = weakthis ?: return@subscribe
                handleSeekBarEvent(BaseToolbarPopupView_this, value)
            })
        }
    }

    /**
     * Connects the popup to the reader's reactor: its buttons, style/colour groups and bars, the
     * click events addressed to it (Bind1-3) and the toolbar info for penIndex (Bind4-6).
     */
    fun bind(reactor: EbookViewReactor, disposables: CompositeDisposable) {
        this.reactor = reactor
        // Must be set before the setEventClick calls below, which add their subscriptions to
        // clickDisposables.
        this.clickDisposables = disposables
        val weakthis = WeakHolder(this)
        setEventClick(R.id.base_toolbar_popup_view_pen_palette)
        setEventClick(R.id.base_toolbar_popup_view_pen_reset)
        setEventClick(R.id.base_toolbar_popup_view_pen_close)
        setCheckChange(R.id.base_toolbar_pen_style, disposables)
        setCheckChange(R.id.base_toolbar_popup_view_pen_color, disposables)
        setSeekBarChange(R.id.base_toolbar_popup_view_pen_stroke_width, disposables)
        setSeekBarChange(R.id.base_toolbar_popup_view_pen_stroke_alpha, disposables)
        // distinctUntilChanged keeps a repeated (hash, id) pair from replaying the same click.
        disposables.add(reactor.state.map(BaseToolbarPopupViewPenBind1).distinctUntilChanged()
            .filter(BaseToolbarPopupViewPenBind2(this)).subscribe(BaseToolbarPopupViewPenBind3(weakthis)))
        // State arrives as (update id, toolbarInfo), and Bind6 then copies the pen entry into the
        // controls.
        disposables.add(reactor.state.map { BaseToolbarPopupViewPenBind4(it) }.distinctUntilChanged()
            .filter(BaseToolbarPopupViewPenBind5(this)).subscribe(BaseToolbarPopupViewPenBind6(weakthis)))
    }
}

/*
 * A popup toolbar that edits the text style and palette color of the current AnnotTextInfo, and
 * can reset it or close the popup. The reactor must be assigned before bind. bind then collects
 * the click streams, radio-group streams and reactor-state streams into one CompositeDisposable.
 * Each edit changes textInfo in place and posts UpdateToolbarInfoResIdAction carrying this view's
 * id. The reactor state then feeds toolbarInfo back, and the view uses it to replace textInfo and
 * re-check its radio buttons. Reactor events whose hash code matches this view are sent to the
 * same handler as the button clicks.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup
import android.widget.RelativeLayout
import app.ui.picker.IntCallback
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.checkedChanges
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.annot.AnnotInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotTextInfo
import util.findActivity

/**
 * @brief Ebook Text 어노테이션 툴바
 */
class BaseToolbarPopupViewText @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr : Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with this as the root makes the layout's children children of this
        // RelativeLayout, which every later findViewById lookup relies on.
        View.inflate(context, R.layout.base_toolbar_popup_view_text, this)
    }

    /**
     * This must be assigned before bind, any click or notifyChanged, because reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var reactor : EbookViewReactor
    var textInfo : AnnotTextInfo? = null
    /**
     * This stays null until bind, so any setEventClick subscription made before bind is added to
     * no container.
     */
    private var clickDisposable : CompositeDisposable? = null

    fun applyPalette(value: Int) {
        textInfo?.let {
            // The equality guard matters because the state subscription re-checks the palette
            // radio group, which re-enters here; without it that round trip would post another
            // update.
            if (it.paletteId != value) {
                it.paletteId = value
                notifyChanged()
            }
        }
    }

    fun notifyChanged() {
        if (reactor != null && textInfo != null) {
            // Passing this view's id makes the state subscription in bind accept the reply, since
            // it filters on toolbarInfoUpdateResId being 0 or equal to id.
            reactor.action.accept(EbookViewReactor.EbookViewAction.UpdateToolbarInfoResIdAction(id))
        }
    }

    private fun handleToolbarClick(viewId: Int) {
        when(viewId) {
            R.id.base_toolbar_popup_view_text_close -> {
                reactor.action.accept(EbookViewReactor.EbookViewAction.EventClosePopupViewAction())
            }
            R.id.base_toolbar_popup_view_text_palette -> {
                textInfo?.let { info ->
                    val activity = context.findActivity()!!
                    ColorPickerDialog(activity).apply {
                        // A palette color of 0 counts as unset, so the dialog opens on Color.WHITE
                        // instead.
                        color = info.getPaletteColor().takeIf { it != 0 } ?: Color.WHITE
                        // The callback re-reads textInfo at pick time because the state
                        // subscription may have swapped the object while the dialog was open.
                        colorListener = IntCallback { colorInt ->
                            this@BaseToolbarPopupViewText.textInfo?.let { current ->
                                if (current.getPaletteColor() != colorInt) {
                                    current.setPaletteColor(colorInt)
                                    this@BaseToolbarPopupViewText.notifyChanged()
                                }
                            }
                        }
                        show()
                    }
                }
            }
            R.id.base_toolbar_popup_view_text_reset -> {
                textInfo?.let {
                    // Notifying after the restore makes the reactor re-emit, so the radio groups
                    // show the restored values.
                    it.restoreValues()
                    notifyChanged()
                }
            }
        }
    }

    fun setEventClick(viewId: Int) {
        findViewById<View>(viewId)?.let { view ->
            val weakthis by WeakReferenceDelegate(this)
            // Only the first click in each 500 ms window passes; taps at 0, 200 and 600 ms handle
            // those at 0 and 600.
            val disposable = view.clicks().throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                // If the view has already been collected, weakthis is null and the click is
                // ignored.
                weakthis?.handleToolbarClick(viewId)
            }
            clickDisposable?.add(disposable)
        }
    }

    fun setCheckChange(viewId: Int, d: CompositeDisposable) {
        findViewById<RadioGroup>(viewId)?.let { radioGroup ->
            val weakthis by WeakReferenceDelegate(this)
            // RxBinding's checkedChanges emits the current checked id on subscribe, and -1 when
            // nothing is checked, which matches no branch below.
            d.add(radioGroup.checkedChanges().subscribe { value ->
                weakthis?.let { self ->
                    when(value) {
                        R.id.base_toolbar_text_style1 -> {
                            self.textInfo?.let {
                                if (it.textType != 0) {
                                    it.textType = 0
                                    self.notifyChanged()
                                }
                            }
                        }
                        R.id.base_toolbar_text_style2 -> {
                            self.textInfo?.let {
                                if (it.textType != 1) {
                                    it.textType = 1
                                    self.notifyChanged()
                                }
                            }
                        }
                        // The palette id serves both as a click target and as a radio choice.
                        // Choosing it as a radio sets paletteId 0, the custom color, while the
                        // other five buttons map to palettes 1 to 5.
                        R.id.base_toolbar_popup_view_text_palette -> self.applyPalette(0)
                        R.id.base_toolbar_popup_view_text_color1 -> self.applyPalette(1)
                        R.id.base_toolbar_popup_view_text_color2 -> self.applyPalette(2)
                        R.id.base_toolbar_popup_view_text_color3 -> self.applyPalette(3)
                        R.id.base_toolbar_popup_view_text_color4 -> self.applyPalette(4)
                        R.id.base_toolbar_popup_view_text_color5 -> self.applyPalette(5)
                    }
                }
            })
        }
    }

    /**
     * @brief Ebook Reactor State Binding
     */
    fun bind(d: CompositeDisposable) {
        // Every subscription captures the view through this weak reference, so a lambda can find
        // it null and skip its work.
        val weakthis by WeakReferenceDelegate(this)
        // The popup's own buttons and groups (nothing else registers them).
        clickDisposable = d
        // clickDisposable is assigned first so these click subscriptions land in d.
        setEventClick(R.id.base_toolbar_popup_view_text_close)
        setEventClick(R.id.base_toolbar_popup_view_text_palette)
        setEventClick(R.id.base_toolbar_popup_view_text_reset)
        // The style group and the palette group share one checked-id handler, which tells them
        // apart by the button id.
        setCheckChange(R.id.base_toolbar_text_style, d)
        setCheckChange(R.id.base_toolbar_popup_view_text_color, d)

        // Event handling (HashCode, ID)
        d.add(reactor.state
            .map { state -> state.eventHashCode to state.eventId }
            .filter { event -> event.first == hashCode() && event.second != 0 }
            .subscribe { event -> weakthis?.handleToolbarClick(event.second) })

        // Toolbar annotation information
        d.add(reactor.state
            .map { state -> state.toolbarInfoUpdateResId to state.toolbarInfo }
            .filter { event -> event.first == 0 || event.first == id }
            .subscribe { event ->
                weakthis?.let { view ->
                    event.second?.apply {
                        // A text info that is already set follows the reactor's entry when that
                        // is another object.
                        view.textInfo?.let {
                            // Update textInfo
                            if (it !== getInfo(AnnotInfo.ToolType.TEXT.index)!!) view.textInfo = getInfo(AnnotInfo.ToolType.TEXT.index) as AnnotTextInfo
                        } ?: run {
                            // On the first emission textInfo is null, so it takes the reactor's
                            // text entry; the cast throws if that entry is not an AnnotTextInfo.
                            view.textInfo = getInfo(AnnotInfo.ToolType.TEXT.index) as AnnotTextInfo
                        }
                        // Any textType other than 0 shows the second style button.
                        view.textInfo?.let { styleInfo ->

                            // Line type
                            view.findViewById<RadioGroup>(R.id.base_toolbar_text_style)
                                    .check(if (styleInfo.textType == 0) R.id.base_toolbar_text_style1 else R.id.base_toolbar_text_style2)

                            // Palette
                            view.findViewById<RadioGroup>(R.id.base_toolbar_popup_view_text_color).let { radioGroup ->
                                styleInfo.paletteId.let {
                                    // A paletteId outside 1 to 5, for example 0, checks the custom
                                    // palette button.
                                    val checkId = when(it) {
                                        1 -> R.id.base_toolbar_popup_view_text_color1
                                        2 -> R.id.base_toolbar_popup_view_text_color2
                                        3 -> R.id.base_toolbar_popup_view_text_color3
                                        4 -> R.id.base_toolbar_popup_view_text_color4
                                        5 -> R.id.base_toolbar_popup_view_text_color5
                                        else -> R.id.base_toolbar_popup_view_text_palette
                                    }
                                    // Checking only on a change avoids an extra checkedChanges
                                    // emission and the applyPalette call it would trigger.
                                    if (radioGroup.checkedRadioButtonId != checkId) {
                                        radioGroup.check(checkId)
                                    }
                                }
                            }

                            // Custom color palette
                            if (styleInfo.getPaletteColor() != 0) {
                                // The background is painted only for a non-zero color, so a color
                                // of 0 leaves whatever background the button already has.
                                view.findViewById<View>(R.id.base_toolbar_popup_view_text_palette)
                                        .setBackgroundColor(styleInfo.getPaletteColor())
                            }
                        }
                    }
                }
            })
    }
}

/*
 * Builds a popup panel for editing figure annotation settings and keeps it synced both ways with
 * an EbookViewReactor. The settings are shape, stroke width, alpha, line type, outline color and
 * fill color. Widget events from RxBinding write into the shared figureInfo in place and then call
 * notifyFigureChanged, which sends an update action tagged with this view's id. A state
 * subscription takes figureInfo from the reactor's toolbar info and pushes each value back onto
 * the widgets, and equality guards in the handlers stop those programmatic updates from echoing
 * back as new changes. The reactor must be assigned before bind, and every subscription lives in
 * the caller's CompositeDisposable.
 */
package kr.co.obdafen.ebook.common

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import app.ui.picker.IntCallback
import com.jakewharton.rxbinding4.view.clicks
import com.jakewharton.rxbinding4.widget.SeekBarChangeEvent
import com.jakewharton.rxbinding4.widget.SeekBarStopChangeEvent
import com.jakewharton.rxbinding4.widget.changeEvents
import com.jakewharton.rxbinding4.widget.checkedChanges
import com.jakewharton.rxbinding4.widget.selectionEvents
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.annot.AnnotFigureInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotInfo
import util.findActivity

class BaseToolbarPopupViewFigure : RelativeLayout {

    /**
     * Lateinit, so it must be assigned before bind or any handler runs; bind reads its state
     * stream at once and would throw otherwise.
     */
    lateinit var reactor: EbookViewReactor

    /**
     * Model shared by all handlers: they mutate it in place and notify, and the state subscription
     * swaps it for the figure entry of the reactor's toolbar info. While it is null, every edit
     * handler returns without writing.
     */
    var figureInfo: AnnotFigureInfo? = null

    /**
     * Only the XML-inflation constructors exist; both inflate the layout through initView.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        // Inflates into this layout itself, so findViewById on this view reaches the child widgets
        // from here on.
        View.inflate(context, R.layout.base_toolbar_popup_view_figure, this)

        val spinner = findViewById<Spinner>(R.id.base_toolbar_popup_view_figure_stroke_type)
        spinner.setAdapter(FigureAdapter(spinner.context, lineTypeResIds))
        // Starts the line-type spinner at index 3, the last of the four entries in lineTypeResIds;
        // the state sync later moves it to figureInfo.strokeType.
        spinner.setSelection(3)
    }

    fun bind(disposeBag: CompositeDisposable) {
        // Every lambda below reads the popup through WeakHolder and does nothing when that yields
        // null; the subscriptions end only when disposeBag is disposed.
        val weakthis by WeakHolder(this)

        setCheckChange(R.id.base_toolbar_figure_style1, disposeBag)
        setCheckChange(R.id.base_toolbar_figure_style2, disposeBag)
        setCheckChange(R.id.base_toolbar_popup_view_figure_color, disposeBag)
        setCheckChange(R.id.base_toolbar_popup_view_figure_inner_color, disposeBag)
        setEventClick(R.id.base_toolbar_popup_view_figure_close, disposeBag)
        setEventClick(R.id.base_toolbar_popup_view_figure_reset, disposeBag)
        setEventClick(R.id.base_toolbar_popup_view_figure_palette, disposeBag)
        setEventClick(R.id.base_toolbar_popup_view_figure_inner_palette, disposeBag)
        setSeekBarChange(R.id.base_toolbar_popup_view_figure_stroke_width, disposeBag)
        setSeekBarChange(R.id.base_toolbar_popup_view_figure_stroke_alpha, disposeBag)

        // button events addressed to this popup instance
        disposeBag.add(reactor.state
                .map { Pair(it.eventHashCode, it.eventId) }
                .filter { it.first == hashCode() && it.second != 0 }
                .subscribe {
                    val view = weakthis

                    if (view != null) {
                        // Routes eventId through the same handler as real button clicks, so an id
                        // such as the close button's id sent in state acts like tapping that
                        // button.
                        onToolbarAction(view, it.second)
                    }
                })

        disposeBag.add(findViewById<Spinner>(R.id.base_toolbar_popup_view_figure_stroke_type)
                .selectionEvents()
                .subscribe {
                    val view = weakthis

                    if (view != null) {
                        if (view.figureInfo != null) {
                            // The spinner position is the strokeType value itself, e.g. position 2
                            // stores strokeType 2.
                            val toolSelection = it.view.selectedItemPosition

                            // Skips the write when unchanged; setSelection from the state sync
                            // also fires a selection event, and this guard stops it from notifying
                            // again.
                            if (view.figureInfo!!.strokeType != toolSelection) {
                                view.figureInfo!!.strokeType = toolSelection
                                view.notifyFigureChanged()
                            }
                        }
                    }
                })

        // toolbar info updates for every popup (0) or for this one
        disposeBag.add(reactor.state
                .map { Pair(it.toolbarInfoUpdateResId, it.toolbarInfo) }
                .filter { it.first == 0 || it.first == id }
                .subscribe {
                    // A null toolbarInfo in state leaves the widgets as they are.
                    val view = weakthis ?: return@subscribe
                    val toolbarInfo = it.second ?: return@subscribe

                    val current = view.figureInfo
                    if (current != null) {
                        // Compares by identity: figureInfo is replaced only when the reactor holds
                        // a different object, otherwise the instance already edited in place is
                        // kept.
                        if (current !== toolbarInfo.getInfo(AnnotInfo.ToolType.FIGURE.index)!!) {
                            view.figureInfo = toolbarInfo.getInfo(AnnotInfo.ToolType.FIGURE.index) as AnnotFigureInfo
                        }
                    } else {
                        view.figureInfo = toolbarInfo.getInfo(AnnotInfo.ToolType.FIGURE.index) as AnnotFigureInfo
                    }

                    val j = view.figureInfo

                    if (j != null) {
                        // shape
                        with(view.findViewById<RadioGroup>(R.id.base_toolbar_figure_style1)) {
                            // figureType 0 to 3 selects a button in the first group by index, e.g.
                            // 2 checks the rectangle id; higher values clear this group.
                            if (j.figureType < firstStyleIds.size) {
                                val id = firstStyleIds[j.figureType]

                                if (checkedRadioButtonId != id) {
                                    check(id)
                                }
                            } else {
                                clearCheck()
                            }
                        }
                        // arrow
                        with(view.findViewById<RadioGroup>(R.id.base_toolbar_figure_style2)) {
                            if (j.figureType >= firstStyleIds.size) {
                                // figureType 4 and up maps to the second group after subtracting
                                // its size of 4, e.g. figureType 5 checks arrow_up.
                                val id = secondStyleIds[j.figureType - firstStyleIds.size]

                                if (checkedRadioButtonId != id) {
                                    check(id)
                                }
                            } else {
                                clearCheck()
                            }
                        }

                        // stroke width
                        with(view.findViewById<SeekBar>(R.id.base_toolbar_popup_view_figure_stroke_width)) {
                            // The range is forced to 1..10 on every sync before progress is set,
                            // so SeekBar clamps a stored width into that range.
                            if (min != 1) min = 1
                            if (max != 10) max = 10

                            // Width and alpha are kept per figure type, so switching shape shows
                            // that shape's own stored values.
                            val width = j.strokeWidth[j.figureType]

                            // Setting progress here fires only a progress-change event, which
                            // updates the number label; the value is stored only on a stop event,
                            // so this does not loop back.
                            if (progress != width) {
                                progress = width
                            }
                        }
                        // stroke Alpha
                        with(view.findViewById<SeekBar>(R.id.base_toolbar_popup_view_figure_stroke_alpha)) {
                            val alpha = j.strokeAlpha[j.figureType]

                            if (progress != alpha) {
                                progress = alpha
                            }
                        }
                        // stroke Color
                        with(view.findViewById<RadioGroup>(R.id.base_toolbar_popup_view_figure_color)) {
                            // paletteId indexes paletteColorIds, whose entry 0 is the custom
                            // palette button itself and entries 1 to 5 are the fixed colors.
                            val id = paletteColorIds[j.paletteId]
                            if (checkedRadioButtonId != id) {
                                check(id)
                            }
                        }
                        // A custom color of 0 leaves the palette button's background unchanged.
                        if (j.getPaletteColor() != 0) {
                            view.findViewById<View>(R.id.base_toolbar_popup_view_figure_palette).setBackgroundColor(j.getPaletteColor())
                        }
                        with(view.findViewById<Spinner>(R.id.base_toolbar_popup_view_figure_stroke_type)) {
                            if (selectedItemPosition != j.strokeType) {
                                setSelection(j.strokeType)
                            }
                        }
                        // inner
                        val range = view.findViewById<RadioGroup>(R.id.base_toolbar_popup_view_figure_inner_color)
                        with(range) {
                            val id = paletteInnerColorIds[j.paletteInnerId]
                            if (checkedRadioButtonId != id) {
                                check(id)
                            }
                        }
                        if (j.getPaletteInnerColor() != 0) {
                            view.findViewById<View>(R.id.base_toolbar_popup_view_figure_inner_palette).setBackgroundColor(j.getPaletteInnerColor())
                        }

                        // Fill choices are enabled only for first-group figures (figureType below
                        // 4); for the others each inner button is disabled and painted grey
                        // instead of its color.
                        val enabled = j.figureType < firstStyleIds.size
                        val palette_2 = j.paletteInnerColor

                        (0..range.childCount - 1).toList().forEach { i ->
                            (range.getChildAt(i) as RadioButton).apply {
                                isEnabled = enabled
                                // Child i takes paletteInnerColor[i], so that list needs at least
                                // as many entries as the group has children.
                                setBackgroundColor((if (enabled) palette_2[i] else Color.GRAY))
                            }
                        }
                    }
                })
    }

    /**
     * Sends UpdateToolbarInfoResIdAction with this view's id; the state subscription in bind
     * accepts updates tagged with that id or 0 and re-applies figureInfo to the widgets. Nothing
     * is sent while figureInfo is null.
     */
    fun notifyFigureChanged() {

        if (reactor != null && figureInfo != null) {
            reactor.action.accept(EbookViewReactor.EbookViewAction.UpdateToolbarInfoResIdAction(id))
        }
    }

    fun setEventClick(rid: Int, disposeBag: CompositeDisposable) {

        val view = findViewById<View>(rid)

        if (view != null) {
            val weakthis by WeakHolder(this)

            // throttleFirst passes a tap and drops further taps for the next 500 ms, so a quick
            // double tap cannot open two color dialogs or send close twice.
            disposeBag.add(view.clicks().throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe {
                        val figure = weakthis

                        if (figure != null) {
                            onToolbarAction(figure, rid)
                        }
                    })
        }
    }

    fun setCheckChange(id: Int, disposeBag: CompositeDisposable) {

        val group = findViewById<RadioGroup>(id)

        if (group != null) {
            val weakthis by WeakHolder(this)

            // checkedChanges emits the current checked id on subscribe and -1 when a group is
            // cleared; ids found in none of the four lists, -1 included, end in the else branch
            // without notifying.
            disposeBag.add(group.checkedChanges()
                    .subscribe {
                        val view = weakthis ?: return@subscribe
                        val i = view.figureInfo

                        when {
                            // One handler serves all four groups: the emitted id is looked up in
                            // each id list in turn, and its index becomes the field value.
                            firstStyleIds.contains(it) -> {
                                val index = firstStyleIds.indexOf(it)

                                // Returning when the value is unchanged keeps check() calls from
                                // the state sync from producing another update.
                                if (i == null || i.figureType == index) return@subscribe
                                i.figureType = index
                            }
                            secondStyleIds.contains(it) -> {
                                // Offset by the first group's size, e.g. the arrows button at
                                // index 3 gives figureType 7.
                                val index = secondStyleIds.indexOf(it).plus(firstStyleIds.size)

                                if (i == null || i.figureType == index) return@subscribe
                                i.figureType = index
                            }
                            paletteColorIds.contains(it) -> {
                                val index = paletteColorIds.indexOf(it)

                                if (i == null || i.paletteId == index) return@subscribe
                                i.paletteId = index
                            }
                            paletteInnerColorIds.contains(it) -> {
                                val index = paletteInnerColorIds.indexOf(it)

                                if (i == null || i.paletteInnerId == index) return@subscribe
                                i.paletteInnerId = index
                            }
                            else -> return@subscribe
                        }

                        view.notifyFigureChanged()
                    })
        }
    }

    fun setSeekBarChange(id: Int, disposeBag: CompositeDisposable) {

        val bar = findViewById<SeekBar>(id)

        if (bar != null) {
            val weakthis by WeakHolder(this)

            disposeBag.add(bar.changeEvents()
                    .subscribe {
                        val view = weakthis

                        if (view != null) {
                            view.onSeekBarChange(it)
                        }
                    })
        }
    }

    private fun onSeekBarChange(event: SeekBarChangeEvent) {

        val seekBar = event.view

        // Only stop (release) events write progress into figureInfo and notify. Every other change
        // event only refreshes the numeric label.
        if (event is SeekBarStopChangeEvent) {
            setStorkData(seekBar)
        } else {
            setStorkDataText(seekBar)
        }
    }

    private fun setStorkData(bar: SeekBar) {

        val progress = bar.progress

        // Writes only into the slot of the current figureType, e.g. releasing the width bar at 4
        // while figureType is 1 sets strokeWidth[1] to 4.
        when (bar.id) {
            R.id.base_toolbar_popup_view_figure_stroke_alpha -> {
                val i = figureInfo ?: return

                // An unchanged value returns before notifyFigureChanged.
                if (i.strokeAlpha[i.figureType] == progress) return
                i.strokeAlpha[i.figureType] = progress
            }
            R.id.base_toolbar_popup_view_figure_stroke_width -> {
                val i = figureInfo ?: return

                if (i.strokeWidth[i.figureType] == progress) return
                i.strokeWidth[i.figureType] = progress
            }
            else -> return
        }

        notifyFigureChanged()
    }

    private fun setStorkDataText(bar: SeekBar) {

        val progress = bar.progress

        // Any bar other than the width bar updates the alpha label.
        val textView: TextView = if (bar.id == R.id.base_toolbar_popup_view_figure_stroke_width) {
            findViewById(R.id.base_toolbar_popup_view_figure_stroke_width_text)
        } else {
            findViewById(R.id.base_toolbar_popup_view_figure_stroke_alpha_text)
        }

        textView.text = progress.toString()
    }

    /**
     * Spinner adapter whose items are drawable resource ids; each row is a new ImageView showing
     * that drawable, and the item id is the position.
     */
    class FigureAdapter(private val context: Context?, private val lineList: ArrayList<Int>) : BaseAdapter() {

        override fun getCount(): Int = lineList.size

        override fun getItem(position: Int): Any = lineList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            return ImageView(context).apply {
                setImageResource(getItem(position) as Int)
            }
        }
    }

    companion object {

        private val firstStyleIds = arrayListOf(R.id.base_toolbar_popup_view_figure_circle, R.id.base_toolbar_popup_view_figure_triangle, R.id.base_toolbar_popup_view_figure_rectangle, R.id.base_toolbar_popup_view_figure_pentagon)

        private val secondStyleIds = arrayListOf(R.id.base_toolbar_popup_view_figure_line, R.id.base_toolbar_popup_view_figure_arrow_up, R.id.base_toolbar_popup_view_figure_arrow_dn, R.id.base_toolbar_popup_view_figure_arrows)

        private val paletteColorIds = arrayListOf(R.id.base_toolbar_popup_view_figure_palette, R.id.base_toolbar_popup_view_figure_color1, R.id.base_toolbar_popup_view_figure_color2, R.id.base_toolbar_popup_view_figure_color3, R.id.base_toolbar_popup_view_figure_color4, R.id.base_toolbar_popup_view_figure_color5)

        private val paletteInnerColorIds = arrayListOf(R.id.base_toolbar_popup_view_figure_inner_palette, R.id.base_toolbar_popup_view_figure_inner_color1, R.id.base_toolbar_popup_view_figure_inner_color2, R.id.base_toolbar_popup_view_figure_inner_color3, R.id.base_toolbar_popup_view_figure_inner_color4, R.id.base_toolbar_popup_view_figure_inner_color5)

        private val lineTypeResIds = arrayListOf(R.drawable.img_toolbar_figure_line_type1, R.drawable.img_toolbar_figure_line_type2, R.drawable.img_toolbar_figure_line_type3, R.drawable.img_toolbar_figure_line_type4)

        /**
         * Shared by real clicks and by eventId values from reactor state; ids other than close,
         * the two palettes and reset do nothing.
         */
        private fun onToolbarAction(pdfView: BaseToolbarPopupViewFigure, id: Int) {

            when (id) {
                R.id.base_toolbar_popup_view_figure_close -> {

                    if (pdfView.reactor != null) {
                        pdfView.reactor.action.accept(EbookViewReactor.EbookViewAction.EventClosePopupViewAction())
                    }
                }
                R.id.base_toolbar_popup_view_figure_inner_palette -> {
                    val i = pdfView.figureInfo

                    if (i != null) {
                        val dialog = ColorPickerDialog(pdfView.context.findActivity()!!)
                        // Opens the picker on the stored fill color, or on -1 when it is 0; the
                        // callback reads figureInfo again, since it may have been replaced while
                        // the dialog was open, and stores and notifies only a different color.
                        dialog.color = i.getPaletteInnerColor().takeIf { it != 0 } ?: -1
                        dialog.colorListener = IntCallback { color ->
                            if (pdfView.figureInfo?.getPaletteInnerColor() != color) {
                                pdfView.figureInfo?.setPaletteInnerColor(color)
                                pdfView.notifyFigureChanged()
                            }
                        }
                        dialog.show()
                    }
                }
                R.id.base_toolbar_popup_view_figure_palette -> {
                    val i = pdfView.figureInfo

                    if (i != null) {
                        val dialog = ColorPickerDialog(pdfView.context.findActivity()!!)
                        // Same flow as the fill picker, applied to the outline color.
                        dialog.color = i.getPaletteColor().takeIf { it != 0 } ?: -1
                        dialog.colorListener = IntCallback { color ->
                            if (pdfView.figureInfo?.getPaletteColor() != color) {
                                pdfView.figureInfo?.setPaletteColor(color)
                                pdfView.notifyFigureChanged()
                            }
                        }
                        dialog.show()
                    }
                }
                R.id.base_toolbar_popup_view_figure_reset -> {
                    val i = pdfView.figureInfo

                    if (i != null) {
                        // restoreValues runs on the model in place, and the notify then lets the
                        // state sync redraw the widgets from it.
                        i.restoreValues()
                        pdfView.notifyFigureChanged()
                    }
                }
                else -> {}
            }
        }
    }

}

/*
 * Syncs the pen popup's controls to the toolbar info in reactor state. It resolves penInfo from
 * the entry at penIndex, then sets the style group, the width bar's range and progress, the alpha
 * progress, the colour group and the button tints from that object. Each bar and colour group
 * write is skipped when the control already shows the value. The checks that do fire meet the
 * equality guards in the popup's handlers, so a sync sends no new notify.
 */
package kr.co.obdafen.ebook.common

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import kotlin.jvm.internal.Lambda
import kr.co.obdafen.ebook.R
import kr.co.obdafen.ebook.data.model.ToolbarInfo
import kr.co.obdafen.ebook.data.model.annot.AnnotPenInfo

internal class BaseToolbarPopupViewPenBind6(private val weak: WeakHolder<BaseToolbarPopupViewPen>) : Lambda<Unit>(1), Function1<Pair<Int, ToolbarInfo?>, Unit> {
    override fun invoke(it: Pair<Int, ToolbarInfo?>) {
        val weakthis by weak
        // A cleared holder or a missing toolbarInfo ends the sync with no change.
        val pen: BaseToolbarPopupViewPen = weakthis ?: return
        val toolbarInfo = it.second ?: return
        // An existing penInfo follows the reactor's entry when that is another object. With none
        // yet, the entry is taken directly. A null entry or one that is not an AnnotPenInfo throws.
        pen.penInfo?.let {
            if (it !== toolbarInfo.getInfo(pen.penIndex)!!) {
                pen.penInfo = toolbarInfo.getInfo(pen.penIndex) as AnnotPenInfo
            }
        } ?: run {
            pen.penInfo = toolbarInfo.getInfo(pen.penIndex) as AnnotPenInfo
        }
        val info: AnnotPenInfo = pen.penInfo ?: return
        var radioGroup: RadioGroup = pen.findViewById<View>(R.id.base_toolbar_pen_style) as RadioGroup
        radioGroup.check(if (info.penType == 0) R.id.base_toolbar_pen_style1 else R.id.base_toolbar_pen_style2)
        var seekBar: SeekBar = pen.findViewById<View>(R.id.base_toolbar_popup_view_pen_stroke_width) as SeekBar
        // Type 0 uses a width range of 1-10 and any other type uses 10-30. Min is set before max,
        // and both are set before progress, so setProgress clamps against the new range; e.g. a
        // switch to type 0 with 20 stored for type 0 shows 10.
        val minValue: Int = if (info.penType == 0) 1 else 10
        if (seekBar.getMin() != minValue) {
            seekBar.setMin(minValue)
        }
        val maxValue: Int = if (info.penType != 0) 30 else 10
        if (seekBar.getMax() != maxValue) {
            seekBar.setMax(maxValue)
        }
        val strokeValue: Int = info.strokeWidth[info.penType]
        // setProgress emits a progress event, not a stop event, so handleSeekBarEvent only
        // refreshes the label and nothing is written back.
        if (seekBar.getProgress() != strokeValue) {
            seekBar.setProgress(strokeValue)
        }
        seekBar = pen.findViewById<View>(R.id.base_toolbar_popup_view_pen_stroke_alpha) as SeekBar
        val alphaValue: Int = info.strokeAlpha[info.penType]
        if (seekBar.getProgress() != alphaValue) {
            seekBar.setProgress(alphaValue)
        }
        radioGroup = pen.findViewById<View>(R.id.base_toolbar_popup_view_pen_color) as RadioGroup
        // Slots 1-5 map to the colour buttons; 0 and any other id fall to the palette button.
        val paletteResId: Int = when (info.paletteId) {
            1 -> R.id.base_toolbar_popup_view_pen_color1
            2 -> R.id.base_toolbar_popup_view_pen_color2
            3 -> R.id.base_toolbar_popup_view_pen_color3
            4 -> R.id.base_toolbar_popup_view_pen_color4
            5 -> R.id.base_toolbar_popup_view_pen_color5
            else -> R.id.base_toolbar_popup_view_pen_palette
        }
        if (radioGroup.getCheckedRadioButtonId() != paletteResId) {
            radioGroup.check(paletteResId)
        }
        // The active slot's colour tints both style buttons; a 0 entry leaves their previous tint
        // in place.
        val paletteColor: Int = info.paletteColor[info.paletteId]
        if (paletteColor != 0) {
            (pen.findViewById<View>(R.id.base_toolbar_pen_style1) as RadioButton).setBackgroundColor(
                paletteColor
            )
            (pen.findViewById<View>(R.id.base_toolbar_pen_style2) as RadioButton).setBackgroundColor(
                paletteColor
            )
        }
        // The palette button shows getPaletteColor's value, the colour the picker opens on,
        // whenever it is nonzero, whichever slot is active.
        if (info.getPaletteColor() != 0) {
            pen.findViewById<View>(R.id.base_toolbar_popup_view_pen_palette)
                .setBackgroundColor(info.getPaletteColor())
        }
    }
}

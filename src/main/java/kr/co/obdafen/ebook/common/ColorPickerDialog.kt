/*
 * Shows a colour popup with a hue bar, a saturation/value box, seven swatches and OK/Cancel
 * buttons, and reports the chosen colour through colorListener before closing. Callers set color
 * before show(); the setter stores the value as both currentColor and originalColor. show() sizes
 * the window and loads the pickers from currentColor's HSV. Every button and swatch goes through
 * onClick, which turns the view id into an index for applyColor.
 */
package kr.co.obdafen.ebook.common

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import kr.co.obdafen.ebook.R
import app.ui.picker.IntCallback
import udk.android.colorpicker.HuePicker
import udk.android.colorpicker.SatValPicker
import util.Lists

/**
 *
 * 색상 선택 팝업.
 * 
 */
class ColorPickerDialog(val activity: Activity) : Dialog(activity), View.OnClickListener {
	var colorListener: IntCallback? = null
	var originalColor = 0
	var currentColor = 0
	var satValPicker: SatValPicker? = null
	var huePicker: HuePicker? = null
	var satValText: TextView? = null
	var firstColorView: View? = null

	var currentHex = "#ffffffff"

	override fun dismiss() {
		super.dismiss()
	}

	/**
	 * Index 0 reports originalColor and any other index reads COLOR_DEFAULT, so slot 0 of that
	 * list is never read here; index 2, for example, reports the colour parsed from its third
	 * entry. The dialog closes even when no listener is set.
	 */
	fun applyColor(index: Int) {
		if (colorListener != null) {
			val pickedColor: Int = if (index == 0) {
				originalColor
			} else {
				COLOR_DEFAULT[index]
			}
			colorListener!!.onValueSelected(pickedColor)
			val hexVal = Integer.toHexString(pickedColor)
		}
		dismiss()
	}

	override fun onClick(v: View?) {
		if (v == null) {
			return
		}
		// OK and the first swatch both map to 0, so both report originalColor; Cancel closes
		// without calling the listener, and unknown ids do nothing.
		val pos: Int = when (v.id) {
			R.id.color_picker_cancel -> {
				dismiss()
				return
			}
			R.id.color_picker_ok -> {
				0
			}
			R.id.color_picker_color1 -> {
				0
			}
			R.id.color_picker_color2 -> {
				1
			}
			R.id.color_picker_color3 -> {
				2
			}
			R.id.color_picker_color4 -> {
				3
			}
			R.id.color_picker_color5 -> {
				4
			}
			R.id.color_picker_color6 -> {
				5
			}
			R.id.color_picker_color7 -> {
				6
			}
			else -> return
		}
		applyColor(pos)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the inflate below.
		requestWindowFeature(Window.FEATURE_NO_TITLE)
		window?.setBackgroundDrawableResource(android.R.color.transparent)
		setContentView(LayoutInflater.from(activity).inflate(R.layout.base_color_picker_dialog, null))
		huePicker = findViewById(R.id.color_picker_hueBar)
		huePicker!!.setOnHuePickedListener(HuePickedListener(this))
		satValPicker = findViewById(R.id.color_picker_satvalbox)
		satValPicker!!.setOnColorSelectedListener(SatValColorSelectedListener(this))
		satValText = findViewById(R.id.color_picker_satvaltext)
		firstColorView = findViewById(R.id.color_picker_color1)
		val done = findViewById<View>(R.id.color_picker_ok)
		done.setOnClickListener(this)
		val cancel = findViewById<View>(R.id.color_picker_cancel)
		cancel.setOnClickListener(this)
		// The swatches go through onClick too.
		for (id in arrayOf(R.id.color_picker_color1, R.id.color_picker_color2, R.id.color_picker_color3, R.id.color_picker_color4,
				R.id.color_picker_color5, R.id.color_picker_color6, R.id.color_picker_color7)) findViewById<View>(id).setOnClickListener(this)
	}

	override fun show() {
		super.show()
		// Sizes are applied after super.show(), from dimension resources in pixels truncated to
		// Int.
		val width = activity.resources.getDimension(R.dimen.base_color_picker_dialog_width).toInt()
		val height = activity.resources.getDimension(R.dimen.base_color_picker_dialog_height).toInt()
		window?.setLayout(width, height)
		val hsv = FloatArray(3)
		val color = currentColor
		// Example: currentColor 0xFF0000FF gives hsv [240, 1, 1], so the box gets saturation 1 and
		// value 1 and the bar's target is 240; the hue is truncated, so 210.6 becomes 210.
		Color.colorToHSV(color, hsv)
		// 채도/명도 값을 피커에 직접 지정 (this picker reports its colour, with the hex text, on every change)
		val picker = satValPicker!!
		picker.saturation = hsv[1]
		picker.value = hsv[2]
		// When the bar already sits at that hue, setHue hands it to the box directly; otherwise
		// only the bar's progress is changed.
		if (huePicker!!.progress != hsv[0].toInt()) {
			huePicker!!.progress = hsv[0].toInt()
		} else {
			satValPicker!!.setHue(huePicker!!.progress)
		}
	}

	companion object {
		@JvmField
		val COLOR_DEFAULT: ArrayList<Int> = Lists.newArrayList<Int>(
			0, Color.parseColor("#F97316"),
			Color.parseColor("#FACC15"), Color.parseColor("#4ADE80"),
			Color.parseColor("#2DD4BF"), Color.parseColor("#3B82F6"),
			Color.parseColor("#6366F1")
		)
	}

	/** The colour the picker opens on; OK reports it until the box picks another. */
	var color: Int
		get() = currentColor
		set(value) {
			currentColor = value
			originalColor = value
		}
}

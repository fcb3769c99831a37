package kr.co.obdafen.ebook.common

import udk.android.colorpicker.HuePicker

/** A hue picked on the colour picker's bar becomes the hue of its saturation/value box. */
class HuePickedListener(private val dialog: ColorPickerDialog) : HuePicker.OnHuePickedListener {
    override fun onPicked(hue: Int) {
        dialog.satValPicker?.setHue(hue)
    }
}

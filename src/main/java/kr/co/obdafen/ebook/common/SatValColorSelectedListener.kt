package kr.co.obdafen.ebook.common

import udk.android.colorpicker.SatValPicker

/**
 * The colour chosen in the picker's box becomes the one OK (and the first swatch) reports: the
 * first swatch shows it and the text its hex value.
 */
class SatValColorSelectedListener(private val dialog: ColorPickerDialog) : SatValPicker.OnColorSelectedListener {
    override fun onColorSelected(color: Int) {
        dialog.originalColor = color
        dialog.currentHex = "#" + Integer.toHexString(color)
        dialog.satValText?.text = dialog.currentHex
        dialog.firstColorView?.setBackgroundColor(color)
    }
}

package colorpicker

/** Told the colour the user picked. */
interface OnColorSelectListener {
    fun onColorSelected(color: Int)
}

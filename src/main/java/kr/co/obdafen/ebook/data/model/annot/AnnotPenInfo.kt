/*
 * Holds the settings of one pen tool: a pen type, two-entry stroke width and alpha lists, a
 * palette id, and a palette whose slot 0 holds the tool's own color. create, restoreValues and
 * update all fill the object through setValues, which copies list contents rather than sharing the
 * given lists. The width and alpha getters and setters read or write the entry chosen by penType.
 * With the two-entry defaults, penType must stay 0 or 1. isEqual compares the same fields that
 * update copies.
 */
package kr.co.obdafen.ebook.data.model.annot

import android.graphics.Color

class AnnotPenInfo(tooltype: ToolType) : AnnotInfo(tooltype) {
    companion object {
        val DEFAULT_PALETTE_ID = 0
        val DEFAULT_TYPE = 0
        /**
         * Entries 0 and 1 hold the values for penType 0 and 1. setValues copies them, so edits to
         * one instance never change these shared defaults.
         */
        val DEFAULT_STROKE_WIDTH = arrayListOf(1, 10)
        val DEFAULT_STROKE_ALPHA = arrayListOf(70, 20)

        /**
         * restoreValues is required here because init leaves every list empty, and any getter
         * would throw on a fresh instance.
         */
        fun create(tooltype: ToolType): AnnotPenInfo {
            val info = AnnotPenInfo(tooltype)
            info.restoreValues()
            return info
        }
    }

    var penType: Int
    var strokeWidth: ArrayList<Int>     // by 타입
    var strokeAlpha: ArrayList<Int>     // by 타입
    var paletteId = DEFAULT_PALETTE_ID
    var paletteColor: ArrayList<Int>

    init {
        penType = DEFAULT_TYPE
        strokeWidth = arrayListOf()
        strokeAlpha = arrayListOf()
        paletteColor = arrayListOf()
    }

    /**
     * The palette is rebuilt from DEFAULT_PALETTE_COLORS and then only slot 0 is overwritten. Any
     * changes to other slots are lost, and the default palette must not be empty.
     */
    private fun setValues(penType: Int, widths: ArrayList<Int>, alphas: ArrayList<Int>, paletteId: Int, firstColor: Int) {
        this.penType = penType
        this.strokeWidth.clear()
        this.strokeWidth.addAll(widths)
        this.strokeAlpha.clear()
        this.strokeAlpha.addAll(alphas)
        this.paletteId = paletteId
        this.paletteColor.clear()
        this.paletteColor.addAll(DEFAULT_PALETTE_COLORS)
        this.paletteColor[0] = firstColor
    }

    /**
     * Only both width and alpha entries, the palette id and palette slot 0 are compared. Other
     * palette slots are ignored, and a non-pen rhs gives false.
     */
    override fun isEqual(rhs: AnnotInfo): Boolean {
        if (rhs is AnnotPenInfo) {
            return penType == rhs.penType &&
                    strokeWidth[0] == rhs.strokeWidth[0] &&
                    strokeWidth[1] == rhs.strokeWidth[1] &&
                    strokeAlpha[0] == rhs.strokeAlpha[0] &&
                    strokeAlpha[1] == rhs.strokeAlpha[1] &&
                    paletteId == rhs.paletteId &&
                    paletteColor[0] == rhs.paletteColor[0]
        }
        return false
    }

    /**
     * PEN1 to PEN3 use type 0, while PEN4 and PEN5 use type 1. Any other tool type leaves the
     * object as it is, which is still empty if it is new.
     */
    override fun restoreValues() {
        when (toolType) {
            ToolType.PEN1 -> setValues(DEFAULT_TYPE, DEFAULT_STROKE_WIDTH, DEFAULT_STROKE_ALPHA, DEFAULT_PALETTE_ID, Color.BLACK)
            ToolType.PEN2 -> setValues(DEFAULT_TYPE, DEFAULT_STROKE_WIDTH, DEFAULT_STROKE_ALPHA, DEFAULT_PALETTE_ID, Color.parseColor("#F6805A"))
            ToolType.PEN3 -> setValues(DEFAULT_TYPE, DEFAULT_STROKE_WIDTH, DEFAULT_STROKE_ALPHA, DEFAULT_PALETTE_ID, Color.parseColor("#2E84F5"))
            ToolType.PEN4 -> setValues(1, DEFAULT_STROKE_WIDTH, DEFAULT_STROKE_ALPHA, DEFAULT_PALETTE_ID, Color.YELLOW)
            ToolType.PEN5 -> setValues(1, DEFAULT_STROKE_WIDTH, DEFAULT_STROKE_ALPHA, DEFAULT_PALETTE_ID, Color.GREEN)
            else -> {
            }
        }
    }

    fun getColor(): Int {
        return paletteColor[paletteId]
    }

    /**
     * Stroke alpha is treated as a percentage and scaled to 0–255 with integer math, for example
     * 20 gives 5100 / 100 = 51. Only the RGB of the palette color is kept.
     */
    fun getColorWithAlpah(): Int {
        val alpha = getStrokeAlpha() * 255 / 100
        val color = getColor()
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    fun getPaletteColor(): Int {
        return paletteColor[0]
    }

    fun getStrokeAlpha(): Int {
        return strokeAlpha[penType]
    }

    fun getStrokeWidth(): Int {
        return strokeWidth[penType]
    }

    fun setPaletteColor(colorRgb: Int) {
        paletteColor[0] = colorRgb
    }

    /**
     * This writes only the current penType's entry. Switching penType brings back the value stored
     * for the other type.
     */
    fun setStrokeAlpha(alpha: Int) {
        strokeAlpha[penType] = alpha
    }

    fun setStrokeWidth(strokeWidth: Int) {
        this.strokeWidth[penType] = strokeWidth
    }

    /**
     * rhs로 현재 객체를 변경 한다.
     *
     * @param rhs
     */
    fun update(rhs: AnnotPenInfo) {
        // Only palette slot 0 is taken from rhs. The other slots are reset to the defaults.
        setValues(rhs.penType, rhs.strokeWidth, rhs.strokeAlpha, rhs.paletteId, rhs.getPaletteColor())
    }
}

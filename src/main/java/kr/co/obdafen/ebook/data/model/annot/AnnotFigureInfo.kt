/*
 * Holds the figure drawing tool's settings: figure kind, a stroke width and alpha kept per kind,
 * outline and fill palette choices, and a dash style. create, restoreValues and update all fill
 * the lists through setValues, so an instance built by the constructor alone has empty lists, and
 * the index getters cannot be used until one of those runs. The getters resolve the chosen kind,
 * palette entry or dash style by index into these lists and into the shared tables of AnnotInfo.
 */
package kr.co.obdafen.ebook.data.model.annot

import android.graphics.Color

class AnnotFigureInfo(tooltype: ToolType) : AnnotInfo(tooltype) {
    companion object {
        val DEFAULT_TYPE = 3
        /**
         * There is one entry per figure type, indexed by figureType, so the default type 3 starts
         * with width 3 and alpha 70.
         */
        val DEFAULT_STROKE_WIDTH = arrayListOf(3, 3, 3, 3, 3, 3, 3, 3)
        val DEFAULT_STROKE_ALPHA = arrayListOf(70, 70, 70, 70, 70, 70, 70, 70)
        val DEFAULT_PALETTE_ID = 1
        val DEFAULT_COLOR = 0
        val DEFAULT_STROKE_TYPE = 3
        val DEFAULT_PALETTE_INNER_ID = 1
        val DEFAULT_INNER_COLOR = 0

        fun create(): AnnotFigureInfo {
            return AnnotFigureInfo(ToolType.FIGURE).apply {
                restoreValues()
            }
        }
    }

    var figureType: Int = DEFAULT_TYPE
    var strokeWidth: ArrayList<Int> = arrayListOf()
    var strokeAlpha: ArrayList<Int> = arrayListOf()
    var paletteId: Int = DEFAULT_PALETTE_ID
    var paletteColor: ArrayList<Int> = arrayListOf()
    var strokeType: Int = DEFAULT_STROKE_TYPE
    var paletteInnerId: Int = DEFAULT_PALETTE_INNER_ID
    var paletteInnerColor: ArrayList<Int> = arrayListOf()

    /**
     * Copies values into the existing lists instead of replacing them, so each field keeps the
     * same list object. Both palettes are rebuilt from the shared defaults, and only slot 0 takes
     * the given color.
     */
    private fun setValues(
        figureType: Int,
        strokeWidths: ArrayList<Int>,
        strokeAlphas: ArrayList<Int>,
        paletteId: Int,
        paletteColor: Int,
        strokeType: Int,
        innerPaletteId: Int,
        innerColor: Int
    ) {
        this.figureType = figureType
        this.strokeWidth.clear()
        this.strokeWidth.addAll(strokeWidths)
        this.strokeAlpha.clear()
        this.strokeAlpha.addAll(strokeAlphas)
        this.paletteId = paletteId
        this.paletteColor.clear()
        this.paletteColor.addAll(DEFAULT_PALETTE_COLORS)
        this.paletteColor[0] = paletteColor
        this.strokeType = strokeType
        paletteInnerId = innerPaletteId
        paletteInnerColor.clear()
        paletteInnerColor.addAll(DEFAULT_PALETTE_INNER_COLORS)
        paletteInnerColor[0] = innerColor
    }

    /**
     * The default paletteId 1 selects black in the outline palette; index 0 is the user-picked
     * slot.
     */
    val color: Int
        get() = paletteColor[paletteId]

    val colorWithAlpah: Int
        get() {
            // Converts the 0–100 alpha to 0–255 with integer division, so the default 70 gives
            // 178.
            val alpha = getStrokeAlpha() * 255 / 100
            val c = color
            return Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c))
        }

    val innerColor: Int
        get() = paletteInnerColor[paletteInnerId]

    val innerColorWithAlpah: Int
        get() {
            // The fill uses the same stroke alpha as the outline, so both fade together.
            val alpha = getStrokeAlpha() * 255 / 100
            val c = innerColor
            return Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c))
        }

    /**
     * With the default strokeType 3 this reads the last table entry, which is null.
     */
    val lineDashPattern: DoubleArray?
        get() = DEFAULT_LINE_DASH_PATTERN[strokeType]

    // Slot 0 of the palette holds the user-picked color
    fun getPaletteColor(): Int {
        return paletteColor[0]
    }

    fun setPaletteColor(value: Int) {
        paletteColor[0] = value
    }

    fun getPaletteInnerColor(): Int {
        return paletteInnerColor[0]
    }

    fun setPaletteInnerColor(value: Int) {
        paletteInnerColor[0] = value
    }

    // Alpha and width are kept per figure type
    fun getStrokeAlpha(): Int {
        return strokeAlpha[figureType]
    }

    fun setStrokeAlpha(value: Int) {
        strokeAlpha[figureType] = value
    }

    fun getStrokeWidth(): Int {
        return strokeWidth[figureType]
    }

    fun setStrokeWidth(value: Int) {
        strokeWidth[figureType] = value
    }

    override fun isEqual(rhs: AnnotInfo): Boolean {
        var result = false
        if (rhs is AnnotFigureInfo) {
            if(figureType != rhs.figureType)
                return false

            // Walks this side's list, indexes rhs at the same positions and returns false at the
            // first difference.
            strokeWidth.forEachIndexed { index, value ->
                if(value != rhs.strokeWidth[index])
                    return false
            }

            strokeAlpha.forEachIndexed { index, value ->
                if(value != rhs.strokeAlpha[index])
                    return false
            }

            // Only slot 0 of each palette is compared, because setValues refills the other slots
            // from the shared defaults.
            if (paletteId != rhs.paletteId
                || paletteColor[0] != rhs.paletteColor[0]) return false

            if (strokeType != rhs.strokeType) return false

            if (paletteInnerId != rhs.paletteInnerId
                || paletteInnerColor[0] != rhs.paletteInnerColor[0]) return false

            result = true
        }
        return result
    }

    override fun restoreValues() {
        setValues(
            DEFAULT_TYPE,
            DEFAULT_STROKE_WIDTH,
            DEFAULT_STROKE_ALPHA,
            DEFAULT_PALETTE_ID,
            DEFAULT_COLOR,
            DEFAULT_STROKE_TYPE,
            DEFAULT_PALETTE_INNER_ID,
            DEFAULT_INNER_COLOR
        )
    }

    /**
     * The slot-0 colors of rhs are read through the getters, and the other palette slots come from
     * the defaults inside setValues.
     */
    fun update(rhs: AnnotFigureInfo) {
        setValues(
            rhs.figureType,
            rhs.strokeWidth,
            rhs.strokeAlpha,
            rhs.paletteId,
            rhs.getPaletteColor(),
            rhs.strokeType,
            rhs.paletteInnerId,
            rhs.getPaletteInnerColor()
        )
    }
}

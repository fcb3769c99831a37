/*
 * Serves as the base for the per-tool annotation settings. Each subclass records its ToolType and
 * supplies a reset and a value comparison, and the companion holds the color and dash tables that
 * the figure settings index into.
 */
package kr.co.obdafen.ebook.data.model.annot

import android.graphics.Color

abstract class AnnotInfo(toolType: ToolType) {
    companion object {
        /**
         * Slot 0 is transparent here, and a figure setting overwrites it with the user's color
         * when it copies this list.
         */
        val DEFAULT_PALETTE_COLORS = arrayListOf(
            Color.TRANSPARENT,
            Color.BLACK,
            Color.parseColor("#F6805A"),
            Color.parseColor("#F8B30E"),
            Color.parseColor("#3BBDA5"),
            Color.parseColor("#2E84F5")
        )
        val DEFAULT_PALETTE_INNER_COLORS = arrayListOf(
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.parseColor("#F6805A"),
            Color.parseColor("#F8B30E"),
            Color.parseColor("#3BBDA5"),
            Color.parseColor("#2E84F5")
        )
        val DEFAULT_LINE_DASH_PATTERN =  arrayListOf(
            doubleArrayOf(1.0, 3.0),
            doubleArrayOf(4.0, 3.0),
            doubleArrayOf(6.0, 3.0, 2.0, 3.0),
            null
        )
    }

    val toolType: ToolType

    init {
        this.toolType = toolType
    }

    abstract fun isEqual(rhs:AnnotInfo): Boolean
    abstract fun restoreValues()

    /**
     * index runs from 0 to 8 in declaration order, and the five pen entries share the type string
     * PEN.
     */
    enum class ToolType(val type: String, val index : Int) {
        PEN1("PEN", 0),
        PEN2("PEN", 1),
        PEN3("PEN", 2),
        PEN4("PEN", 3),
        PEN5("PEN", 4),
        ERASER("ERASER", 5),
        FIGURE("FIGURE", 6),
        TEXT("TEXT", 7),
        MEMO("MEMO", 8)
    }
}

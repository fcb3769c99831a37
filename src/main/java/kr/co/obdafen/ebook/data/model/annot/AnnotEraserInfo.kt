/*
 * Holds the eraser tool's settings, a stroke width and whether only highlights are erased, with a
 * factory that starts from the defaults, a reset, a copy from another instance and a comparison of
 * the two fields.
 */
package kr.co.obdafen.ebook.data.model.annot

class AnnotEraserInfo(tooltype: ToolType) : AnnotInfo(tooltype) {

    companion object {
        val DEFAULT_STROKE_WIDTH = 3
        val DEFAULT_ONLY_HIGHLIGHT = false

        /**
         * Builds an ERASER-typed instance that is already reset to the defaults.
         */
        fun create(): AnnotEraserInfo {
            return AnnotEraserInfo(ToolType.ERASER).apply {
                restoreValues()
            }
        }
    }

    var strokeWidth: Int = DEFAULT_STROKE_WIDTH
    var onlyHighlight: Boolean = DEFAULT_ONLY_HIGHLIGHT

    private fun setValues(strokeWidth: Int, onlyHighlight: Boolean) {
        this.strokeWidth = strokeWidth
        this.onlyHighlight = onlyHighlight
    }

    /**
     * The comparison ignores toolType, so any eraser info with the same width and flag counts as
     * equal.
     */
    override fun isEqual(rhs: AnnotInfo): Boolean {
        var result = false
        if (rhs is AnnotEraserInfo) {
            if (strokeWidth == rhs.strokeWidth && onlyHighlight == rhs.onlyHighlight) {
                result = true
            }
        }
        return result
    }

    override fun restoreValues() {
        setValues(DEFAULT_STROKE_WIDTH, DEFAULT_ONLY_HIGHLIGHT)
    }

    fun update(rhs: AnnotEraserInfo) {
        setValues(rhs.strokeWidth, rhs.onlyHighlight)
    }
}

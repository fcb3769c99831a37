/*
 * Holds the settings of the text tool: a text type, a palette id and a palette whose slot 0 holds
 * the tool's own color. create, restoreValues and update all go through setValues, which rebuilds
 * the palette from DEFAULT_PALETTE_COLORS and then writes slot 0. getColor reads the slot chosen
 * by paletteId, so with the default id 5 the palette needs at least six entries.
 */
package kr.co.obdafen.ebook.data.model.annot

class AnnotTextInfo(tooltype: ToolType) : AnnotInfo(tooltype) {
    companion object {
        val DEFAULT_TYPE = 0
        val DEFAULT_PALETTE_ID = 5

        /**
         * restoreValues is required because init leaves the palette empty.
         */
        fun create(): AnnotTextInfo {
            val info = AnnotTextInfo(ToolType.TEXT)
            info.restoreValues()
            return info
        }
    }

    var textType: Int
    var paletteId = DEFAULT_PALETTE_ID
    var paletteColor: ArrayList<Int>

    init {
        textType = DEFAULT_TYPE
        paletteColor = arrayListOf()
    }

    /**
     * setPaletteColor writes slot 0, so this relies on the default palette having at least one
     * entry.
     */
    private fun setValues(textType: Int, paletteId: Int, firstColor: Int) {
        this.textType = textType
        this.paletteId = paletteId
        this.paletteColor.clear()
        this.paletteColor.addAll(DEFAULT_PALETTE_COLORS)
        this.setPaletteColor(firstColor)
    }

    /**
     * Of the palette, only slot 0 is compared.
     */
    override fun isEqual(rhs: AnnotInfo): Boolean {
        if (rhs is AnnotTextInfo) {
            return textType == rhs.textType &&
                    paletteId == rhs.paletteId &&
                    paletteColor[0] == rhs.paletteColor[0]
        }
        return false
    }

    override fun restoreValues() {
        // Slot 0 is set to 0. With palette id 5, getColor returns default slot 5, not this value.
        this.setValues(DEFAULT_TYPE, DEFAULT_PALETTE_ID, 0)
    }

    /**
     * 색상값
     *
     * @return paletteColor[paletteId]
     */
    fun getColor(): Int {
        return paletteColor[paletteId]
    }

    /**
     * 첫번째 색상
     *
     * @return paletteColor[0];
     */
    fun getPaletteColor(): Int {
        return paletteColor[0]
    }

    fun setPaletteColor(colorRgb: Int) {
        paletteColor[0] = colorRgb
    }

    /**
     * rhs로 현재 객체를 변경 한다.
     *
     * @param rhs
     */
    fun update(rhs: AnnotTextInfo) {
        // Only palette slot 0 comes from rhs. The other slots are reset to the defaults.
        this.setValues(rhs.textType, rhs.paletteId, rhs.getPaletteColor())
    }
}

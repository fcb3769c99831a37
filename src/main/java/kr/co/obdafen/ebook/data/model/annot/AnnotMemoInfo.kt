/*
 * Holds the memo tool's single setting, a memo type, with a factory that starts from the default,
 * a reset, and a comparison that matches any memo info of the same type.
 */
package kr.co.obdafen.ebook.data.model.annot

class AnnotMemoInfo(tooltype: ToolType) : AnnotInfo(tooltype) {

    companion object {
        val DEFAULT_MEMO_TYPE = 0
        val MEMO_ICON_SIZE = 24f

        fun create(): AnnotMemoInfo {
            return AnnotMemoInfo(ToolType.MEMO).apply {
                restoreValues()
            }
        }
    }

    var memoType: Int = DEFAULT_MEMO_TYPE
 
    private fun setValues(memoType: Int) {
        this.memoType = memoType
    }

    override fun isEqual(rhs: AnnotInfo): Boolean {
        return (rhs is AnnotMemoInfo) && memoType == rhs.memoType
    }

    override fun restoreValues() {
        setValues(DEFAULT_MEMO_TYPE)
    }
}

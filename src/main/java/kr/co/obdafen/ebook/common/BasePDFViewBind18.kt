/*
 * Passes a toolbar pair on only when its resource id is zero or more.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.ToolbarInfo

internal object BasePDFViewBind18 : (Pair<Int, ToolbarInfo?>) -> Boolean {
    override fun invoke(pair: Pair<Int, ToolbarInfo?>): Boolean = pair.first >= 0
}

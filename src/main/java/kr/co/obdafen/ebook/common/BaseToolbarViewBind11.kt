/*
 * Lets pen setup updates through only when their id is zero or more.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.ToolbarInfo

object BaseToolbarViewBind11: (Pair<Int, ToolbarInfo>) -> Boolean {
    override fun invoke(p: Pair<Int, ToolbarInfo>): Boolean = p.first >= 0
}

/*
 * Stores the new toolbar info on the held view unless both the old and new info are non-null and
 * isEqual says they match. It then calls changeTool either way.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.model.ToolbarInfo

internal class BasePDFViewBind19(private val weakThis: WeakHolder<BasePDFView>) : ((Pair<Int, ToolbarInfo?>) -> Unit) {
    override fun invoke(pair: Pair<Int, ToolbarInfo?>) {
        val v = weakThis.fromReactor() ?: return
        val info = pair.second
        val old = v.toolbarInfo
        if(old == null || info == null || !old.isEqual(info)) v.toolbarInfo = info
        v.changeTool()
    }
}

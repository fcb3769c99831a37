/*
 * When the selected id differs from the current one, keeps the old id as pendingToolId, stores the
 * new id and calls changeTool. An equal id does nothing.
 */
package kr.co.obdafen.ebook.common

internal class BasePDFViewBind21(private val weakThis: WeakHolder<BasePDFView>) : ((Int) -> Unit) {    // 선택된 툴바 ID
    override fun invoke(id: Int) {
        val v = weakThis.fromReactor() ?: return
        val k = v.toolbarId
        if(k != id) {
            v.pendingToolId = k
            v.toolbarId = id
            v.changeTool()
        }
    }
}

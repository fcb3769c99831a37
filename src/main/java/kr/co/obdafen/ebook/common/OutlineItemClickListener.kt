package kr.co.obdafen.ebook.common

import android.view.View
import udk.android.reader.pdf.OutlineNode

class OutlineItemClickListener(
    val item: OutlineNode,
    val owner: BaseEBookSideViewOutline.OutlineAdapter
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Only items with expanded set react to clicks; visibleItems is emptied before the full refresh.
        if (item.expanded) {
            // toggle the node and rebuild the visible list
            item.loaded = !(item.loaded)
            owner.visibleItems.clear()
            owner.recyclerView?.also { rv ->
                rv.adapter?.let { adapter ->
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}

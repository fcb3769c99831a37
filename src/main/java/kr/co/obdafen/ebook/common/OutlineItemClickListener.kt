package kr.co.obdafen.ebook.common

import android.view.View
import udk.android.reader.pdf.k_2

class OutlineItemClickListener(
    val item: k_2,
    val owner: BaseEBookSideViewOutline.OutlineAdapter
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Only items with e set react to clicks; visibleItems is emptied before the full refresh.
        if (item.e) {
            // toggle the node and rebuild the visible list
            item.f = !(item.f)
            owner.visibleItems.clear()
            owner.recyclerView?.also { rv ->
                rv.adapter?.let { adapter ->
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}

package kr.co.obdafen.ebook.common

import android.view.View

class ItemLongClickListener(val viewHolder: BaseEBookSideListView.SwipeListAdapter.DataViewHolder, private val longClick: () -> Unit): View.OnLongClickListener
{
    override fun onLongClick(v: View?): Boolean
    {
        // c() is called before the callback; returning true consumes the long press.
        viewHolder.c()
        longClick.invoke()
        return true
    }
}

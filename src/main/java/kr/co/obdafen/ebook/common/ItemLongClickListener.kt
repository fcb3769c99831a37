package kr.co.obdafen.ebook.common

import android.view.View

class ItemLongClickListener(val viewHolder: BaseEBookSideListView.SwipeListAdapter.DataViewHolder, private val longClick: () -> Unit): View.OnLongClickListener
{
    override fun onLongClick(v: View?): Boolean
    {
        // The holder's position is read before the callback; returning true consumes the long press.
        viewHolder.bindingAdapterPosition
        longClick.invoke()
        return true
    }
}

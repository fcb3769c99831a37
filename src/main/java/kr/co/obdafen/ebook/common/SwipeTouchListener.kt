/*
 * Before a touch reaches the list, closes the row that was last swiped if a different row is now
 * selected: its swipe view slides back, its item is unchecked and lastPosition is cleared.
 */
package kr.co.obdafen.ebook.common

import android.view.MotionEvent
import android.view.View

class SwipeTouchListener(private val swipeHelper: BaseEBookSideListView.SwipeCallback, private val recyclerView: BaseEBookSideListView): View.OnTouchListener
{
    override fun onTouch(v: View?, event: MotionEvent?): Boolean
    {
        if(swipeHelper.selectedPosition != swipeHelper.lastPosition && swipeHelper.lastPosition != null)
        {
            // If that row is off screen no holder is found and lastPosition stays, so the reset is
            // retried on the next touch.
            recyclerView.findViewHolderForAdapterPosition(swipeHelper.lastPosition!!)?.let{
                swipeHelper.getSwipeView(it).translationX = 0f
                (it as BaseEBookSideListView.SwipeListAdapter.DataViewHolder).run{
                    ownerAdapter.currentList[bindingAdapterPosition].checked = false
                }
                swipeHelper.lastPosition = null
            }
        }
        // Returning false lets the list handle the touch normally.
        return false
    }
}

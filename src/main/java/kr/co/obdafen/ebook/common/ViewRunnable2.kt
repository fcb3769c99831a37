/*
 * Applies one UI update chosen by id, casting the layout to the matching view: a page list
 * refresh, showing a note view, or a calendar refresh.
 */
package kr.co.obdafen.ebook.common

import android.view.View
import android.widget.LinearLayout

class ViewRunnable2(val l: LinearLayout, val id: Int) : Runnable {
    override fun run() {
        when (id) {
            0 -> (l as BaseEBookSideViewPage).listAdapter.notifyDataSetChanged()
            1 -> (l as BaseNoteMakeView).visibility = View.VISIBLE
            else -> (l as CalendarView).refresh()
        }
    }
}

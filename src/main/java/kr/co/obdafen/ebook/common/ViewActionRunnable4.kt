/*
 * Runs one of several view refreshes or closes picked by type, casting target to the view that
 * action needs; any type other than 0, 1 or 2 refreshes a CalendarView.
 */
package kr.co.obdafen.ebook.common

import android.view.View
import android.view.ViewGroup

class ViewActionRunnable4(val target: ViewGroup, val type: Int): Runnable
{
    override fun run()
    {
        when(type)
        {
            0 -> (target as BaseFileView).refreshListView()
            1 -> {(target as BaseNoteMakeView).visibility = View.GONE;(target as BaseNoteMakeView).onClose?.invoke()}
            2 -> (target as BaseToolbarView).restoreLandscape()
            else -> (target as CalendarView).refreshCalendar()
        }
    }
}

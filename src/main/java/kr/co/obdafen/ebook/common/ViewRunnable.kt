package kr.co.obdafen.ebook.common

import android.widget.LinearLayout
import kr.co.obdafen.ebook.data.model.EbookInfo

class ViewRunnable(private val target: LinearLayout, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                (target as BaseFileView).apply {
                    var isDeleted = false

                    // The redraw happens only if at least one checked item exists. With a null or
                    // empty list it is skipped.
                    val deleteCheckedItem1: (item: EbookInfo) -> Unit = { isDeleted = true }

                    val deleteCheckedItem2: (count: Int) -> Unit = { if (isDeleted) invalidate() }

                    val items = checkedItem
                    if (!items.isNullOrEmpty()) {
                        for (item in items)
                            deleteCheckedItem1(item)
                    }
                    deleteCheckedItem2(items?.size ?: 0)
                }
            }

            else -> {
                (target as CalendarView).apply {
                    calendarAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}

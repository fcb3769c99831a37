/*
 * Performs deferred view work by kind: 0 deletes the files of each checked item of a BaseFileView
 * and then may reload its list, and any other kind refreshes a CalendarView's adapter.
 */
package kr.co.obdafen.ebook.common

import android.widget.LinearLayout
import kr.co.obdafen.ebook.data.model.EbookInfo

class ViewRunnable(private val target: LinearLayout, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                (target as BaseFileView).apply {
                    var isDeleted = false

                    // Each checked item's files go; the list is read again only if one was deleted.
                    val deleteCheckedItem1: (item: EbookInfo) -> Unit = { it.removeFile(); isDeleted = true }

                    // The count argument is not used; the reload depends only on whether any
                    // removeFile ran.
                    val deleteCheckedItem2: (count: Int) -> Unit = { if (isDeleted) reloadList(true) }

                    val items = checkedItem
                    if (!items.isNullOrEmpty()) {
                        for (item in items)
                            deleteCheckedItem1(item)
                    }
                    // This runs even for a null or empty list, passing 0; reloadList is then
                    // skipped because isDeleted stays false.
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

/*
 * Dispatches on an integer code to one UI action on a view cast to the type that code needs:
 * opening a toolbar's overflow menu, showing a progress bar, requesting screen heights, looking up
 * selected PDF text in a dictionary, or refreshing a calendar. A view whose type does not match
 * its code throws ClassCastException when run.
 */
package androidx.appcompat.widget

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.view.m0
import androidx.core.widget.ContentLoadingProgressBar
import java.net.URLEncoder
import kr.co.obdafen.ebook.common.BaseEBookView
import kr.co.obdafen.ebook.common.BasePDFView
import kr.co.obdafen.ebook.common.CalendarView
import kr.co.obdafen.ebook.data.Link
import util.findActivity

/**
 * Runs one of several view actions, chosen by [type].
 */
class ViewActionTask(val view: View, val type: Int) : Runnable {
    override fun run() {
        // Any code outside 0 to 3, negatives included, runs the calendar branch.
        when (type) {
            0 -> {
                val toolbar = view as Toolbar
                toolbar.showOverflowMenu()
            }
            1 -> {
                val toolbar = view as ContentLoadingProgressBar
                System.currentTimeMillis()
                toolbar.visibility = View.VISIBLE
            }
            2 -> {
                val toolbar = view as BaseEBookView
                toolbar.getMainScreenHeights()
            }
            3 -> {
                // Looks up the selected text in the dictionary and clears the selection on success.
                val baseView = view as BasePDFView
                // A null pdfView throws here, before any lookup is attempted.
                val selectedText = baseView.pdfView!!.textSelectionService.selectedText
                var success = false
                // An empty selection skips both the lookup and the clearing.
                if (selectedText.isNotEmpty()) {
                    try {
                        // The text is URL-encoded in UTF-8 before being appended, so "a b" is sent
                        // as "a+b".
                        val dictionaryUrl = Link.DICTIONARY.getUrl() + "?dicQuery=" + URLEncoder.encode(selectedText, "UTF-8")
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(dictionaryUrl))
                        // When no activity is found, startActivity is skipped but success still
                        // becomes true, so the selection is cleared anyway.
                        baseView.context.findActivity()?.startActivity(intent)
                        success = true
                    } catch (e: Exception) {
                        // A failure while building the URL or starting the activity is logged and
                        // leaves success false, so the selection stays.
                        m0.o(e.message, e)
                    }
                }
                if (success) {
                    baseView.pdfView!!.textSelectionService.clearSelection()
                }
            }
            else -> {
                val toolbar = view as CalendarView
                toolbar.refresh()
            }
        }
    }
}

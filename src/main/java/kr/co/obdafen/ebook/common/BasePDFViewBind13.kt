/*
 * Starts or clears a text search in the held PDF view when the search text changes. An empty text
 * stops the search and sends an empty SearchTextResultAction through the reactor. Any other text
 * first makes a running search thread stop and waits for it to finish with join. Then the
 * service's page results, match count, matched pages and searched-page count are reset, and a new
 * search thread with priority 2 is started.
 */
package kr.co.obdafen.ebook.common

import androidx.core.view.m0
import common.Checks as CheckUtil

internal class BasePDFViewBind13(private val weakThis: WeakHolder<BasePDFView>) : ((String) -> Unit) {    // 검색어
    override fun invoke(text: String) {
        val v = weakThis.fromReactor() ?: return
        val p = v.pdfView ?: return
        val searchService = p.textSearchService
        if (searchService.searchThread != null || text.isEmpty()) searchService.stopSearch()
        if (text.isEmpty()) v.reactor.action.accept(EbookViewReactor.EbookViewAction.SearchTextResultAction(ArrayList()))
        else {
            val searchService = p.textSearchService
            val thread = searchService.searchThread
            if (thread != null) {
                thread.running = false
                try {
                    thread.join()
                } catch (e: Throwable) {
                    m0.o(e.message, e)
                }
            }
            if (!CheckUtil.isEmptyText(text)) {
                searchService.pageResults = java.util.HashMap<Any, Any>()
                searchService.totalMatches = 0
                searchService.matchedPages = java.util.ArrayList()
                searchService.pagesSearched = 0
                // A daemon thread does not keep the process alive when the app exits.
                searchService.searchThread = searchService.SearchThread(text).also { it.isDaemon = true }
                searchService.searchThread.priority = 2
                searchService.searchThread.start()
            }
        }
    }
}

/*
 * Reads the current page from the reactor state; the result may be null.
 */
package kr.co.obdafen.ebook.common

internal object PageSelector : (EbookViewReactor.EbookViewState) -> Int? {
    override fun invoke(p1: EbookViewReactor.EbookViewState): Int? = p1.page
}

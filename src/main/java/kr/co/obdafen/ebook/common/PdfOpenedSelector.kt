/*
 * Reads the pdfOpened flag from the reactor state; the flag may be null.
 */
package kr.co.obdafen.ebook.common

internal object PdfOpenedSelector : (EbookViewReactor.EbookViewState) -> Boolean? {
    override fun invoke(p1: EbookViewReactor.EbookViewState): Boolean? = p1.pdfOpened
}

/*
 * Downloads the explanation PDF for a book. If info comes back, it is merged into ebookInfo and
 * saved before ViewActionRunnable3 is posted to the view; a null result does nothing.
 */
package kr.co.obdafen.ebook.common

import kr.co.obdafen.ebook.data.Mcm
import kr.co.obdafen.ebook.data.model.EbookInfo

internal class OpenSubPdfAction constructor(val ebookInfo: EbookInfo, val view: BaseEBookView) :
    () -> Unit {

    companion object {
        @JvmStatic
        fun openSubPdf(view: BaseEBookView, ebookInfo: EbookInfo) {
            view.apply { loadSubPDF(ebookInfo) }
        }
    }

    override fun invoke() {
        Mcm.downloaExplPdf(ebookInfo)?.let { info ->
            ebookInfo.update(info)
            ebookInfo.saveFile()
            view.post(ViewActionRunnable3(0, view, ebookInfo))
        }
    }
}

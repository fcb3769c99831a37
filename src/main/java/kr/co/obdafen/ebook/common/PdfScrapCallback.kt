package kr.co.obdafen.ebook.common

import udk.android.reader.view.pdf.scrap.ScrapSelection
import app.android.util.ResultCallback

class PdfScrapCallback(val pdfView: BasePDFView) : ResultCallback<ScrapSelection> {
    override fun onResult(scrapObject: ScrapSelection?) {
        // The scrap controller hands over its selection, or null when there is none.
        pdfView.scrap = scrapObject
    }
}

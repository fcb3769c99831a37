package kr.co.obdafen.ebook.common

import udk.android.reader.view.pdf.scrap.a_2
import app.android.util.s_2

class PdfScrapCallback(val pdfView: BasePDFView) : s_2 {
    override fun a(scrapObject: Any?) {
        // Null or an a_2 is accepted; any other type throws ClassCastException.
        pdfView.scrap = scrapObject as a_2?
    }
}

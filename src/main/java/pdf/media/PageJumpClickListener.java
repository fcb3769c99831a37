/*
 * Click handler that sends the PDF view to the page index fixed at construction, passing false as
 * gotoPage's second argument.
 */
package pdf.media;

import android.view.View;

import udk.android.reader.view.pdf.PDFView;

public final class PageJumpClickListener implements View.OnClickListener {
    public final PDFView pdfView;
    public final int pageIndex;
    public PageJumpClickListener (PDFView pdfView, int pageIndex) {
        this.pdfView = pdfView;
        this.pageIndex = pageIndex;
    }
    @Override
    public final void onClick (View v) {
        pdfView.gotoPage(pageIndex, false);
    }
}

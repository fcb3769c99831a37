/*
 * Holds a new lock object for other code to synchronize on.
 */
package udk.android.reader.view.pdf;

import java.util.ArrayList;

import udk.android.reader.pdf.PDF;

public final class PdfViewLock {
    public Object lock;

    public PdfViewLock(PDFView pdfView, PDF pdf) {
        this.lock = new Object();
        new ArrayList<>();
    }
}

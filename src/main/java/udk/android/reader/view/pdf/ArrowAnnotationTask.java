/*
 * Runnable that creates an arrow shape annotation on the PDF view through the view's annotation
 * service.
 */
package udk.android.reader.view.pdf;

import app.android.util.ResultCallback;

public final class ArrowAnnotationTask implements Runnable {
    public final PDFView view;
    public final boolean fill;
    public final boolean outline;
    public final ResultCallback callback;

    public ArrowAnnotationTask(
                                    PDFView pdfView,
                                    boolean fill,
                                    boolean outline
                            ) {
        this.view = pdfView;
        this.fill = fill;
        this.outline = outline;
        // callback is only ever set to null here, so no result reaches a caller.
        this.callback = null;
    }

    @Override
    public void run() {
        // The label flag is fixed to false for arrows, while fill and outline come from the
        // constructor.
        PDFView.createShapeAnnotation(this.view, this.view.pdf.getAnnotationService(), "Arrow",
                                false,
                                this.fill,
                                this.outline,
                                this.callback
                            );
    }
}

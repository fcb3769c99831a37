/*
 * Runnable that creates a line shape annotation on the PDF view through the view's annotation
 * service.
 */
package udk.android.reader.view.pdf;

import app.android.util.ResultCallback;

public final class LineAnnotationTask implements Runnable {
    public final PDFView view;
    public final boolean withLabel;
    public final boolean fill;
    public final boolean outline;
    public final ResultCallback callback;

    public LineAnnotationTask(
                                    PDFView pdfView,
                                    boolean fill,
                                    boolean outline
                            ) {
        this.view = pdfView;
        // withLabel is fixed to false, so the line gets no label.
        this.withLabel = false;
        this.fill = fill;
        this.outline = outline;
        // No callback is set, so the new annotation is not reported back.
        this.callback = null;
    }

    @Override
    public void run() {
        // fill and outline are passed on exactly as the constructor received them.
        PDFView.createShapeAnnotation(this.view, this.view.pdf.getAnnotationService(), "Line",
                                this.withLabel,
                                this.fill,
                                this.outline,
                                this.callback
                            );
    }
}

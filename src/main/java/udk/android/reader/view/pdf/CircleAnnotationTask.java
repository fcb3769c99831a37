/*
 * Runnable that creates a circle shape annotation on the PDF view through the view's annotation
 * service.
 */
package udk.android.reader.view.pdf;

import app.android.util.ResultCallback;

public final class CircleAnnotationTask implements Runnable {
    public final PDFView view;
    public final boolean withLabel;
    public final boolean fill;
    public final boolean outline;
    public final ResultCallback callback;

    public CircleAnnotationTask(
                                        PDFView pdfView,
                                        boolean fill,
                                        boolean outline
                                ) {
        this.view = pdfView;
        // withLabel is fixed to false, so the circle is created without a label.
        this.withLabel = false;
        this.fill = fill;
        this.outline = outline;
        // No callback is set, so the created annotation is not reported back.
        this.callback = null;
    }

    @Override
    public void run() {
        // fill and outline come straight from the constructor arguments.
        PDFView.createShapeAnnotation(
                                    this.view,
                                    this.view.pdf.getAnnotationService(), "Circle",
                                    this.withLabel,
                                    this.fill,
                                    this.outline,
                                    this.callback
                                );
    }
}

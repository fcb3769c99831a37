/*
 * Turns the current text selection on the view's page into an underline markup annotation in the
 * configured underline colour. It reads the selection's start and end, adds the markup through the
 * annotation service, and posts follow-up work to the view. After 100 ms that work clears the
 * selection and reports the markup to the callback if one is set.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.CaretPosition;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.ResultCallback;
import annotation.render.MarkupAnnotation;
import annotation.render.UnderlineAnnotation;

public final class UnderlineAnnotationTask implements Runnable {
    public final PDFView view;
    public final ResultCallback callback;

    public UnderlineAnnotationTask(PDFView pdfView) {
        this.view = pdfView;
        this.callback = null;
    }

    @Override
    public void run() {
        final TextSelectionService selection = this.view.getTextSelectionService();
        // With no selection there is nothing to underline, so nothing is created.
        if (!selection.hasSelection()) {
            return;
        }
        final AnnotationManager annotationService = this.view.pdf.getAnnotationService();
        final int page = this.view.getPage();
        CaretPosition start;
        // Each end is read while holding the selection's lock.
        synchronized (selection) {
            start = selection.selectionStart;
        }
        CaretPosition end;
        synchronized (selection) {
            end = selection.selectionEnd;
        }
        final MarkupAnnotation underlineAnnotation = new UnderlineAnnotation(annotationService.pdf, page, null, null);
        underlineAnnotation.setColor(LibConfiguration.ANNOTATION_COLOR_UNDERLINE);
        // The markup spans from start to end on the current page, with true as the last argument.
        final MarkupAnnotation markup = annotationService.addTextMarkup(underlineAnnotation, start, end, true);
        this.view.postDelayed(new Runnable() {
            @Override
            public void run() {
                selection.clearSelection();
                // callback is only ever set to null, so in practice no result is reported.
                if (UnderlineAnnotationTask.this.callback != null) {
                    UnderlineAnnotationTask.this.callback.onResult(markup);
                }
            }
        }, 100L);
    }
}

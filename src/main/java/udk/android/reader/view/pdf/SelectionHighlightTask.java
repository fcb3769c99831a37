/*
 * Converts the current text selection into a highlight. It reads both selection ends under the
 * selection service's lock and adds a highlight with the configured colour on the current page
 * through the annotation manager. Then, 100 ms later on the view's queue, it clears the selection
 * and passes the added annotation to the callback if one is set. With no selection it does
 * nothing.
 */
package udk.android.reader.view.pdf;

import annotation.render.HighlightAnnotation;
import annotation.render.MarkupAnnotation;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.CaretPosition;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.ResultCallback;

public final class SelectionHighlightTask implements Runnable {
    public final PDFView view;
    public final ResultCallback callback;

    public SelectionHighlightTask(PDFView pdfView) {
        this.view = pdfView;
        this.callback = null;
    }

    // Turns the current text selection into a highlight annotation
    @Override
    public final void run() {
        TextSelectionService textSelectionService = this.view.getTextSelectionService();
        if (textSelectionService.hasSelection()) {
            AnnotationManager annotationService = this.view.pdf.getAnnotationService();
            int page = this.view.getPage();
            CaretPosition selectionStart;
            CaretPosition selectionEnd;
            // Each end is read under the service's own monitor, the start and the end in separate
            // blocks.
            synchronized (textSelectionService) {
                selectionStart = textSelectionService.selectionStart;
            }
            synchronized (textSelectionService) {
                selectionEnd = textSelectionService.selectionEnd;
            }
            MarkupAnnotation highlightAnnotation = new HighlightAnnotation(annotationService.pdf, page, null, null);
            highlightAnnotation.setColor(LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT);
            final MarkupAnnotation markupAnnotation = annotationService.addTextMarkup(highlightAnnotation, selectionStart, selectionEnd, true);
            // Clearing the selection and calling back are deferred 100 ms on the view rather than
            // run inside this task.
            this.view.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    textSelectionService.clearSelection();
                    if (SelectionHighlightTask.this.callback != null) {
                        SelectionHighlightTask.this.callback.onResult(markupAnnotation);
                    }
                }
            }, 100);
        }
    }
}

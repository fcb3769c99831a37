/*
 * Defers a delete confirmation: run asks the annotation manager to show it for the captured
 * annotation, using the view's context.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;

public final class ShowDeleteConfirmTask implements Runnable {
    public final AnnotationManager manager;
    public final Annotation annotation;
    public final PDFView view;

    public ShowDeleteConfirmTask(Annotation annotation, AnnotationManager manager, PDFView view) {
        this.view = view;
        this.manager = manager;
        this.annotation = annotation;
    }

    @Override
    public final void run() {
        manager.showDeleteConfirm(this.view.getContext(), this.annotation);
    }
}

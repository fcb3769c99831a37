/*
 * When run, stops the given slide view and, if resetInstant is set, clears the annotation's
 * instant flag through the annotation manager. It does the same cleanup as the slide listeners'
 * dismiss step but removes no view and dismisses no dialog.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

public final class SlideAnnotationTask implements Runnable {
    public final ImageSlideViewEx slideView;
    public final boolean resetInstant;
    public final AnnotationManager annotationManager;
    public final Annotation annotation;

    /**
     * The manager and annotation are needed only when resetInstant is true.
     */
    public SlideAnnotationTask(ImageSlideViewEx imageSlideViewEx, boolean resetInstant, AnnotationManager annotationManager, Annotation annotation) {
        this.slideView = imageSlideViewEx;
        this.resetInstant = resetInstant;
        this.annotationManager = annotationManager;
        this.annotation = annotation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ImageSlideViewEx imageSlideViewEx = this.slideView;
        imageSlideViewEx.stopSlide();
        // Without this flag the annotation's instant state is left as it was.
        if (this.resetInstant) {
            this.annotationManager.updateInstantFlag(this.annotation, false);
        }
    }
}

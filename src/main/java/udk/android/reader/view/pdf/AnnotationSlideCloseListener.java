/*
 * Reacts to the lifecycle of an image slide placed in the owner's slide host for one annotation.
 * Show start and show end toggle the owner's showing flag for this page and index. On dismissal it
 * clears that flag and asks the reader view to move when itemCount is positive. Then, on the UI
 * thread, it stops the slide, clears the instant flag if closeOnDismiss is set, removes the slide
 * from the host, and shows the annotation again unless the slide moved.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.ThreadUtil;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

/**
 * Slide listener for a slide hosted in owner.slideHost. It tracks the slide showing flag and
 * removes the slide when it ends.
 */
public final class AnnotationSlideCloseListener implements ImageSlideViewEx.SlideListener {
    public final SlideController owner;
    public final int page;
    public final int index;
    public final int itemCount;
    public final ImageSlideViewEx slideView;
    public final AnnotationManager annotationService;
    public final Annotation annotation;

    public final boolean closeOnDismiss;

    /**
     * refresh is kept as closeOnDismiss and decides whether dismissal clears the annotation's
     * instant flag.
     */
    public AnnotationSlideCloseListener(final SlideController context, final int page, final int index, final int itemCount, final ImageSlideViewEx slideView, boolean refresh, AnnotationManager service, Annotation annotation) {
        this.owner = context;
        this.page = page;
        this.index = index;
        this.itemCount = itemCount;
        this.slideView = slideView;
        this.closeOnDismiss = refresh;
        this.annotationService = service;
        this.annotation = annotation;
    }

    @Override
    public void onShowStart() {
        SlideController.setSlideShowing(owner, this.page, this.index, true);
    }

    @Override
    public void onShowEnd() {
        SlideController.setSlideShowing(owner, this.page, this.index, false);
    }

    @Override
    public void onShowProgress() {

    }

    @Override
    public void onDismiss(final boolean moved) {
        // Cleared here as well as in onShowEnd, so a dismissal always leaves the flag false.
        SlideController.setSlideShowing(owner, this.page, this.index, false);

        // The page moves (to itemCount) only for a positive itemCount.
        if (this.itemCount > 0) {
            this.owner.readerView.moveToPage(this.page, this.itemCount, 2, null);
        }

        // Stopping the slide and removing it from the host change views, so this work is sent to
        // the UI thread.
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideView.stop();

                if (closeOnDismiss) {
                    annotationService.updateInstantFlag(annotation, false);
                }

                // The slide is taken out of the host only after it has been stopped.
                owner.slideHost.removeSlide(slideView, false);


                // Only when the slide did not move is the annotation shown again.
                if (!moved) {
                    SlideController.showAnnotation(owner, annotation, true, false);
                }
            }
        });
    }

}

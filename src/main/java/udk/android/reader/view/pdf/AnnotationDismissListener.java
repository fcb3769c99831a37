/*
 * Reacts to the lifecycle of an image slide shown inside a dialog for one annotation. Show start
 * and show end set the owner's slide-showing flag for this page and index. On dismissal it clears
 * that flag and, for a positive itemCount, moves the reader view. Then, on the UI thread, it stops
 * the slide, clears the annotation's instant flag if closeOnDismiss is set, closes the dialog and,
 * unless the slide moved, shows the annotation again through the owner.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.ThreadUtil;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

/**
 * Slide listener for a slide shown inside a dialog. It tracks the slide showing flag and tears the
 * dialog down when the slide ends.
 */
public final class AnnotationDismissListener implements ImageSlideViewEx.SlideListener {
    public final SlideController owner;
    public final int page;
    public final int index;
    public final int itemCount;
    public final ImageSlideViewEx slideView;
    public final boolean closeOnDismiss;
    public final AnnotationManager annotationService;
    public final Annotation annotation;
    public final SlideDialog dialog;



    /**
     * The refresh argument is stored as closeOnDismiss and decides whether dismissal clears the
     * annotation's instant flag.
     */
    public AnnotationDismissListener(final SlideController context, final int page, final int index, final int itemCount, final ImageSlideViewEx slideView, boolean refresh, AnnotationManager service, Annotation annotation, SlideDialog dialog) {
        this.owner = context;
        this.page = page;
        this.index = index;
        this.itemCount = itemCount;
        this.slideView = slideView;
        this.closeOnDismiss = refresh;
        this.annotationService = service;
        this.annotation = annotation;
        this.dialog = dialog;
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
        // Dismissal ends the showing state just as onShowEnd does, so the flag is false whichever
        // event arrives.
        SlideController.setSlideShowing(owner, this.page, this.index, false);

        // The page moves (to itemCount) only for a positive itemCount.
        if (this.itemCount > 0) {
            this.owner.readerView.moveToPage(this.page, this.itemCount, 2, null);
        }

        // The teardown works on views, so it is handed to checkAndRunOnUiThread rather than run on
        // the calling thread.
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismiss dialog
                slideView.stop();

                if (closeOnDismiss) {
                    annotationService.updateInstantFlag(annotation, false);
                }

                dialog.dismiss();

                // moved comes from the slide view; only when it is false is the annotation shown
                // again, with true and false as the two flags.
                if (!moved) {
                    SlideController.showAnnotation(owner, annotation, true, false);
                }

            }
        });
    }

}

/*
 * Listens to an image slide played for an annotation and reports its state to an
 * AnnotationMediaController. Shown and hidden events set the controller's media-playing flag for
 * this page and index, while slide changes are ignored. When the slide ends, it clears that flag
 * and, for a positive itemCount, asks the controller's view to play media. Then, on the UI thread,
 * it stops the slide and clears the annotation's instant flag if refresh was set.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.ThreadUtil;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

public final class AnnotationSlideListener implements ImageSlideViewEx.SlideListener {
    public final AnnotationMediaController owner;
    public final int page;
    public final int index;
    public final int itemCount;
    public final ImageSlideViewEx slideView;
    public final boolean closeOnDismiss;
    public final AnnotationManager annotationService;
    public final Annotation annotation;
    public final int mode;


    /**
     * mode is stored for the end-of-slide step that runs on the UI thread.
     */
    public AnnotationSlideListener(final AnnotationMediaController context, final int page, final int index, final int itemCount, final ImageSlideViewEx slideView, boolean refresh, AnnotationManager service, Annotation annotation, int mode, PDFView.SlideRequest request) {
        this.owner = context;
        this.page = page;
        this.index = index;
        this.itemCount = itemCount;
        this.slideView = slideView;
        this.closeOnDismiss = refresh;
        this.annotationService = service;
        this.annotation = annotation;
        this.mode = mode;
    }

    @Override
    public void onSlideShown() {
        AnnotationMediaController.setMediaPlaying(owner, this.page, this.index, true);
    }

    @Override
    public void onSlideHidden() {
        AnnotationMediaController.setMediaPlaying(owner, this.page, this.index, false);
    }

    @Override
    public void onSlideChanged() {

    }

    @Override
    public void onSlideEnd(final boolean moved) {
        // The playing flag is cleared first, as in onSlideHidden.
        AnnotationMediaController.setMediaPlaying(owner, this.page, this.index, false);

        // An itemCount of zero or less skips playMedia.
        if (this.itemCount > 0) {
            this.owner.view.playMedia(this.page, this.itemCount, 2, null);
        }

        // Stopping the slide touches the view, so it runs on the UI thread.
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideView.stop();

                if (closeOnDismiss) {
                    annotationService.updateInstantFlag(annotation, false);
                }

                if (mode == 1) {
                    throw null;
                }
                throw null;
            }
        });
    }

}

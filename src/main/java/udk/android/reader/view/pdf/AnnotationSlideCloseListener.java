package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.ThreadUtil;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

/**
 * Slide listener for a slide hosted in owner.slideHost. It tracks the media playing flag and
 * removes the slide when it ends.
 */
public final class AnnotationSlideCloseListener implements ImageSlideViewEx.SlideListener {
    public final AnnotationMediaController owner;
    public final int page;
    public final int index;
    public final int itemCount;
    public final ImageSlideViewEx slideView;
    public final AnnotationManager annotationService;
    public final Annotation annotation;

    public final boolean closeOnDismiss;

    public AnnotationSlideCloseListener(final AnnotationMediaController context, final int page, final int index, final int itemCount, final ImageSlideViewEx slideView, boolean refresh, AnnotationManager service, Annotation annotation) {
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
        AnnotationMediaController.setMediaPlaying(owner, this.page, this.index, false);

        // playMedia is called only for a positive itemCount.
        if (this.itemCount > 0) {
            this.owner.view.playMedia(this.page, this.itemCount, 2, null);
        }

        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                slideView.stop();

                if (closeOnDismiss) {
                    annotationService.updateInstantFlag(annotation, false);
                }

                // The slide is removed from its host before the annotation may be reopened.
                owner.slideHost.removeSlide(slideView, false);


                // Only a slide that ended without moving reopens the annotation.
                if (!moved) {
                    AnnotationMediaController.openAnnotation(owner, annotation, true, false);
                }
            }
        });
    }

}

/*
 * Relays an image slide view's events to its SlideOwner, keyed by page and slide index. Start
 * marks the slide as playing, stop and completion clear that mark, and changes are ignored.
 * Completion also refreshes the page when count is positive. Then, on the UI thread, it closes the
 * slide view and clears the annotation's instant flag for instant slides.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.ThreadUtil;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

public final class ImageSlideListener implements ImageSlideViewEx.SlideListener {
    public final SlideOwner owner;
    public final int page;
    public final int index;
    public final int count;
    public final ImageSlideViewEx slideView;
    public final boolean instant;
    public final AnnotationManager annotationService;
    public final Annotation annotation;
    public final int mode;

    public ImageSlideListener(SlideOwner slideOwner, int page, int index, int count, ImageSlideViewEx slideView, boolean instant, AnnotationManager annotationService, Annotation annotation, int mode, PDFView.PageOptions pageOptions) {
        this.owner = slideOwner;
        this.page = page;
        this.index = index;
        this.count = count;
        this.slideView = slideView;
        this.instant = instant;
        this.annotationService = annotationService;
        this.annotation = annotation;
        this.mode = mode;
    }

    @Override
    public final void onStart() {
        SlideOwner.setSlidePlaying(this.owner, this.page, this.index, true);
    }

    @Override
    public final void onStop() {
        SlideOwner.setSlidePlaying(this.owner, this.page, this.index, false);
    }

    @Override
    public final void onChange() {
    }

    @Override
    public final void onComplete(boolean finished) {
        SlideOwner.setSlidePlaying(this.owner, this.page, this.index, false);
        // A count of zero or less skips the page update; otherwise updatePage gets the page, the
        // count, the literal 2 and null.
        if (this.count > 0) {
            this.owner.view.updatePage(this.page, this.count, 2, null);
        }
        // Closing the slide view and updating the flag go through checkAndRunOnUiThread, after the
        // playing mark has already been cleared on the calling thread.
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ImageSlideListener.this.slideView.close();
                if (ImageSlideListener.this.instant) {
                    ImageSlideListener.this.annotationService.updateInstantFlag(ImageSlideListener.this.annotation, false);
                }
                if (ImageSlideListener.this.mode == 1) {
                    throw new NullPointerException();
                }
                throw new NullPointerException();
            }
        });
    }
}

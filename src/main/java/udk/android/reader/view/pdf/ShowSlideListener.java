/*
 * Listens to a slide show shown in a dialog and keeps the controller's showing flag for the
 * slide's page and index in step with it. On dismiss it clears that flag, moves the reader to
 * targetPage when that is positive, and then, through the UI thread helper, stops the slide,
 * optionally clears the annotation's instant flag and dismisses the dialog. When the dismissal was
 * not handled, it shows the annotation again.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.ThreadUtil;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

public final class ShowSlideListener implements ImageSlideViewEx.SlideListener {
    public final SlideController controller;
    public final int page;
    /**
     * Page and index together name the slide whose showing state is set on the controller.
     */
    public final int index;
    /**
     * A value above 0 is a page to move to on dismiss; 0 or less leaves the reader where it is.
     */
    public final int targetPage;
    public final ImageSlideViewEx slideView;
    public final boolean resetInstant;
    public final AnnotationManager annotationManager;
    public final Annotation annotation;
    /**
     * The dialog holding the slide, dismissed at the end in place of removing the view from a
     * slide host.
     */
    public final SlideDialog dialog;

    public ShowSlideListener(SlideController slideController, int page, int index, int targetPage, ImageSlideViewEx imageSlideViewEx, boolean resetInstant, AnnotationManager annotationManager, Annotation annotation, SlideDialog slideDialog) {
        this.controller = slideController;
        this.page = page;
        this.index = index;
        this.targetPage = targetPage;
        this.slideView = imageSlideViewEx;
        this.resetInstant = resetInstant;
        this.annotationManager = annotationManager;
        this.annotation = annotation;
        this.dialog = slideDialog;
    }

    @Override
    public final void onShowProgress() {
    }

    @Override
    public final void onShowStart() {
        // Marks this slide as showing when playback starts.
        SlideController.setSlideShowing(this.controller, this.page, this.index, true);
    }

    @Override
    public final void onShowEnd() {
        // The flag is also cleared when playback ends, not only on dismiss.
        SlideController.setSlideShowing(this.controller, this.page, this.index, false);
    }

    @Override
    public final void onDismiss(final boolean handled) {
        // Cleared first, so the controller no longer sees the slide as showing before any of the
        // work below.
        SlideController.setSlideShowing(this.controller, this.page, this.index, false);
        int i = this.targetPage;
        if (i > 0) {
            // The page move is issued on the calling thread, before the view cleanup below.
            this.controller.readerView.moveToPage(this.page, i, 2, null);
        }
        // Stopping the slide and dismissing the dialog are view changes, so they go through the UI
        // thread helper.
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ShowSlideListener.this.slideView.stopSlide();
                if (ShowSlideListener.this.resetInstant) {
                    // Only when resetInstant was requested is the annotation's instant flag turned
                    // off.
                    ShowSlideListener.this.annotationManager.updateInstantFlag(ShowSlideListener.this.annotation, false);
                }
                ShowSlideListener.this.dialog.dismiss();
                // An unhandled dismissal makes the controller show the annotation again.
                if (!handled) {
                    SlideController.showAnnotation(ShowSlideListener.this.controller, ShowSlideListener.this.annotation, true, false);
                }
            }
        });
    }
}

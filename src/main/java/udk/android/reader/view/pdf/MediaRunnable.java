/*
 * Picks one of four paths from command: stop, pause, resume in place, or a fresh start. A fresh
 * start finds a content URI, or falls back to writing the annotation's sound as a WAV file in the
 * media temp directory. It then creates a MediaOverlayView laid over the annotation's zoomed
 * rectangle, registers it with the ViewController, and either runs an image slide show or plays
 * the audio or video. findOverlay matches overlays by identity or by page and refNum, so replaying
 * the same annotation replaces its overlay instead of stacking a second one.
 */
package udk.android.reader.view.pdf;

import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

import app.reader.action.ActionDraft;
import udk.android.reader.pdf.ImageSlideService;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.view.MediaOverlayView;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

/**
 * Plays, pauses or closes the media of an action's annotation (a rendition's target annotation) on
 * the UI thread: multimedia_play or ezpdf_play_annot play it (a paused one resumes),
 * multimedia_pause pauses it, multimedia_close and ezpdf_stop_annot stop it.
 */
public final class MediaRunnable implements Runnable {
    /** How long a slide stays when the rendition gives no duration, in milliseconds. */
    public static final long SLIDE_DURATION = 3000L;

    public final ViewController viewController;
    public final Action action;
    public final String command;
    public final int mode;
    public final ActionDraft draft;
    public final Action trigger;

    public MediaRunnable(ViewController viewController, Action action, String command, int mode, ActionDraft draft, Action trigger) {
        this.viewController = viewController;
        this.action = action;
        this.command = command;
        this.mode = mode;
        this.draft = draft;
        this.trigger = trigger;
    }

    @Override
    public void run() {
        final Annotation annotation = action.getRenditionTargetAnnotation();
        // With no target annotation, nothing happens and no redraw is posted.
        if (annotation == null) return;
        final MediaOverlayView overlay = findOverlay(annotation);
        if ("multimedia_close".equals(command) || "ezpdf_stop_annot".equals(command)) {
            if (overlay != null) viewController.removeElement(overlay);
        } else if ("multimedia_pause".equals(command)) {
            if (overlay != null) overlay.playView.pausePlayback();
        } else if (overlay != null && overlay.playView.hasPlayer()) {
            overlay.playView.startPlayback();
        } else {
            // An overlay without a player is removed first, so the new one does not sit on top of
            // it.
            if (overlay != null) viewController.removeElement(overlay);
            final PDFView view = viewController.view;
            final String dir = LibConfiguration.getMediaTempDir(view.getContext());
            Uri uri = action.getMediaContentUri(dir, true);
            // If the action gives no URI, the annotation's sound is written as sound-<refNum>.wav.
            // If that also yields nothing, the method returns before any overlay exists.
            if (uri == null) {
                final File wav = view.pdf.writeAnnotationSound(annotation, new File(dir, "sound-" + annotation.refNum + ".wav"));
                if (wav != null) uri = Uri.fromFile(wav);
            }
            if (uri == null) return;
            final String type = action.getContentType();
            // The type is lower-cased before matching, so "Video/MP4" counts as video.
            // "application/zip" counts as images. A null type matches neither and takes the audio
            // path.
            final boolean video = type != null && type.toLowerCase().startsWith("video");
            final boolean images = type != null && (type.toLowerCase().startsWith("image") || type.toLowerCase().equals("application/zip"));
            final MediaOverlayView created = new MediaOverlayView(view.getContext(), annotation);
            created.background = BGMControlService.isBgm(view.pdf, annotation);
            final RectF rect = annotation.getZoomedRect(view.getZoom());
            // The zoomed rectangle is relative to the page; the layout offsets move it into view
            // coordinates. For example, left 30, top 40 and offset (-10,20) give margins 20 and
            // 60.
            rect.offset(view.pageLayout.offsetX, view.pageLayout.offsetY);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Math.round(rect.width()), Math.round(rect.height()));
            lp.leftMargin = Math.round(rect.left);
            lp.topMargin = Math.round(rect.top);
            // An audio-only overlay stays invisible but is still added, so a later pause or stop
            // can find it.
            if (!video && !images) created.setVisibility(View.INVISIBLE);
            view.addView(created, lp);
            viewController.addElement(created);
            if (images) {
                // an image, or a ZIP of them, is shown as a slide show
                final ImageSlideService slides = new ImageSlideService(ImageSlideService.ControlType.None);
                boolean loaded;
                try {
                    // Any IOException, including a missing file at the URI's path, counts as a
                    // failed load.
                    loaded = slides.load(new java.io.FileInputStream(uri.getPath()), action.getRepeatCount());
                } catch (java.io.IOException e) {
                    androidx.core.view.m0.o(e.getMessage(), e);
                    loaded = false;
                }
                // On a failed load the overlay is removed again, a redraw is posted, and the final
                // redraw below is skipped.
                if (!loaded) {
                    viewController.removeElement(created);
                    view.postInvalidate();
                    return;
                }
                final java.util.ArrayList<android.graphics.Bitmap> bitmaps = new java.util.ArrayList<android.graphics.Bitmap>();
                for (ImageSlideService.SlideFrame frame : slides.frames) bitmaps.add(frame.bitmap);
                final long duration = action.getDuration();
                // A duration that is not positive falls back to SLIDE_DURATION; for example,
                // getDuration() returning 0 gives 3000 ms per slide.
                final ImageSlideViewEx slideView = created.showSlides(uri, bitmaps, duration > 0 ? duration : SLIDE_DURATION, slides.repeat);
                // the show's end takes its overlay off and shows the annotation again
                slideView.slideListener = new DismissSlideListener(view.slideController, annotation.page, annotation.index, 0, slideView, false,
                        view.getAnnotationService(), annotation);
                slideView.startSlide();
            } else {
                if (video) created.showControls(view);
                created.play(uri, video);
            }
        }
        // This single redraw covers every branch that does not return early.
        view().postInvalidate();
    }

    private PDFView view() {
        return viewController.view;
    }

    /** The overlay playing the annotation's media (the same annotation of the same page), or null. */
    private MediaOverlayView findOverlay(Annotation annotation) {
        // beforePageTurn removes elements under the same lock, so the scan cannot run during those
        // removals.
        synchronized (viewController.elements) {
            for (Object element : viewController.elements) {
                if (element instanceof MediaOverlayView) {
                    final Annotation a = ((MediaOverlayView) element).annotation;
                    // The page and refNum test still matches when the same annotation has been
                    // loaded again as a different object.
                    if (a == annotation || (a.page == annotation.page && a.refNum == annotation.refNum)) return (MediaOverlayView) element;
                }
            }
        }
        return null;
    }
}

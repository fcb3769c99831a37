package udk.android.reader.view;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.FrameLayout;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.widget.media.MediaPlayView;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

/**
 * A media annotation's media playing over its page: a player laid over the annotation's place
 * (a sound plays unseen).
 */
public class MediaOverlayView extends FrameLayout implements PageElement, pdf.media.MediaControlToolbar.MediaControlListener {
    public final Annotation annotation;
    public final MediaPlayView playView;
    /** The slide show shown instead of a player, for images; null for other media. */
    public ImageSlideViewEx slideView;
    public Uri media;
    /** Background music keeps playing when its page is left. */
    public boolean background;

    public MediaOverlayView(Context context, Annotation annotation) {
        super(context);
        this.annotation = annotation;
        this.playView = new MediaPlayView(context);
        addView(playView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The media bar along the overlay's bottom (a video's seek bar and buttons); null until shown. */
    public pdf.media.MediaControlToolbar controlBar;

    /** Shows the media bar for the player over the overlay's bottom. */
    public void showControls(udk.android.reader.view.pdf.PDFView pdfView) {
        controlBar = new pdf.media.MediaControlToolbar(getContext());
        controlBar.createControls(pdfView, playView);
        controlBar.setMediaControlToolbarListener(this);
        addView(controlBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
    }

    /** Plays media (a video shows in the overlay). */
    public void play(Uri media, boolean video) {
        this.media = media;
        playView.play(media, video);
    }

    /**
     * Shows images as a slide show, ready to start: each for duration milliseconds, the whole show
     * repeatCount times (0: without end).
     */
    public ImageSlideViewEx showSlides(Uri media, java.util.List<android.graphics.Bitmap> images, long duration, int repeatCount) {
        this.media = media;
        removeView(playView);
        slideView = new ImageSlideViewEx(getContext());
        for (android.graphics.Bitmap image : images) slideView.addSlide(new ImageSlideViewEx.Slide(image, 0, duration));
        slideView.repeatForever = repeatCount == 0;
        slideView.repeatCount = repeatCount;
        addView(slideView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return slideView;
    }

    /** Places the overlay on rect (device pixels in its parent). */
    public void updateLayout(RectF rect) {
        final android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).leftMargin = Math.round(rect.left);
            ((FrameLayout.LayoutParams) lp).topMargin = Math.round(rect.top);
            lp.width = Math.round(rect.width());
            lp.height = Math.round(rect.height());
            setLayoutParams(lp);
        }
    }

    @Override
    public boolean shouldRemove(boolean pageReset) {
        return pageReset || !background;
    }

    /** Stops the media and takes the overlay off its parent. */
    @Override
    public void release() {
        playView.releasePlayer(true);
        if (slideView != null) {
            slideView.disposed = true;
            slideView.stop();
        }
        media = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) getParent()).removeView(MediaOverlayView.this);
            }
        });
    }
}

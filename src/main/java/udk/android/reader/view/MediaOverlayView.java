package udk.android.reader.view;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.FrameLayout;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.widget.media.MediaPlayView;

/**
 * A media annotation's media playing over its page: a player laid over the annotation's place
 * (a sound plays unseen).
 */
public class MediaOverlayView extends FrameLayout implements PageElement {
    public final Annotation annotation;
    public final MediaPlayView playView;
    public Uri media;
    /** Background music keeps playing when its page is left. */
    public boolean background;

    public MediaOverlayView(Context context, Annotation annotation) {
        super(context);
        this.annotation = annotation;
        this.playView = new MediaPlayView(context);
        addView(playView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Plays media (a video shows in the overlay). */
    public void play(Uri media, boolean video) {
        this.media = media;
        playView.play(media, video);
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
        media = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof android.view.ViewGroup) ((android.view.ViewGroup) getParent()).removeView(MediaOverlayView.this);
            }
        });
    }
}

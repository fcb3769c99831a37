/*
 * Media control bar that, after a layout pass that changed its bounds, asks the attached overlay
 * to lay out its media again at the overlay's current position and size.
 */
package pdf.media;

import android.content.Context;
import android.graphics.RectF;

import udk.android.reader.view.MediaOverlayView;

public final class MediaControlToolbar extends MediaControlBar {
    public MediaControlListener mediaControlListener;
    public MediaControlToolbar (Context context) {
        super(context);
    }
    @Override
    public final void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed && mediaControlListener != null) {
            // The listener is cast to MediaOverlayView, so any other MediaControlListener
            // implementation throws ClassCastException here.
            MediaOverlayView listener = (MediaOverlayView)mediaControlListener;
            // The rect comes from the overlay's own left, top, left + width and top + height, not
            // the toolbar's, and is only built when media is present.
            if (listener.media != null) listener.updateLayout(new RectF(listener.getX(), listener.getY(), listener.getX() + listener.getWidth(), listener.getY() + listener.getHeight()));
        }
    }
    public void setMediaControlToolbarListener (MediaControlListener listener) {
        mediaControlListener = listener;
    }
    public interface MediaControlListener {
    }
}

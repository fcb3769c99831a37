/*
 * Click handler for the bar's fast-forward button, which jumps playback ahead of the current
 * position by a step derived from the seek bar's range.
 */
package pdf.media;

import android.view.View;

import udk.android.widget.media.MediaPlayView;

public final class ForwardClickListener implements View.OnClickListener {
    public final MediaControlBar bar;
    public final MediaPlayView mediaView;
    public ForwardClickListener (MediaControlBar bar, MediaPlayView mediaView) {
        this.bar = bar;
        this.mediaView = mediaView;
    }
    @Override
    public final void onClick (View v) {
        MediaPlayView player = mediaView;
        int fwd = bar.seekBar.getMax();
        // steps forward a tenth of the duration
        int position = fwd / 10;
        player.seekToPosition(mediaView.getCurrentPosition() + position);
    }
}

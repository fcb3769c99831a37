/*
 * Click handler for the rewind button, which seeks back from the current position by a step
 * derived from the seek bar's range.
 */
package pdf.media;

import android.view.View;

import udk.android.widget.media.MediaPlayView;

public final class RewindClickListener implements View.OnClickListener {
    public final MediaControlBar bar;
    public final MediaPlayView mediaView;
    public RewindClickListener (MediaControlBar bar, MediaPlayView mediaView) {
        this.bar = bar;
        this.mediaView = mediaView;
    }
    @Override
    public final void onClick (View v) {
        MediaPlayView player = mediaView;
        // steps back a tenth of the duration
        int position = 0 - bar.seekBar.getMax() / 10;
        player.seekToPosition(mediaView.getCurrentPosition() + position);
    }
}

/*
 * Click handler for the play button; each click calls startPlayback, and pausing is left to
 * PauseClickListener.
 */
package pdf.media;

import android.view.View;

import udk.android.widget.media.MediaPlayView;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final MediaPlayView mediaView;
    public PlayPauseClickListener (MediaPlayView mediaView) {
        this.mediaView = mediaView;
    }
    @Override
    public final void onClick (View v) {
        mediaView.startPlayback();
    }
}

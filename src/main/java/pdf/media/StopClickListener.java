/*
 * Click handler for the stop button; it makes the same pausePlayback call as PauseClickListener.
 */
package pdf.media;

import android.view.View;

import udk.android.widget.media.MediaPlayView;

public final class StopClickListener implements View.OnClickListener {
    public final MediaPlayView mediaView;
    public StopClickListener (MediaPlayView mediaView) {
        this.mediaView = mediaView;
    }
    @Override
    public final void onClick (View v) {
        mediaView.pausePlayback();
    }
}

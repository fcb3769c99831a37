/*
 * Click handler that pauses its MediaPlayView; it keeps no state besides the view.
 */
package pdf.media;

import android.view.View;

import udk.android.widget.media.MediaPlayView;

public final class PauseClickListener implements View.OnClickListener {
    public final MediaPlayView mediaView;
    public PauseClickListener (MediaPlayView mediaView) {
        this.mediaView = mediaView;
    }
    @Override
    public final void onClick (View v) {
        mediaView.pausePlayback();
    }
}

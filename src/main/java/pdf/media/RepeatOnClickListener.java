/*
 * Click handler that turns repeat on; MediaControlBar attaches it to repeatOffButton, which is
 * shown while repeat is off.
 */
package pdf.media;

import android.view.View;

import udk.android.widget.media.MediaPlayView;

public final class RepeatOnClickListener implements View.OnClickListener {
    public final MediaPlayView mediaView;
    public RepeatOnClickListener (MediaPlayView mediaView) {
        this.mediaView = mediaView;
    }
    @Override
    public final void onClick (View v) {
        mediaView.setRepeat(true);
    }
}

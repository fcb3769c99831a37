/*
 * Click handler that turns repeat off; MediaControlBar attaches it to repeatOnButton, which is
 * shown while repeat is on.
 */
package pdf.media;

import android.view.View;

import udk.android.widget.media.MediaPlayView;

public final class RepeatOffClickListener implements View.OnClickListener {
    public final MediaPlayView mediaView;
    public RepeatOffClickListener (MediaPlayView mediaView) {
        this.mediaView = mediaView;
    }
    @Override
    public final void onClick (View v) {
        mediaView.setRepeat(false);
    }
}

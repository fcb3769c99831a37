/*
 * Seek-bar listener that seeks the player only for user drags. Progress set by code, such as
 * MediaControlBar's polling thread, arrives with fromUser false and is ignored, so the polling
 * never triggers a seek.
 */
package pdf.media;

import android.widget.SeekBar;

import udk.android.widget.media.MediaPlayView;

public final class MediaSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final MediaPlayView mediaView;
    public MediaSeekListener (MediaPlayView mediaView) {
        this.mediaView = mediaView;
    }
    @Override
    public final void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) mediaView.seekToPosition(progress);
    }
    @Override
    public final void onStartTrackingTouch (SeekBar seekBar) { }
    @Override
    public final void onStopTrackingTouch (SeekBar seekBar) { }
}

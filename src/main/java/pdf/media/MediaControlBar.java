/*
 * Bottom toolbar that drives a MediaPlayView. createControls adds the buttons and a weighted seek
 * bar, wires each to a small listener class and registers the bar for playback events. onReady
 * sizes the seek bar to the media duration and starts a background thread that copies the playback
 * position into it. onPlayStateChanged swaps which button of each play/pause and repeat pair is
 * visible. createControls must run before either callback, since both use the views it creates.
 */
package pdf.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import udk.android.reader.view.pdf.menu.bottomtoolbar.BottomToolbar;
import app.android.util.ThreadUtil;
import udk.android.reader.view.pdf.PDFView;
import udk.android.widget.media.MediaPlayView;

public class MediaControlBar extends BottomToolbar implements MediaPlayView.PlaybackListener {
    public SeekBar seekBar;
    public ImageView playButton;
    public ImageView pauseButton;
    public ImageView stopButton;
    public ImageView forwardButton;
    public ImageView backwardButton;
    public ImageView fullScreenButton;
    public ImageView repeatOnButton;
    public ImageView repeatOffButton;
    public TextView timeLabel;
    /**
     * Target for every button's long press through MediaBarLongClickListener; may stay null.
     */
    public View.OnLongClickListener longClickListener;
    public MediaControlBar (Context context) {
        super(context);
    }
    /** Builds the bar's seek bar and buttons for mediaView, each with its listener, and hears the player's state. */
    public void createControls (PDFView pdfView, MediaPlayView mediaView) {
        seekBar = new SeekBar(getContext());
        seekBar.setOnSeekBarChangeListener(new MediaSeekListener(mediaView));
        backwardButton = addButton(android.R.drawable.ic_media_rew, new RewindClickListener(this, mediaView));
        playButton = addButton(android.R.drawable.ic_media_play, new PlayPauseClickListener(mediaView));
        pauseButton = addButton(android.R.drawable.ic_media_pause, new PauseClickListener(mediaView));
        stopButton = addButton(android.R.drawable.ic_menu_close_clear_cancel, new StopClickListener(mediaView));
        forwardButton = addButton(android.R.drawable.ic_media_ff, new ForwardClickListener(this, mediaView));
        // The pairing is crossed: repeatOffButton, shown while repeat is off, turns repeat on, and
        // repeatOnButton turns it off.
        repeatOffButton = addButton(android.R.drawable.ic_menu_rotate, new RepeatOnClickListener(mediaView));
        repeatOnButton = addButton(android.R.drawable.ic_popup_sync, new RepeatOffClickListener(mediaView));
        fullScreenButton = addButton(android.R.drawable.ic_menu_crop, new VideoPlayClickListener(pdfView, mediaView, getContext()));
        // Added after the buttons, so it ends the row; zero width with weight 1 lets it take
        // whatever space the buttons leave.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mediaView.listeners.add(this);
        // Sets the first button visibility before any playback event arrives; the state shown is
        // read from mediaView at run time.
        onPlayStateChanged(mediaView, false);
    }
    private ImageView addButton (int icon, View.OnClickListener listener) {
        final ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        button.setOnClickListener(listener);
        // Every button shares this forwarding handler, so a listener set later through
        // setOnLongClickListener still takes effect.
        button.setOnLongClickListener(new MediaBarLongClickListener(this));
        addView(button);
        return button;
    }
    @Override
    public void setOnLongClickListener (View.OnLongClickListener listener) {
        // Stores the listener without calling the View method, so only the buttons' long presses
        // reach it.
        longClickListener = listener;
    }
    @Override
    public final void onReady (MediaPlayView mediaView) {
        // The range becomes the duration, which also sets the step used by the forward and rewind
        // listeners.
        seekBar.setMax(mediaView.getDuration());
        seekBar.setSecondaryProgress(seekBar.getMax());
        // polls the playback position while the player exists
        new Thread() {
            @Override
            public final void run () {
                while (mediaView.hasPlayer()) {
                    ThreadUtil.sleepQuietly(300L);
                    seekBar.setProgress(mediaView.getCurrentPosition());
                }
            }
        }.start();
    }
    @Override
    public final void onPlayStateChanged (MediaPlayView mediaView, boolean playing) {
        // Posted to the view's queue so visibility changes run on the UI thread, whichever thread
        // reports the change.
        post(new Runnable() {
            @Override
            public final void run () {
                // One button of each pair is visible: pause while playing and play otherwise,
                // repeatOff while repeat is off and repeatOn while it is on.
                pauseButton.setVisibility(mediaView.isPlaying() ? View.VISIBLE : View.GONE);
                playButton.setVisibility(!mediaView.isPlaying() ? View.VISIBLE : View.GONE);
                repeatOffButton.setVisibility(!mediaView.repeat ? View.VISIBLE : View.GONE);
                repeatOnButton.setVisibility(!mediaView.repeat ? View.GONE : View.VISIBLE);
            }
        });
    }
    @Override
    public final void onReleased () {
    }
}

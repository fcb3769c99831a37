package playback;

import app.android.util.ThreadUtil;
import udk.android.widget.media.MediaPlayView;

/**
 * Watches a player while it is the view's updater: when it starts or stops playing by itself (the
 * media ended, a loop started), the view's listeners are told.
 */
public final class ProgressUpdateThread extends Thread {
    public final MediaPlayView view;

    public ProgressUpdateThread(MediaPlayView view) {
        this.view = view;
        setDaemon(true);
    }

    @Override
    public void run() {
        boolean playing = view.isPlaying();
        while (view.progressUpdater == this && view.hasPlayer()) {
            ThreadUtil.sleepQuietly(300L);
            final boolean now = view.isPlaying();
            if (now != playing) view.notifyPlayStateChanged(false);
            playing = now;
        }
    }
}

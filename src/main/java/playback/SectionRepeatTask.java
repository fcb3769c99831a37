package playback;

import java.util.TimerTask;

import udk.android.widget.media.MediaPlayView;

/**
 * One tick of a player's fade-in: the volume goes up a step until it is full.
 */
public final class SectionRepeatTask extends TimerTask {
    public final MediaPlayView view;

    public SectionRepeatTask(MediaPlayView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (!view.fadingIn) return;
        view.changeVolume(1);
        if (view.volumeLevel >= 100) {
            view.fadingIn = false;
            cancel();
        }
    }
}

package playback;

import java.util.Timer;
import java.util.TimerTask;

import udk.android.widget.media.MediaPlayView;

/**
 * Starts a player's fade-out its fade duration before the media ends (then the player is released,
 * unless it repeats).
 */
public final class FadeOutTimer {
    public final MediaPlayView view;
    public final int duration;
    private Timer timer;

    public FadeOutTimer(MediaPlayView view, int duration) {
        this.view = view;
        this.duration = duration;
    }

    public void start() {
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                view.startVolumeFade(view.effectFadeDuration, !view.repeat);
            }
        }, Math.max(0, duration - view.effectFadeDuration));
    }

    public void cancel() {
        if (timer != null) timer.cancel();
        timer = null;
    }
}

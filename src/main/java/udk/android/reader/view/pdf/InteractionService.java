package udk.android.reader.view.pdf;

import android.os.SystemClock;

/**
 * The user's interaction with the view: it can be locked for a while (a locked annotation's
 * duration), when touches are not handled.
 */
public final class InteractionService {
    private long lockedUntil;

    /** Locks the interaction for duration milliseconds from now. */
    public void lockFor(int duration, PDFView view) {
        lockedUntil = SystemClock.uptimeMillis() + duration;
    }

    public boolean isLocked() {
        return SystemClock.uptimeMillis() < lockedUntil;
    }
}

package udk.android.reader.view.pdf;

import android.graphics.Canvas;
import android.os.SystemClock;

import java.util.ArrayList;

import app.jallavo.FoldInteraction;

/**
 * The user's interaction with the view: it can be locked for a while (a locked annotation's
 * duration), when touches are not handled; page turns draw their folds over the pages while they
 * animate.
 */
public final class InteractionService {
    /** The touch mode: while a tool's handler is set (a figure, the pen, the eraser, a memo), the view's touches go to it; null gives them back to the view. */
    public volatile TouchHandler2 touchHandler;
    private long lockedUntil;

    /** Locks the interaction for duration milliseconds from now. */
    public void lockFor(int duration, PDFView view) {
        lockedUntil = SystemClock.uptimeMillis() + duration;
    }

    public boolean isLocked() {
        return SystemClock.uptimeMillis() < lockedUntil;
    }

    private final ArrayList<FoldInteraction> animators = new ArrayList<FoldInteraction>();

    /** The fold is drawn over the pages from the next frame on. */
    public void addAnimator(FoldInteraction animator) {
        synchronized (animators) {
            if (!animators.contains(animator)) animators.add(animator);
        }
    }

    public void removeAnimator(FoldInteraction animator) {
        synchronized (animators) {
            animators.remove(animator);
        }
    }

    /** Draws the folds' frames; while one goes on, the view draws again. */
    public void drawAnimators(Canvas canvas, PageRenderer renderer, PDFView view) {
        final ArrayList<FoldInteraction> list;
        synchronized (animators) {
            list = new ArrayList<FoldInteraction>(animators);
        }
        for (FoldInteraction animator : list) animator.drawFold(canvas, renderer);
        synchronized (animators) {
            if (!animators.isEmpty()) view.postInvalidate();
        }
    }
}

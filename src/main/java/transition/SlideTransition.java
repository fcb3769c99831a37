package transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A slide's entrance: the next image slides in from the right (from the left when reverse) over
 * about a quarter second, pushing the current one out.
 */
public final class SlideTransition {
    /** Steps from start to end (about 60 a second). */
    public static final int STEPS = 15;

    public final Bitmap next;
    public final boolean reverse;
    private int step;

    public SlideTransition(Bitmap next, boolean reverse) {
        this.next = next;
        this.reverse = reverse;
    }

    public void step() {
        if (step < STEPS) step++;
    }

    public boolean isFinished() {
        return step >= STEPS;
    }

    /** Draws current going out and next coming in, each into dst moved by the progress. */
    public void draw(Canvas canvas, Bitmap current, RectF dst) {
        final float shift = dst.width() * step / STEPS * (reverse ? 1 : -1);
        if (current != null && !current.isRecycled()) {
            final RectF out = new RectF(dst);
            out.offset(shift, 0);
            canvas.drawBitmap(current, null, out, null);
        }
        if (next != null && !next.isRecycled()) {
            final RectF in = new RectF(dst);
            in.offset(shift + (reverse ? -dst.width() : dst.width()), 0);
            canvas.drawBitmap(next, null, in, null);
        }
    }
}

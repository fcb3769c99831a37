package transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A slide coming in over the one shown: from the right, or from the left when fromLeft. Each step
 * moves it a tenth of the way; it is finished once it covers the view.
 */
public class SlideTransition {
	public final Bitmap incoming;
	public final boolean fromLeft;
	public float progress;
	final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public SlideTransition(Bitmap incoming, boolean fromLeft) {
		this.incoming = incoming;
		this.fromLeft = fromLeft;
	}

	public void step() {
		progress = Math.min(1f, progress + 0.1f);
	}

	public boolean isFinished() {
		return progress >= 1f;
	}

	/** Draws the incoming slide at its place in a view of w x h. */
	public void draw(Canvas canvas, int w, int h) {
		if (incoming == null || incoming.isRecycled()) return;
		final float dx = (1f - progress) * w * (fromLeft ? -1 : 1);
		canvas.drawBitmap(incoming, null, new RectF(dx, 0, dx + w, h), paint);
	}
}

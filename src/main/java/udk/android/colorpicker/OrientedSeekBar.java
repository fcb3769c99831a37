/*
 * A seek bar that stands upright when orientation is anything but HORIZONTAL: it swaps width and
 * height when measured and sized, draws turned a quarter, and turns vertical touches into
 * progress. The orientation field is read on every call.
 */
package udk.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar laid out across (orientation HORIZONTAL) or, with any other orientation, up the view:
 * then it is drawn turned a quarter, its minimum at the bottom, so its own width is the view's
 * height.
 */
public class OrientedSeekBar extends SeekBar {
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;

	public int orientation = HORIZONTAL;

	public OrientedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (orientation == HORIZONTAL) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// Measured with the specs swapped, then the result is swapped back so the parent gets the
		// upright size.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (orientation == HORIZONTAL) super.onSizeChanged(w, h, oldw, oldh);
		else super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (orientation != HORIZONTAL) {
			// Turning by -90 and shifting by the height makes the bar's track run up the view,
			// with its minimum at the bottom.
			canvas.rotate(-90);
			canvas.translate(-getHeight(), 0);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (orientation == HORIZONTAL) return super.onTouchEvent(event);
		if (!isEnabled()) return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				final int h = getHeight() - getPaddingTop() - getPaddingBottom();
				// Distance up from the inner bottom edge, clamped to 0..h. With a height of 200,
				// padding of 10 and a touch at y=60: h=180, y=130, and a max of 360 gives progress
				// 260.
				final float y = Math.max(0, Math.min(h, getHeight() - getPaddingBottom() - event.getY()));
				setProgress(h > 0 ? Math.round(getMax() * y / h) : 0);
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				return true;
			default:
				return false;
		}
	}
}

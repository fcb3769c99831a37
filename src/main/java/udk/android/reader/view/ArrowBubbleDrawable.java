/*
 * Draws a rounded speech bubble with a triangular arrow on its left side, or on its right side
 * when mirrorX is set. The width comes from the owner and the height from the target view. The
 * path is traced once, drawn with the owner's shadow paint shifted slightly down, and then drawn
 * again with the fill paint at its own position, so the fill covers the shadow.
 */
package udk.android.reader.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Arrow (bubble) drawable.
 */
public final class ArrowBubbleDrawable extends Drawable {
	/**
	 * Supplies the width, corner radius, left and right insets and both paints used on each draw.
	 */
	public final FillingSettingState owner;

	public final View target;
	public final boolean mirrorX;

	public ArrowBubbleDrawable(FillingSettingState owner, LinearLayout l, boolean mirrorX) {
		this.owner = owner;
		this.target = l;
		this.mirrorX = mirrorX;
	}

	@Override
	public int getOpacity() {
		// Returns 0, the value of PixelFormat.UNKNOWN.
		return 0;
	}

	@Override
	public void draw(Canvas canvas) {
		final int w = owner.getWidth();
		// Four corner radii are added to the target height, so the body runs from r to h - r; with
		// cornerRadius 10 and a target height of 100, h is 140 and m is 70.
		final int h = target.getHeight() + owner.cornerRadius * 4;
		final int m = h / 2;
		Path path = new Path();
		float controlPointMultiplier = 0.5f;

		// Starts on the top edge just past the top-left corner, then curves down to the left edge.
		path.moveTo(owner.leftInset + owner.cornerRadius * 2, owner.cornerRadius);
		path.quadTo(owner.leftInset + owner.cornerRadius, owner.cornerRadius, owner.leftInset + owner.cornerRadius, owner.cornerRadius * 2);

		if (mirrorX == false) {
			// Left arrow: its base spans m ± r on the left edge and its tip sits r to the left of
			// leftInset; with r 10 and m 70 the base runs from y 60 to 80.
			path.lineTo(owner.leftInset + owner.cornerRadius, m - owner.cornerRadius * 2 * 0.5f);
			path.lineTo(owner.leftInset + owner.cornerRadius - owner.cornerRadius * 2, m);
			path.lineTo(owner.leftInset + owner.cornerRadius, m + owner.cornerRadius * 2 * 0.5f);
			path.lineTo(owner.leftInset + owner.cornerRadius, h - owner.cornerRadius * 2);
		} else {
			path.lineTo(owner.leftInset + owner.cornerRadius, h - owner.cornerRadius * 2);
		}

		path.quadTo(owner.leftInset + owner.cornerRadius, h - owner.cornerRadius, owner.leftInset + owner.cornerRadius * 2, h - owner.cornerRadius);
		path.lineTo(w - owner.rightInset - owner.cornerRadius * 2, h - owner.cornerRadius);
		path.quadTo(w - owner.rightInset - owner.cornerRadius, h - owner.cornerRadius, w - owner.rightInset - owner.cornerRadius, h - owner.cornerRadius * 2);

		if (mirrorX) {
			// Right arrow, traced upward because the path runs clockwise; its tip sits r past w -
			// rightInset.
			path.lineTo(w - owner.rightInset - owner.cornerRadius, m + owner.cornerRadius * 2 * controlPointMultiplier);
			path.lineTo(w - owner.rightInset - owner.cornerRadius + owner.cornerRadius * 2, m);
			path.lineTo(w - owner.rightInset - owner.cornerRadius, m - owner.cornerRadius * 2 * controlPointMultiplier);
			path.lineTo(w - owner.rightInset - owner.cornerRadius, owner.cornerRadius * 2);
		} else {
			path.lineTo(w - owner.rightInset - owner.cornerRadius, owner.cornerRadius * 2);
		}

		path.quadTo(w - owner.rightInset - owner.cornerRadius, owner.cornerRadius, w - owner.rightInset - owner.cornerRadius * 2, owner.cornerRadius);
		path.lineTo(owner.leftInset + owner.cornerRadius * 2, owner.cornerRadius);

		canvas.save();

		// Integer math gives a shadow offset of r / 2 rounded down: 5 for r 10 and 0 for r 1. The
		// restore below keeps that offset off the fill.
		canvas.translate(0, owner.cornerRadius * 2 / 4);

		canvas.drawPath(path, owner.shadowPaint);

		canvas.restore();

		canvas.drawPath(path, owner.fillPaint);
	}

	/**
	 * Alpha and color filter calls are ignored.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {		
	}
}

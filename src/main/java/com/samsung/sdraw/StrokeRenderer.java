/*
 * Contract for a stroke renderer: bind a sprite, expose its path and bounds, and draw it onto a
 * canvas.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

public interface StrokeRenderer {
	public Path getPath();

	public RectF getBounds(boolean extraMargin);

	public void setSprite(StrokeSprite stroke);

	public void draw(Canvas canvas);
}

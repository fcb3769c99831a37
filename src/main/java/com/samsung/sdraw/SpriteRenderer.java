/*
 * Contract for rendering an attached StrokeSprite: reset it, query a region, and draw onto a
 * canvas.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface SpriteRenderer {
	void attach(StrokeSprite paramStrokeSprite);

	void reset();

	RectF getRegion(int paramInt, boolean paramBoolean);

	void draw(Canvas paramCanvas, RectF paramRectF);
}

/*
 * Stamps the paint's brush bitmap at each stroke point, rotated toward the direction of travel and
 * clipped to a circle of that point's radius. getRegion picks the first point to redraw and grows
 * the bounds. draw stamps from that point to the end, or from zero on a full redraw.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.Vector;

public final class BitmapStrokeRenderer implements SpriteRenderer {
	public int startIndex;
	public int endIndex;
	public RectF bounds;
	public Bitmap brushBitmap;
	public BrushBase paint;
	public float angle;
	public StrokeSprite sprite;
	public Vector<StrokePoint> points;

	@Override
	public final void attach(StrokeSprite stroke) {
		this.sprite = stroke;
		this.paint = this.sprite.paint;
		// The paint object is the sprite's own, so this alpha of 160 also applies there until draw
		// sets a per-point alpha.
		this.paint.setAlpha(160);
		this.points = this.sprite.points;
		this.brushBitmap = this.paint.bitmap;
		this.bounds = new RectF();
		this.angle = 0.0F;
	}

	@Override
	public final RectF getRegion(int index, boolean checkBounds) {
		if(index != -1) {
			// Index -1 keeps the previous start, and 0 starts at 0. Any other index n starts at n
			// + 1, e.g. 4 gives 5.
			this.startIndex = index==0 ? 0 : index + 1;
		}

		this.endIndex = this.points.size();
		this.bounds.set(0.0F, 0.0F, 0.0F, 0.0F);

		for(int pointIndex = this.startIndex; pointIndex < this.endIndex; ++pointIndex) {
			StrokePoint p = this.points.get(pointIndex);
			float radius = p.radius;
			// Size is truncated to whole pixels, so radius 2.7 gives a 5 by 5 square that starts
			// at (x - 2.7, y - 2.7).
			float size = (int) (2.0F * radius);
			RectF xyrect = new RectF(0.0F, 0.0F, size, size);
			xyrect.offset(p.x - radius, p.y - radius);
			this.bounds.union(xyrect);
		}

		this.sprite.bounds.union(this.bounds);
		return this.bounds;
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void draw(Canvas canvas, RectF viewport) {
		if(this.sprite.fullRedraw) {
			this.startIndex = 0;
			this.endIndex = this.points.size();
		}

		for(int index = this.startIndex; index < this.endIndex; index++) {
			StrokePoint point = this.points.get(index);
			StrokePoint prev = this.points.get(Math.max(0, index - 1));

			int marker = PointF.marker;
			// The angle is in degrees from atan2(dx, dy). The first point is its own predecessor,
			// so its angle is 0.
			this.angle = (float) (180.0 * Math.atan2(point.x - prev.x, point.y - prev.y) / Math.PI);
			float offset = -(float) this.brushBitmap.getWidth() * 0.5f;
			Matrix matrix = new Matrix();
			// Centres the bitmap on the origin, using its width on both axes, then rotates it
			// there and moves it to the point.
			matrix.setTranslate(offset, offset);
			matrix.postRotate(this.angle);
			matrix.postTranslate(point.x, point.y);
			canvas.save();
			float r = point.radius;
			float x = point.x;
			float y = point.y;

			RectF clipRect = new RectF();
			float th = r;
			// Intersecting with an empty rect clears the clip, so only the row strips added below
			// stay drawable.
			canvas.clipRect(clipRect);

			// clip to a circle built from one-pixel rows
			for (float row = th; row >= -th; row -= 1.0f) {
				float rs = row * row;
				float rr = r * r;
				float sqdiff = rr - rs;
				double sqrt = Math.sqrt(sqdiff);
				// Each row is 2·sqrt(r² - row²) wide and one pixel tall. For r = 2, rows 2 to -2
				// give widths 0, 3.46, 4, 3.46 and 0.
				float sat = (float) (sqrt * 2.0);
				float a = x - sat / 2.0f;
				float b = y - row;
				float c = a + sat;
				float d = b + 1.0f;
				clipRect.set(a, b, c, d);
				canvas.clipRect(clipRect, Region.Op.UNION);
			}

			float point_alpha = point.alpha * 255.0f;
			// Point alpha is scaled by 255 and truncated, e.g. 0.5 gives 127.
			this.paint.setAlpha((int) point_alpha);
			canvas.drawBitmap(this.brushBitmap, matrix, this.paint);
			canvas.restore();
		}

		if(this.sprite.fullRedraw) {
		}

	}
}

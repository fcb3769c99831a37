/*
 * Keeps a transparent offscreen bitmap with a Canvas bound to it, plus a transform built from
 * scale and offset, and the inverse of that transform.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

public final class ScaledBitmapCanvas {
	public Bitmap bitmap;
	public Canvas canvas;
	public PointF offset = new PointF();
	public float scale = 1;
	public Matrix matrix = new Matrix();
	public Matrix inverseMatrix = new Matrix();

	private static final Matrix temp = new Matrix();

	public ScaledBitmapCanvas(int width, int height) {
		updateMatrix();

		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.TRANSPARENT);

		canvas = new Canvas();
		canvas.setBitmap(bitmap);
	}

	/**
	 * Call this again after changing scale or offset. Scale 2 with offset (10, 0) maps x 5 to 0.
	 */
	public final void updateMatrix() {
		matrix.setScale(scale, scale);
		matrix.postTranslate(-offset.x, -offset.y);
		
		matrix.invert(inverseMatrix);
	}
}

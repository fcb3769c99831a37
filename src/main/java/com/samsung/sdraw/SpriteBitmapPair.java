/*
 * Holds a StrokeSprite together with a Bitmap, both public and reassignable.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;

public final class SpriteBitmapPair {
	public Bitmap bitmap;
	public StrokeSprite sprite;

	public SpriteBitmapPair(StrokeSprite paramStrokeSprite, Bitmap paramBitmap) {
		this.sprite = paramStrokeSprite;
		this.bitmap = paramBitmap;
	}
}

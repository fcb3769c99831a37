/*
 * Brush flagged as blank, drawing with a single 1×1 ARGB_8888 bitmap.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;

public final class BlankBrush extends BrushBase {
	public BlankBrush() {
		this.blank = true;
		this.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	}
}

/*
 * Brush whose paint carries a normal blur mask of radius 5.
 */
package com.samsung.sdraw;

import android.graphics.BlurMaskFilter;

public final class BlurredBrush extends BrushBase {
	public BlurredBrush() {
		setMaskFilter(new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL));
	}
}

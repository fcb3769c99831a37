/*
 * Sets up a brush whose stroke ends are squared and whose joins are rounded.
 */
package com.samsung.sdraw;

import android.graphics.Paint;

/**
 * Square brush paint.
 */
public final class SquareStrokePaint extends BrushBase {

	public SquareStrokePaint() {
		super();
		setStrokeCap(Paint.Cap.SQUARE);
		setStrokeJoin(Paint.Join.ROUND);
	}

}

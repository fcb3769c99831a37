/*
 * Holds a selection's bounds, rect, scale and dirty flag.
 */
package udk.android.reader.view.pdf;

import android.graphics.RectF;

public final class SelectionState {
	public RectF bounds;
	public boolean dirty;
	public float scale;
	public RectF rect;
}

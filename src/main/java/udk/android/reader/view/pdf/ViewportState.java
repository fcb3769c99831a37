/*
 * Plain mutable holder of viewport values, with no methods and no checks.
 */
package udk.android.reader.view.pdf;

import android.graphics.RectF;

public final class ViewportState {
    public int page;
    public RectF bounds;
    public boolean active;
    public float zoom;
    public int left;
    public int top;
    public boolean dirty;
    public float scale;
}

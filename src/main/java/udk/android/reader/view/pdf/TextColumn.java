package udk.android.reader.view.pdf;

import android.graphics.RectF;

import udk.android.reader.pdf.CaretPosition;

/**
 * A column of a page's text (one text block): where it lies and the carets of its first and last
 * characters.
 */
public final class TextColumn {
    /** Where the column lies on its page, in pixels at zoom 1. */
    public static final class Bounds {
        public final float left, top, right, bottom;

        public Bounds(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        /** The bounds in pixels at zoom. */
        public RectF scaled(float zoom) {
            return new RectF(left * zoom, top * zoom, right * zoom, bottom * zoom);
        }
    }

    public final Bounds bounds;
    public final CaretPosition start;
    public final CaretPosition end;

    public TextColumn(Bounds bounds, CaretPosition start, CaretPosition end) {
        this.bounds = bounds;
        this.start = start;
        this.end = end;
    }
}

package annotationtypes;

import android.graphics.RectF;

import udk.android.reader.pdf.annotation.AnnotationBase;

/**
 * A figure drawn by hand on the page (a measure line): bounds is its box in pixels at zoom 1 and
 * moveX/moveY the pending move. Figures are kept whatever the page filter.
 */
public abstract class FigureAnnotation extends AnnotationBase {
    public RectF bounds;
    public float moveX;
    public float moveY;

    public FigureAnnotation() {
        super(null, 0, null);
    }

    /** bounds at zoom; null when unset. */
    @Override
    public RectF getScaledBounds(float zoom) {
        if (bounds == null) {
            return null;
        }
        return new RectF(bounds.left * zoom, bounds.top * zoom, bounds.right * zoom, bounds.bottom * zoom);
    }
}

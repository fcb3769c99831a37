/*
 * Common base for stroked and filled shape annotations. It keeps a stroke Paint and a fill Paint
 * in step with the color, stroke width, fill color and dash settings. It also holds an unscaled
 * bounds rect, which setBounds, resizeTo and normalizeRect build up in that order. getScaledBounds
 * turns either the inherited rect or these bounds into view coordinates for the draw and outline
 * code of subclasses.
 */
package annotation.render;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationBase;
import app.android.util.GeometryUtils;

/**
 * Base for shapes drawn with a stroke and a fill paint. bounds holds unscaled coordinates and is
 * used only when there is no rect.
 */
public abstract class ShapeAnnotation extends AnnotationBase {
    public Paint strokePaint;
    public Paint fillPaint;
    public RectF bounds;

    public ShapeAnnotation(PDF document, int pageIndex, double[] dashPattern) {
        super(document, pageIndex, dashPattern);
        // isPaintless is called from the constructor, so a subclass override decides here whether
        // any paints exist. With no paints, every paint update below is skipped.
        if (!isPaintless()) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
        }
        // The fill color starts at 0, which is fully transparent in Android's ARGB ints.
        setFillColor(0);
    }


    @Override
    public final void updateDashEffect(double[] dashPattern) {
        super.updateDashEffect(dashPattern);
        if (strokePaint != null) {
            float[] dashIntervals = null;
            // Each dash length is doubled, so [3, 1] becomes [6, 2]; a null pattern clears the
            // path effect.
            if (this.dashPattern != null) {
                dashIntervals = new float[this.dashPattern.length];
                for (int i = 0; i < dashIntervals.length; i++) {
                    dashIntervals[i] = (float) this.dashPattern[i] * 2;
                }
            }
            DashPathEffect dash = null;
            if (dashIntervals != null) {
                dash = new DashPathEffect(dashIntervals, 0);
            }

            this.strokePaint.setPathEffect(dash);

        }
    }

    @Override
    public boolean isMovable() {
        // Movable, fillable, scalable and removable are each false only for FreeTextAnnotation3
        // instances.
        return !(this instanceof FreeTextAnnotation3);
    }

    @Override
    public boolean isFillable() {
        return !(this instanceof FreeTextAnnotation3);
    }

    @Override
    public boolean isPaintless() {
        return false;
    }

    @Override
    public boolean isScalable() {
        return !(this instanceof FreeTextAnnotation3);
    }

    @Override
    public boolean isDrawn() {
        return true;
    }

    public void normalizeRect(float width, float height, float scale) {
        float tmp;
        // Corners are swapped so that left <= right and top <= bottom after resizeTo has moved the
        // far corner above or to the left of the start.
        if (bounds.right < bounds.left) {
            tmp = bounds.right;
            bounds.right = bounds.left;
            bounds.left = tmp;
        }
        if (bounds.bottom < bounds.top) {
            tmp = bounds.bottom;
            bounds.bottom = bounds.top;
            bounds.top = tmp;
        }
        // A rect under 1 unit in both directions becomes a 50 by 50 square from its top-left
        // corner; a thin but long rect is kept as it is.
        if (bounds.width() < 1.0f && bounds.height() < 1.0f) {
            bounds.right = bounds.left + 50.0f;
            bounds.bottom = bounds.top + 50.0f;
        }
    }

    public void setBounds(float x, float y, float scale) {
        // Starts a zero-size rect in unscaled units; x 200 at scale 2 gives left and right of 100.
        bounds = new RectF(x / scale, y / scale, x / scale, y / scale);
    }

    public void resizeTo(float x, float y, float scale) {
        // Moves only the far corner, which may stay above or to the left of the start until
        // normalizeRect runs.
        bounds.right = x / scale;
        bounds.bottom = y / scale;
    }

    @Override
    public boolean isRemovable() {
        return !(this instanceof FreeTextAnnotation3);
    }

    @Override
    public final void setColor(int color) {
        // The stroke and fill colors are re-read from their getters after color changes, so both
        // paints follow the new color.
        this.color = color;
        if (strokePaint != null) {
            strokePaint.setColor(getStrokeColor());
        }
        if (fillPaint != null) {
            fillPaint.setColor(getFillColor());
        }
    }

    @Override
    public void setStrokeColor(int color) {
        super.setStrokeColor(color);
        if (strokePaint != null) {
            strokePaint.setColor(color);
        }
    }

    @Override
    public final void setStrokeWidth(float width) {
        // Subclasses also read strokeWidth to inset the shapes they draw.
        strokeWidth = width;
        if (strokePaint != null) {
            strokePaint.setStrokeWidth(width);
        }
    }


    /**
     * rect takes precedence over bounds. Width and height are then stretched from the top-left
     * by scaleX and scaleY, and the unscaled offsets are multiplied by finalScale. For example,
     * left 10, width 20 and scaleX 1.5 give right 40, and offsetX 4 at scale 2 shifts the rect by
     * 8. Returns null when neither rect nor bounds is set.
     */
    @Override
    public RectF getScaledBounds(float finalScale) {
        RectF r = null;
        if (rect != null) {
            r = super.getScaledBounds(finalScale);
        } else {
            if (bounds != null) {
                r = new RectF(bounds);
                GeometryUtils.scaleRectInPlace(r, finalScale);
            }
        }
        if (r != null) {
            r.right = r.left + r.width() * scaleX;
            r.bottom = r.top + r.height() * scaleY;
            r.offset(finalScale * offsetX / 1.0f, finalScale * offsetY / 1.0f);
        }
        return r;
    }

    @Override
    public final void setFillColor(int fillColor) {
        super.setFillColor(fillColor);
        if (fillPaint != null) {
            fillPaint.setColor(fillColor);
        }
    }
}

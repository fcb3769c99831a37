/*
 * A figure annotation that reports itself as a measurement: a segment between two ends. The ends
 * use the same two forms as in LineAnnotation: points for the array given to setPoints, and
 * startPoint/endPoint for the int coordinates that pdf.devPts makes from it. Hit testing checks
 * the ends before the bounds. getScaledBounds stretches and shifts the base bounds by scaleX,
 * scaleY, moveX and moveY.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import annotationtypes.FigureAnnotation;

import common.CloseablesKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.reflect.p_2;

import app.android.util.GeometryUtils;

public final class MeasureAnnotation extends FigureAnnotation {

    public double[] points;

    public PointF startPoint, endPoint;

    @Override
    public String getTypeName() {
        return "Figure";
    }
    @Override
    public String getSubtypeName() {
        return "Mesure";
    }

    @Override
    public TransformingType getTransformingType(float scale, PointF point) {
        // Same order as in LineAnnotation: the start end, then the end, then the bounds. A locked
        // annotation gives no hit.
        if (locked) return null;

        float radius = getTouchRadius();
        RectF srcBounds = getScaledBounds(scale);

        if (GeometryUtils.pointDistance(point, getScaledStartPoint(scale)) <= radius)
            return TransformingType.START_HEAD;

        else if (GeometryUtils.pointDistance(point, getScaledEndPoint(scale)) <= radius)
            return TransformingType.END_HEAD;

        else if (srcBounds.contains(point.x, point.y))
            return TransformingType.MOVE;

        else return null;
    }

    /**
     * Fixed capability answers: drawn, removable, text-capable and a measurement, but not
     * fillable.
     */
    @Override
    public boolean isDrawn() {
        return true;
    }

    @Override
    public boolean isFillable() {
        return false;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isMeasurement() {
        return true;
    }

    @Override
    public boolean supportsText() {
        return true;
    }

    public float getLength() {
        // Straight-line distance between the unscaled ends: (0, 0) to (3, 4) gives 5.
        float length = (float) Math.sqrt(Math.pow(endPoint.y - startPoint.y, 2) + Math.pow(endPoint.x - startPoint.x, 2));
        return length;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        throw new NullPointerException();
    }

    @Override
    public void setStrokeWidth(float aWidth) {
        this.strokeWidth = aWidth;
        throw new NullPointerException();
    }

    @Override
    public void setFontSize(float aSize) {
        this.fontSize = aSize;
        throw new NullPointerException();
    }

    @Override
    public RectF getScaledBounds(float scale) {
        // Null bounds give null. Otherwise width and height stretch from the left and top edges,
        // then the box shifts by move times scale. For example, (10, 20, 30, 60) with scaleX 1.5,
        // scaleY 0.5, move (4, -2) and scale 2 becomes (18, 16, 48, 36).
        final RectF result = bounds != null ? super.getScaledBounds(scale) : null;
        if (result != null) {
            result.right = scaleX * result.width() + result.left;
            result.bottom = scaleY * result.height() + result.top;
            result.offset(moveX * scale / 1.0f, moveY * scale / 1.0f);
        }
        return result;
    }

    /**
     * Two points multiplied by f, as in LineAnnotation.
     */
    @Override public List<List<PointF>> getScaledPaths(float f) {
        List<List<PointF>> paths = new ArrayList();

        List<PointF> path = new ArrayList();
        path.add(new PointF(startPoint.x * f, startPoint.y * f));
        path.add(new PointF(endPoint.x * f, endPoint.y * f));

        paths.add(path);

        return paths;
    }

    @Override
    public void draw(Canvas c, float scale) {
        if (startPoint == null || endPoint == null) return;

        c.save();

        c.scale(scale, scale);

        // A fresh Paint, not strokePaint, so only the stroke width carries over. The color and
        // other settings are Paint defaults.
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(strokeWidth);
        c.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, linePaint);

        pdf.getAnnotationService();
        String text = new StringBuilder().append(Float.toString(0.0F))
                .append(CloseablesKt.hasText(null) ? p_2.i(" ").append((String) null).toString() : "").toString();

        Path linePath = new Path();
        linePath.moveTo(startPoint.x, startPoint.y);
        linePath.lineTo(endPoint.x, endPoint.y);

        Paint paint = new Paint();
        float textSize = paint.getTextSize();
        // The floor is a fifth of the starting text size. Starting from 12, shrinking stops at 2
        // after ten steps.
        float minTextSize = textSize / 5.0f;
        final float pathLength = getLength();

        // shrink the label until it fits along the line
        for (; ; ) {
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            int width = bounds.width();

            // Shrinks while the measured width is zero or not shorter than the line, one unit per
            // pass.
            if (width <= 0 || !(width < pathLength)) {
                textSize -= 1;
                paint.setTextSize(textSize);
                if (textSize > minTextSize) continue;
            }

            c.restore();
            throw new NullPointerException();
        }
    }

    public PointF getScaledEndPoint(float scale) {
        return new PointF(endPoint.x * scale, endPoint.y * scale);
    }

    public PointF getScaledStartPoint(float scale) {
        return new PointF(startPoint.x * scale, startPoint.y * scale);
    }

    /**
     * Returns the cached array when it is set. Otherwise it converts the ends through pdf.pgPts
     * after truncating them to int, and does not cache the result.
     */
    public double[] getPdfPoints() {
        return points != null ? points : pdf.pgPts(pageIndex, 1, new int[]
                {(int) startPoint.x, (int) startPoint.y
                        , (int) endPoint.x, (int) endPoint.y});
    }

    public void setPoints(double[] pdfPoints) {
        // Kept even when null, which drops the cache but keeps the current ends.
        points = pdfPoints;
        if (pdfPoints != null) {
            int[] pix = pdf.devPts(pageIndex, 1, pdfPoints);
            startPoint = new PointF(pix[0], pix[1]);
            endPoint = new PointF(pix[2], pix[3]);
        }
    }
}

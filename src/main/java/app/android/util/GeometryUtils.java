package app.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/** Geometry and colour helpers of the annotation drawing code. */
public final class GeometryUtils {

    public static int argb(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
    }

    /** color with its alpha replaced by alpha (0..255). */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /** color with its alpha multiplied by opacity (0..255). */
    public static int applyOpacity(int color, int opacity) {
        int alpha = ((color >>> 24) * (opacity & 0xFF)) / 255;
        return withAlpha(color, alpha);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static float pointDistance(PointF a, PointF b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /** The point at radius from center in direction degrees (0 = +x, clockwise on screen). */
    public static PointF pointOnCircle(PointF center, float radius, float degrees) {
        double r = Math.toRadians(degrees);
        return new PointF((float) (center.x + radius * Math.cos(r)), (float) (center.y + radius * Math.sin(r)));
    }

    /** A copy of rect grown by amount on every side (shrunk when amount is negative). */
    public static RectF expandRect(RectF rect, float amount) {
        return new RectF(rect.left - amount, rect.top - amount, rect.right + amount, rect.bottom + amount);
    }

    /** Multiplies every edge by scale. */
    public static void scaleRectInPlace(RectF rect, float scale) {
        rect.left *= scale;
        rect.top *= scale;
        rect.right *= scale;
        rect.bottom *= scale;
    }

    /** A copy of rect scaled by scale around its centre. */
    public static RectF scaleRectAboutCenter(RectF rect, float scale) {
        float w = rect.width() * scale / 2, h = rect.height() * scale / 2;
        return new RectF(rect.centerX() - w, rect.centerY() - h, rect.centerX() + w, rect.centerY() + h);
    }

    /** The largest scale that fits src into dst keeping its aspect. */
    public static float getScaleRatio(RectF src, RectF dst) {
        return Math.min(dst.width() / src.width(), dst.height() / src.height());
    }

    /** Widths of text[start, end) into widths; returns their count. */
    public static int measureCharWidths(Paint paint, CharSequence text, int start, int end, float[] widths) {
        return paint.getTextWidths(text, start, end, widths);
    }

    /** Points spacing apart along the path, its start first. */
    public static ArrayList<PointF> samplePath(Path path, float spacing) {
        ArrayList<PointF> points = new ArrayList<PointF>();
        PathMeasure measure = new PathMeasure(path, false);
        float[] pos = new float[2];
        do {
            float length = measure.getLength();
            for (float d = 0; d <= length && spacing > 0; d += spacing) {
                measure.getPosTan(d, pos, null);
                points.add(new PointF(pos[0], pos[1]));
            }
        } while (measure.nextContour());
        return points;
    }

    /** count points evenly along the path's first contour, with their unit tangents. */
    public static void samplePathInto(Path path, int count, List points, List tangents) {
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        float[] pos = new float[2];
        float[] tan = new float[2];
        for (int i = 0; i < count; i++) {
            float d = count > 1 ? length * i / (count - 1) : 0;
            measure.getPosTan(d, pos, tan);
            points.add(new PointF(pos[0], pos[1]));
            if (tangents != null) {
                tangents.add(new PointF(tan[0], tan[1]));
            }
        }
    }

    /** A half-circle arc over the chord from a to b, bulging to the chord's left. */
    public static void drawArcBetween(Canvas canvas, PointF a, PointF b, Paint paint) {
        float cx = (a.x + b.x) / 2, cy = (a.y + b.y) / 2;
        float r = pointDistance(a, b) / 2;
        float start = (float) toDegrees(Math.atan2(a.y - cy, a.x - cx));
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), start, 180, false, paint);
    }

    /** The point halfway between a and b. */
    public static PointF midPointBetween(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    /** Where the line through p1 and p2 meets the line through point at angle (radians); NaN when parallel. */
    public static PointF findIntersection(PointF p1, PointF p2, PointF point, double angle) {
        return lineIntersection(p1, p2, point, new PointF((float) (point.x + Math.cos(angle)), (float) (point.y + Math.sin(angle))));
    }

    /** Where the line through a1 and a2 meets the line through b1 and b2; NaN when they are parallel. */
    public static PointF lineIntersection(PointF a1, PointF a2, PointF b1, PointF b2) {
        final double d = (double) (a2.x - a1.x) * (b2.y - b1.y) - (double) (a2.y - a1.y) * (b2.x - b1.x);
        if (Math.abs(d) < 1e-9) return new PointF(Float.NaN, Float.NaN);
        final double t = ((double) (b1.x - a1.x) * (b2.y - b1.y) - (double) (b1.y - a1.y) * (b2.x - b1.x)) / d;
        return new PointF((float) (a1.x + t * (a2.x - a1.x)), (float) (a1.y + t * (a2.y - a1.y)));
    }

    /** The foot of the perpendicular from p on the line through a and b. */
    public static PointF epPoint(PointF a, PointF b, PointF p) {
        final double dx = b.x - a.x, dy = b.y - a.y;
        final double len2 = dx * dx + dy * dy;
        if (len2 == 0) return new PointF(a.x, a.y);
        final double t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2;
        return new PointF((float) (a.x + t * dx), (float) (a.y + t * dy));
    }

    /**
     * For rect to lie inside bounds it must move by the smallest (dx, dy); returns
     * (bounds.left - dx, bounds.top - dy). A rect larger than bounds keeps its top left inside.
     */
    public static PointF computeInsideOffset(RectF bounds, RectF rect) {
        float dx = 0, dy = 0;
        if (rect.left < bounds.left || rect.width() > bounds.width()) dx = bounds.left - rect.left;
        else if (rect.right > bounds.right) dx = bounds.right - rect.right;
        if (rect.top < bounds.top || rect.height() > bounds.height()) dy = bounds.top - rect.top;
        else if (rect.bottom > bounds.bottom) dy = bounds.bottom - rect.bottom;
        return new PointF(bounds.left - dx, bounds.top - dy);
    }
}

package markup;

import android.graphics.PointF;
import android.graphics.RectF;

import udk.android.reader.pdf.PDF;

/**
 * One marked text region on a page (a search hit): quad points in PDF user space, eight numbers
 * per quad (upper left, upper right, lower left, lower right), and the text around it when
 * collected.
 */
public class AnnotationPoints {
    public PDF pdf;
    public int page;
    public double[] points;
    public String surroundingText;

    public AnnotationPoints(PDF pdf, int page, double[] points) {
        this.pdf = pdf;
        this.page = page;
        this.points = points;
    }

    /** Where the region starts, in device pixels at zoom: the middle of its first quad's left edge. */
    public PointF x(float zoom) {
        final int[] d = pdf.devPts(page, zoom, new double[] {
                (points[0] + points[4]) / 2, (points[1] + points[5]) / 2});
        return new PointF(d[0], d[1]);
    }

    /** Where the region ends, in device pixels at zoom: the middle of its last quad's right edge. */
    public PointF y(float zoom) {
        final int q = points.length - 8;
        final int[] d = pdf.devPts(page, zoom, new double[] {
                (points[q + 2] + points[q + 6]) / 2, (points[q + 3] + points[q + 7]) / 2});
        return new PointF(d[0], d[1]);
    }

    /** The box around all points in device pixels at zoom; null without points. */
    public RectF getBounds(float zoom) {
        if (points == null || points.length < 2) {
            return null;
        }
        final int[] pts = pdf.devPts(page, zoom, points);
        final RectF r = new RectF(pts[0], pts[1], pts[0], pts[1]);
        for (int i = 2; i + 1 < pts.length; i += 2) {
            r.union(pts[i], pts[i + 1]);
        }
        return r;
    }

    /** The box around all points at zoom, as Annotation.getScaledBounds. */
    public RectF getScaledBounds(float zoom) {
        return getBounds(zoom);
    }

    /** Whether the device point (x, y) at zoom lies in the region's box. */
    public boolean hitTest(float zoom, float x, float y) {
        final RectF r = getBounds(zoom);
        return r != null && r.contains(x, y);
    }
}

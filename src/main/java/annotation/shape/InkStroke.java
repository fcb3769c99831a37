package annotation.shape;

import android.graphics.RectF;

import udk.android.reader.pdf.PDF;

/** One ink stroke on a page: x,y pairs in PDF user space. */
public class InkStroke {
    public PDF pdf;
    public int page;
    public double[] points;

    public InkStroke(PDF pdf, int page, double[] points) {
        this.pdf = pdf;
        this.page = page;
        this.points = points;
    }

    /** The box around the stroke in device pixels at zoom; null without points. */
    public RectF getBounds(float zoom) {
        if (points == null || points.length < 2) {
            return null;
        }
        int[] pts = pdf.devPts(page, zoom, points);
        RectF r = new RectF(pts[0], pts[1], pts[0], pts[1]);
        for (int i = 2; i + 1 < pts.length; i += 2) {
            r.union(pts[i], pts[i + 1]);
        }
        return r;
    }

    public boolean hitTest(float zoom, float x, float y) {
        RectF r = getBounds(zoom);
        return r != null && r.contains(x, y);
    }
}

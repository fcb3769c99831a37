package model;

import android.graphics.RectF;

import udk.android.reader.pdf.PDF;

/** A box on a page: its corners in page units (x0, y0, x1, y1). */
public class PageRegion {
    public final PDF pdf;
    public final int page;
    public final double[] points;

    public PageRegion(PDF pdf, int page, double[] points) {
        this.pdf = pdf;
        this.page = page;
        this.points = points;
    }

    /** The box on the page at zoom (device pixels from the page's top left). */
    public RectF toRect(float zoom) {
        final int[] p = pdf.devPts(page, zoom, points);
        return new RectF(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3]));
    }
}

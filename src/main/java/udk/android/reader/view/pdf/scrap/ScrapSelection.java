package udk.android.reader.view.pdf.scrap;

import android.graphics.Path;
import android.graphics.RectF;

import udk.android.reader.pdf.PDF;

/** A region of a page picked with the scrap tool: its corners in page units (x0, y0, x1, y1). */
public final class ScrapSelection {
    public final PDF pdf;
    public final int page;
    public final double[] points;

    public ScrapSelection(PDF pdf, int page, double[] points) {
        this.pdf = pdf;
        this.page = page;
        this.points = points;
    }

    /** The region on the page at zoom (device pixels from the page's top left). */
    public RectF getBounds(float zoom) {
        final int[] p = pdf.devPts(page, zoom, points);
        return new RectF(Math.min(p[0], p[2]), Math.min(p[1], p[3]), Math.max(p[0], p[2]), Math.max(p[1], p[3]));
    }

    /** The region's outline at zoom, to clip a picture of it. */
    public Path getPath(float zoom) {
        final Path path = new Path();
        path.addRect(getBounds(zoom), Path.Direction.CW);
        return path;
    }

    public boolean contains(float zoom, float x, float y) {
        return getBounds(zoom).contains(x, y);
    }
}

package udk.android.reader.view.pdf;

import android.graphics.RectF;

import udk.android.reader.pdf.PDF;

/**
 * An image block of a page picked by the user: its corner points in PDF space.
 */
public final class ImageSelectionItem {
    public final PDF pdf;
    public final int page;
    public final double[] points;

    public ImageSelectionItem(PDF pdf, int page, double[] points) {
        this.pdf = pdf;
        this.page = page;
        this.points = points;
    }

    /** Where the block lies on its page in pixels at zoom (the bounds of its points). */
    public RectF toRect(float zoom) {
        final int[] d = pdf.devPts(page, zoom, points);
        final RectF rect = new RectF(d[0], d[1], d[0], d[1]);
        for (int i = 2; i + 1 < d.length; i += 2) rect.union(d[i], d[i + 1]);
        return rect;
    }
}

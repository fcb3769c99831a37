/*
 * Stands in for an annotation of any type not otherwise handled: it reports "Unknown" as both its
 * subtype and type name, can be neither selected nor deleted, and paints nothing.
 */
package annotation.render;

import android.graphics.Canvas;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;

public final class UnknownAnnotation extends Annotation {
    public UnknownAnnotation(PDF pdf, int pageIndex, double[] rect) {
        super(pdf, pageIndex, rect);
    }

    @Override
    public String getTypeName() {
        return "Unknown";
    }

    @Override
    public String getSubtype() {
        return "Unknown";
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isDeletable() {
        return false;
    }

    /**
     * The empty body leaves the canvas unchanged at every zoom.
     */
    @Override
    public void draw(Canvas canvas, float zoom) {
    }
}

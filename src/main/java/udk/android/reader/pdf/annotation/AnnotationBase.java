package udk.android.reader.pdf.annotation;

import udk.android.reader.pdf.PDF;

/**
 * An annotation the user draws and edits (shapes, markup, ink, polygons, attachments): it has a
 * border, and an interior colour when it can be filled.
 */
public abstract class AnnotationBase extends Annotation {

    public AnnotationBase(PDF pdf, int page, double[] rect) {
        super(pdf, page, rect);
    }

    @Override
    public boolean hasBorder() {
        return !isMarkup();
    }

    @Override
    public boolean hasInterior() {
        return isFillable();
    }

    @Override
    public boolean supportsCloudy() {
        return isFillable();
    }
}

package annotationtypes;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationBase;

/** A freehand drawing kind; the page index lists these under drawings. */
public abstract class DrawingAnnotation extends AnnotationBase {
    public DrawingAnnotation(PDF pdf, int page, double[] rect) {
        super(pdf, page, rect);
    }
}

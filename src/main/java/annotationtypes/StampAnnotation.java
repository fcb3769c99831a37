package annotationtypes;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationBase;

/** A stamp kind; the page index lists these under stamps. */
public abstract class StampAnnotation extends AnnotationBase {
    public StampAnnotation(PDF pdf, int page, double[] rect) {
        super(pdf, page, rect);
    }
}

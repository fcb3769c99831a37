/*
 * Adds nothing to InkStroke; it passes the document, page number and point array unchanged to the
 * superclass constructor.
 */
package udk.android.reader.view.pdf;

import annotation.shape.InkStroke;
import udk.android.reader.pdf.PDF;

public final class InkStrokeItem extends InkStroke {
    public InkStrokeItem(PDF pdf, int page, double[] pointsArray) {
        super(pdf, page, pointsArray);
    }
}

/*
 * Holds a page number, x and y offsets and an InkStroke crop.
 */
package udk.android.reader.pdf;

import annotation.shape.InkStroke;

public final class PdfPosition {
    public int pageNumber;
    public int offsetX, offsetY;
    public InkStroke crop;
}

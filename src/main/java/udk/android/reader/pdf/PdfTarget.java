/*
 * Mutable holder of one int index, handed to PdfTargetListener.
 */
package udk.android.reader.pdf;

public final class PdfTarget {
    public int index;
}

/*
 * One callback, onTargetChanged, that receives a PdfTarget.
 */
package udk.android.reader.pdf;

public interface PdfTargetListener {

    void onTargetChanged(final PdfTarget event);
}

/*
 * Six callbacks, each taking a PdfStatusEvent. OutlineCollector implements all of them with empty
 * bodies.
 */
package udk.android.reader.pdf;

public interface PdfStatusListener {

    void onClose(final PdfStatusEvent result);
    void onMemoryLack(final PdfStatusEvent result);
    void onOpen(final PdfStatusEvent result);
    void onPDFReady(final PdfStatusEvent result);
    void onStatusChanged(final PdfStatusEvent result);
    void onStatusChanging(final PdfStatusEvent result);
}

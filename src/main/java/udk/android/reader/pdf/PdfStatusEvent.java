/*
 * Carries changing and succeeded flags with the old and new status codes.
 */
package udk.android.reader.pdf;

public final class PdfStatusEvent {
    public boolean changing;
    public boolean succeeded;

    public int oldStatus;
    public int newStatus;
}

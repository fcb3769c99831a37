package udk.android.reader.view.pdf;

import java.util.ArrayList;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PdfStatusEvent;
import udk.android.reader.pdf.PdfStatusListener;

/** Holds a single pending status (the view's image selection) and hands it to registered listeners
 *  when the document opens or its status changes. */
public final class PendingStatusNotifier implements PdfStatusListener {

    public ArrayList listeners;
    public ImageSelectionItem pendingStatus;
    public PDF pdf;

    public PendingStatusNotifier(PDF pdf) {
        this.listeners = new ArrayList();
        this.pdf = pdf;
        // Registers itself with the document on construction.
        pdf.addListener(this);
    }

    /** Dispatches a change event to all registered listeners and clears the pending slot. */
    public final void dispatchPending() {
        // Does nothing when no status is pending.
        if (!this.hasPending()) return;
        androidx.appcompat.widget.o_2 evt = new androidx.appcompat.widget.o_2();
        evt.a_5 = this.pendingStatus;
        // The slot is cleared before listeners run. A status set by a listener waits for the next
        // open or status change.
        this.pendingStatus = null;
        evt.b = null;
        for (ChangeListener l : (ArrayList<ChangeListener>) this.listeners) {
            l.onChanged(evt);
        }
    }

    public final boolean hasPending() {
        return this.pendingStatus != null;
    }

    @Override
    public void onClose(PdfStatusEvent e) {
    }

    @Override
    public void onMemoryLack(PdfStatusEvent e) {
    }

    @Override
    public void onOpen(PdfStatusEvent e) {
        this.dispatchPending();
    }

    @Override
    public void onPDFReady(PdfStatusEvent e) {
    }

    @Override
    public void onStatusChanged(PdfStatusEvent e) {
        // Dispatches only while the status is changing, never on the final change event.
        if (e.changing) {
            this.dispatchPending();
        }

    }

    @Override
    public void onStatusChanging(PdfStatusEvent e) {
    }

}

/*
 * Registers itself for status events on the given document. Each time the document reports
 * opening, it calls onComplete on every CompletionListener in its list. The base hasBookmark
 * always answers false, which DocumentBookmarkChecker overrides. The other status events are
 * ignored, and their handlers are final.
 */
package udk.android.reader.pdf;

import java.util.ArrayList;

public class PageBookmarkChecker implements PdfStatusListener {

    public ArrayList listeners ;

    public PageBookmarkChecker(final PDF doc) {
        doc.addListener(this);
        listeners=new ArrayList();
    }

    public boolean hasBookmark(final int pageIndex) {
        return false;
    }

    @Override
    public final void onClose(final PdfStatusEvent event) {
    }

    @Override
    public final void onMemoryLack(final PdfStatusEvent event) {
    }

    @Override
    public final void onOpen(final PdfStatusEvent event)
    {
        // The raw list is cast during iteration, so an element that is not a CompletionListener
        // fails with ClassCastException here.
        for(final CompletionListener listener: (ArrayList<CompletionListener>)listeners) {
            listener.onComplete();
        }
    }
    @Override
    public final void onPDFReady(final PdfStatusEvent event) {
    }

    @Override
    public final void onStatusChanged(final PdfStatusEvent event) {
    }

    @Override
    public final void onStatusChanging(final PdfStatusEvent event) {
    }
}

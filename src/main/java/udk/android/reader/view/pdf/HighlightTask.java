/*
 * Queues a SelectionHighlightTask on the view when USE_ANNOTATION_CREATE_HIGHLIGHT is on;
 * otherwise running the task does nothing.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.env.LibConfiguration;

public final class HighlightTask implements Runnable {
    public final PDFView view;

    public HighlightTask(PDFView pDFView) {
        this.view = pDFView;
    }

    @Override
    public final void run() {
        if (LibConfiguration.USE_ANNOTATION_CREATE_HIGHLIGHT) {
            this.view.queueAction(new SelectionHighlightTask(this.view));
        }
    }
}

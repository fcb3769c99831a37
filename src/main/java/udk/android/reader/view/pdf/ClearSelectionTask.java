/*
 * Clears every selection on the view. An existing text selection is cleared and any pending
 * image-selection change is dispatched; then the view's selection state is reset and its selection
 * popup is updated with null.
 */
package udk.android.reader.view.pdf;

public final class ClearSelectionTask implements Runnable {
    public final PDFView view;

    public ClearSelectionTask(PDFView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        TextSelectionService textSelectionService = this.view.getTextSelectionService();
        if (textSelectionService.hasSelection()) {
            textSelectionService.clearSelection();
        }
        PendingStatusNotifier imageSelectionService = this.view.getImageSelectionService();
        if (imageSelectionService.hasPending()) {
            imageSelectionService.dispatchPending();
        }
        this.view.clearSelectionState();
        this.view.updateSelectionPopup(null, false);
    }
}

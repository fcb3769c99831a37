/*
 * Loads a page's text columns into a TextSelectionService on a background thread. Under the
 * service's lock it stores the columns, their page and the column at index. It then refreshes the
 * columns and reports whether the page is selectable, except when the page is selectable while a
 * selection is active.
 */
package udk.android.reader.view.pdf;

import common.CloseablesKt;

public final class TextColumnLoader extends Thread {
    public final TextSelectionService owner;
    public final int page;
    public final int index;

    public TextColumnLoader(TextSelectionService textSelectionService, int page, int index) {
        this.owner = textSelectionService;
        this.page = page;
        this.index = index;
    }

    @Override
    public final void run() {
        TextSelectionService textSelectionService = this.owner;
        int pg = this.page;
        int index = this.index;
        synchronized (textSelectionService.lock) {
            textSelectionService.columns = textSelectionService.pdf.getTextColumnListSL(pg);
            textSelectionService.columnPage = pg;
            // Example: three columns and index 3 fail the range check, so currentColumn becomes
            // null and currentColumnIndex keeps its old value.
            if (!CloseablesKt.isEmpty(textSelectionService.columns) && textSelectionService.columns.size() > index) {
                textSelectionService.currentColumn = (TextColumn) textSelectionService.columns.get(index);
                textSelectionService.currentColumnIndex = index;
            } else {
                textSelectionService.currentColumn = null;
            }
        }
        this.owner.refreshColumns();
        boolean found = false;
        if (this.owner.isSelectablePage(this.page)) {
            found = true;
            if (this.owner.selectionActive) {
                return;
            }
        }
        this.owner.notifyColumnsLoaded(found);
    }
}

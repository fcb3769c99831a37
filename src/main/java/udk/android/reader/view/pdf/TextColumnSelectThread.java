/*
 * Finds the text column under a point on a page. Under the owner's lock it reloads the column list
 * only when the page differs from the cached one, clears the previous selection and picks the
 * first column whose bounds, scaled by the current zoom, contain the point. After releasing the
 * lock it invalidates the selection. If the page is still the current one, it applies the column
 * selection or, when nothing was selected, runs the fallback.
 */
package udk.android.reader.view.pdf;

import common.CloseablesKt;

public final class TextColumnSelectThread extends Thread {
	public final TextSelectionService owner;
	public final int page;
	public final float x;
	public final float y;
	public final Runnable r;

	public TextColumnSelectThread(TextSelectionService owner, int page, float x, float y, ColumnSelectFallback r) {
		super();

		this.owner = owner;
		this.page = page;
		this.x = x;
		this.y = y;
		this.r = r;
	}

	@Override
	public void run() {
		synchronized (owner.lock) {
			// reload the text columns only when the page changed
			if (page != owner.columnPage) {
				owner.columns = owner.pdf.getTextColumnListSL(page);
				owner.columnPage = page;
			}
			// Reset before the search, so a point outside every column leaves no selection.
			owner.selectedIndex = -1;
			owner.selectedColumn = null;
			if (CloseablesKt.isNotEmpty(owner.columns)) {
				float zoom = owner.pdf.getZoom();
				for (int i = 0; i < owner.columns.size(); i++) {
					// Columns are checked in list order and the first hit wins.
					if (owner.columns.get(i).bounds.scaled(zoom).contains(x, y)) {
						owner.selectedIndex = i;
						owner.selectedColumn = owner.columns.get(i);
						break;
					}
				}
			}
		}
		owner.invalidateSelection();

		// The page may have changed while the columns loaded, and then neither the selection nor
		// the fallback runs.
		if (page == owner.pdf.getPage()) {
			if (owner.hasColumnSelection(page)) {
				owner.applyColumnSelection(true);
			} else {
				if (r != null) {
					r.run();
				}
			}
		}
	}
}

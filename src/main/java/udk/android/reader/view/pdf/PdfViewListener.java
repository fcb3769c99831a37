/*
 * Callbacks for touch start and end, page turns, scale changes, loading, document readiness,
 * closing, and annotations being added or removed.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.PageEvent;

public interface PdfViewListener {
	public void onTouchStart();

	public void onPageTurn();

	public void onTouchEnd();

	public void onScaleChanged();

	public void onLoadStart();

	public void onLoadComplete();

	public void onDocumentReady();

	public void onClose();

	public void onAnnotationAdded(PageEvent e);

	public void onAnnotationRemoved(PageEvent e);
}

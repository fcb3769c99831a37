/*
 * Callbacks for page, zoom, scroll and selection changes, for clearing and refreshing, and for
 * start and stop.
 */
package udk.android.reader.view.pdf;

public interface PdfPageListener {
	public void onPageChanged();

	public void onZoomChanged();

	public void onScrollChanged();

	public void onSelectionChanged();

	public void onCleared();

	public void onStart();

	public void onStop();

	public void onRefresh();
}

/*
 * Notified when a selection starts, changes or is cleared.
 */
package udk.android.reader.view.pdf;

public interface SelectionListener {
	void onSelectionStart(SelectionState state);
	void onSelectionChanged(SelectionState state);
	void onClear();
}

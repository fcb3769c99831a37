/*
 * Callback with one perform method that takes and returns nothing.
 */
package udk.android.reader.view.pdf;

public interface PendingAction {
	void perform();
}

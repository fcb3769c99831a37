/*
 * Single-method callback that some caller invokes with no arguments and no result.
 */
package udk.android.reader.view.pdf;

public interface ActionCallback {
	void invoke();
}

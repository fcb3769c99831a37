/*
 * Callback called when some work completes; it takes and returns nothing.
 */
package udk.android.reader.view.pdf;

public interface OnCompleteListener {
	void onComplete();
}

/*
 * A callback with one no-argument method; PageBookmarkChecker invokes it when a document reports
 * opening.
 */
package udk.android.reader.pdf;

public interface CompletionListener {
    public void onComplete();
}

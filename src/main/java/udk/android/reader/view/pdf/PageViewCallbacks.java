/*
 * Three hooks with no arguments or results, for preparing, refreshing and releasing.
 */
package udk.android.reader.view.pdf;

public interface PageViewCallbacks {
    void prepare();

    void refresh();

    void release();
}

/*
 * Plain holder of a page's index, visibility and zoom level.
 */
package udk.android.reader.view.pdf;

public final class PageState {
    public int pageIndex;
    public boolean visible;
    public float zoom;
}

package udk.android.reader.view.pdf;

/**
 * What the layout asks of its renderer: hide() starts it (it begins its work out of sight of the
 * UI thread), setLocked(b) drops what it rendered (b: also the engine's cached data), reset()
 * stops it, getPageView(page) hands a page's rendering.
 */
public interface ViewCallback {
    void hide();

    void setLocked(boolean lock);

    void reset();

    PageTiles getPageView(int page);
}

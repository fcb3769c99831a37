package udk.android.reader.view.pdf;

/**
 * Moves the view's pages (scrolls the layout's offsets), within the layout's bounds.
 */
public final class AnimationService {
    public final PDFView view;

    public AnimationService(PDFView view) {
        this.view = view;
    }

    /** Moves the pages by (dx, dy) device pixels. */
    public void scrollBy(float dx, float dy) {
        final PageLayoutController layout = view.pageLayout;
        layout.offsetX += dx;
        layout.offsetY += dy;
        layout.clampOffsets(false, false);
        layout.dirty = true;
        view.postInvalidate();
    }
}

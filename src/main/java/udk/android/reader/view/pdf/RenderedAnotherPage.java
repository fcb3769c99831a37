package udk.android.reader.view.pdf;

import android.graphics.RectF;

/** A page laid out beside the current one: its number and its rect in view pixels. */
public final class RenderedAnotherPage {
    public final int pageIndex;
    public final RectF rect;

    public RenderedAnotherPage(int pageIndex, RectF rect) {
        this.pageIndex = pageIndex;
        this.rect = rect;
    }
}

package config;

import android.view.View;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;

/**
 * How the pages of a document are laid out in its viewer: one page or a spread of two, the
 * cover alone or paired, and how pages follow each other (scroll and layout modes).
 */
public class MultiplConfigService {
    /** Pages follow each other by paging (no continuous scroll). */
    public static final int SCROLL_MODE_PAGE = 1;
    /** Pages are laid out one under the other and scroll vertically. */
    public static final int SCROLL_MODE_VERTICAL = 2;
    /** Pages are laid out side by side and scroll horizontally. */
    public static final int SCROLL_MODE_HORIZONTAL = 3;

    public final PDF pdf;
    public int scrollMode = SCROLL_MODE_PAGE;
    /** 2 = pages turn up and down, 3 = pages turn left and right. */
    public int layoutMode = 3;

    public MultiplConfigService(PDF pdf) {
        this.pdf = pdf;
    }

    /**
     * Two pages side by side: double-page viewing is on and the viewer is wider than high
     * (a viewer-less document shows single pages).
     */
    public boolean isTwoPageMode() {
        if (!LibConfiguration.USE_DOUBLE_PAGE_VIEWING) return false;
        final Object viewer = pdf.getViewer();
        return viewer instanceof View && ((View) viewer).getWidth() > ((View) viewer).getHeight();
    }

    public boolean isDoublePageView() {
        return isTwoPageMode();
    }

    public boolean isDoublePage() {
        return isTwoPageMode();
    }

    public boolean isDoublePageMode() {
        return isTwoPageMode();
    }

    public boolean isMultiplePageMode() {
        return isTwoPageMode();
    }

    /** The first page stands alone, so spreads are (2,3), (4,5)...; otherwise (1,2), (3,4)... */
    public boolean isCoverSeparated() {
        return LibConfiguration.DOUBLE_PAGE_COVER_EXISTS;
    }

    /** Pages follow each other in a continuous scroll (not paging). */
    public boolean isContinuousMode() {
        return scrollMode != SCROLL_MODE_PAGE;
    }

    /** The continuous scroll's direction: SCROLL_MODE_VERTICAL or SCROLL_MODE_HORIZONTAL; 0 when paging. */
    public int getScrollDirection() {
        return isContinuousMode() ? scrollMode : 0;
    }

    public int getScrollMode() {
        return scrollMode;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /** The colour shown where no page is (the view's background), by its components. */
    public int backgroundColor = android.graphics.Color.GRAY;

    public int getRed() {
        return android.graphics.Color.red(backgroundColor);
    }

    public int getGreen() {
        return android.graphics.Color.green(backgroundColor);
    }

    public int getBlue() {
        return android.graphics.Color.blue(backgroundColor);
    }
}

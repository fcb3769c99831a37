/*
 * Runs once after scrolling settles. It records the current page, sleeps 100 ms, and then asks the
 * view to snap to a page only if nothing has interfered during the wait: no touch, fling, page
 * change or auto scroll, and the view centre has left the viewport. If the snap callback reports
 * false, the scroller is resumed.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.env.LibConfiguration;
import app.android.util.ResultCallback;

public final class ContinuousScrollThread extends Thread {
    public final ReaderState state;
    public final boolean autoScroll;

    public ContinuousScrollThread(ReaderState state, boolean autoScroll) {
        super();
        this.state = state;
        this.autoScroll = autoScroll;
    }

    // Waits briefly, then snaps to a page once the user is no longer interacting
    @Override
    public final void run() {
        // Captured before the sleep so that a page change during the wait cancels the snap.
        int page = this.state.pageLayout.pdf.getPage();
        try {
            Thread.sleep(100);
        } catch (Exception e) {
            androidx.core.view.m0.o(e.getMessage(), e);
        }
        // The last touch must be over 300 ms old. In seamless mode, the last seamless scroll must
        // also be over 3000 ms old and the scroller must be idle.
        if (!this.state.multiTouch.active && System.currentTimeMillis() > this.state.lastTouchTime + 300 && (LibConfiguration.CONTINUOUS_SCROLL_TYPE != 1 && !this.autoScroll && this.state.activeTouch == null && !this.state.fling.running && page == this.state.pageLayout.pdf.getPage() && !this.state.pageLayout.getViewportRect().contains(this.state.viewSize.getCenter())) && (!LibConfiguration.CONTINUOUS_SCROLL_SEAMLESS || System.currentTimeMillis() > this.state.lastSeamlessScrollTime + 3000) && (!LibConfiguration.CONTINUOUS_SCROLL_SEAMLESS || !this.state.scroller.isScrolling())) {
            this.state.view.snapToPage(null, new ResultCallback() {
                @Override
                public final void onResult(Object obj) {
                    if (!((Boolean) obj).booleanValue()) {
                        ContinuousScrollThread.this.state.scroller.resume();
                    }
                }
            }, true);
        }
    }
}

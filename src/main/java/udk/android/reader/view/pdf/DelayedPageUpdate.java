/*
 * Background thread that waits 300 ms after a scroll and then moves the page view to the next page
 * if scrolling has stopped.
 */
package udk.android.reader.view.pdf;

public final class DelayedPageUpdate extends Thread {
	public final ScrollPager pager;
	public final long startTime;
	public final int scrollY;

	public DelayedPageUpdate(ScrollPager pager, long startTime, int scrollY) {
		this.pager = pager;
		this.startTime = startTime;
		this.scrollY = scrollY;
	}

	@Override
	public void run() {
		try {
			// If the sleep throws, the checks below still run.
			Thread.sleep(300);
		} catch (Exception e) {
			androidx.core.view.m0.o(e.getMessage(), e);
		}

		// Advances only when no newer scroll happened, the scroll position is unchanged and a next
		// page exists.
		if (this.startTime == this.pager.lastScrollTime && this.pager.scrollView.getScrollY() == this.scrollY && this.pager.pageView.hasNextPage()) {
			this.pager.pageView.updatePageNext();
		}
	}
}

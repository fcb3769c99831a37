/*
 * Waits 300 ms, then moves to the previous page only if no newer scroll has happened in the
 * meantime, the scroll position was 0 and is still 0, and a previous page exists.
 */
package udk.android.reader.view.pdf;

import androidx.core.view.m0;

public final class DelayedPrevPageThread extends Thread {
	public final PageScrollHost owner;

	public final long version;
	public final int lastScrollY;

	public DelayedPrevPageThread(PageScrollHost owner, long version, int lastScrollY) {
		super();

		this.owner = owner;

		this.version = version;
		this.lastScrollY = lastScrollY;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(300);
		} catch (Exception e) {
			m0.o(e.getMessage(), e);
		}
		// A changed scrollVersion means a later scroll superseded this request, so nothing
		// happens.
		if (version == owner.scrollVersion) {
			if (lastScrollY == 0 && owner.scrollView.getScrollY() == lastScrollY && owner.pdf.hasPrevPage()) {
				owner.pdf.updatePagePrev();
			}
		}
	}
}

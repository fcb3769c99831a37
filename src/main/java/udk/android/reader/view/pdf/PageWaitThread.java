package udk.android.reader.view.pdf;

import udk.android.reader.pdf.PDF;
import app.android.util.ThreadUtil;

/**
 * Waits while the view stays on page, then runs the action if the view is on pageIndex.
 */
public final class PageWaitThread extends Thread {
	public final PDFView view;
	public final int page;
	public final int pageIndex;
	public final Runnable r;

	public PageWaitThread(PDFView view, int page, int pageIndex, PDF.PageMoveAction r) {
		super();

		this.view = view;
		this.page = page;
		this.pageIndex = pageIndex;
		this.r = r;
	}

	@Override
	public void run() {
		// This polls every 100 ms. It stops when the view closes or leaves page.
		while (view.isOpened() && view.getPage() == page) {
			ThreadUtil.sleepQuietly(100);
		}

		// The action runs only if the view is still open and now on pageIndex. A move to any other
		// page drops it.
		if (view.isOpened() && view.getPage() == pageIndex) {
			if (r != null) {
				r.run();
			}
		}
	}
}

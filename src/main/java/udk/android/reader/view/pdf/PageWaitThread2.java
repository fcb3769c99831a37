/*
 * Background thread that polls every 100 ms until the view closes or leaves the given page, then
 * runs the done task.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.PDF;
import app.android.util.ThreadUtil;

public final class PageWaitThread2 extends Thread {

	public final PDFView view;
	public final int pageIndex;
	public final Runnable onDone;

	public PageWaitThread2(PDFView view, int pageIndex, PDF.PendingTask onDone) {
		this.view = view;
		this.pageIndex = pageIndex;
		this.onDone = onDone;
	}

	@Override
	public void run() {
		while (this.view.isOpened() && this.view.getPage() == this.pageIndex) {
			ThreadUtil.sleepQuietly(100);
		}

		// The task runs only if the view is still open, and a null task is allowed.
		if (this.view.isOpened() && this.onDone != null) {
			this.onDone.run();
		}
	}
}

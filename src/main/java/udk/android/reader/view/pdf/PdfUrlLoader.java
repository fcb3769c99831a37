/*
 * Opens a PDF from a URL on the thread that runs it. It waits until the view has been laid out,
 * prepares the view, opens a connection, reads the Content-Length header and passes the response
 * stream with the stored options to openDocument. Any failure is logged, and its message goes to
 * the callback when one is set.
 */
package udk.android.reader.view.pdf;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import androidx.core.view.m0;
import udk.android.reader.pdf.ExtraOpenOptions;
import app.android.util.IOUtil;
import app.android.util.ResultCallback;

public final class PdfUrlLoader implements Runnable {
	public final PDFView pdfView;
	public final URL url;
	public final String password;
	public final String fileOriginName;
	public final int startPageIndex;
	public final float zoom;
	public final boolean friendlyZoom;
	public final float minZoom;
	public final float maxZoom;
	public final int textColumnIndex;
	public final ExtraOpenOptions openOptions;
	public final ResultCallback cb;

	/**
	 * Only the view and URL come from the caller: there is no password, start page is 0, zoom
	 * limits are 0, text column index is -1 and there are no options or callback.
	 */
	public PdfUrlLoader(PDFView pdfView, URL url) {
		this.pdfView = pdfView;
		this.url = url;

		this.password = null;
		this.fileOriginName = null;
		this.startPageIndex = 0;
		this.zoom = 0;
		this.friendlyZoom = false;
		this.minZoom = 0;
		this.maxZoom = 0;
		this.textColumnIndex = -1;
		this.openOptions = null;
		this.cb = null;
	}

	@Override
	public void run() {
		try {
			// Polls every 100 ms until the view reports a height of at least 1.
			while (pdfView.getHeight() < 1) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					m0.o(e.getMessage(), e);
				}
			}

			pdfView.prepareOpen();

			long contentLength = 0;

			URLConnection conn = IOUtil.openURLConnection(url, null);

			try {
				// A missing header makes parseLong throw, and the exception is swallowed, so
				// contentLength stays 0 when the header is absent or not a number.
				contentLength = Long.parseLong(conn.getHeaderField("Content-Length"));
			} catch (Exception e) {
			}

			InputStream is = conn.getInputStream();

			pdfView.openDocument(null, is, null, contentLength, password, fileOriginName, startPageIndex, zoom, friendlyZoom, minZoom, maxZoom, textColumnIndex, openOptions, null, 0, cb);
		} catch (Exception e) {
			m0.o(e.getMessage(), e);

			if (cb != null) {
				cb.onResult(e.getMessage());
			}
		}
	}
}

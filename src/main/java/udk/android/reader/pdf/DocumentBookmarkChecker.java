/*
 * Answers whether a page has a bookmark by searching the PDF's bookmarks. A negative result means
 * there is none, and calling it before the document is open throws PDFError.
 */
package udk.android.reader.pdf;

public final class DocumentBookmarkChecker extends PageBookmarkChecker {

	public PDF pdf;

	public DocumentBookmarkChecker(final PDF p) {
		super(p);
		this.pdf=p;
	}

	@Override
	public boolean hasBookmark(final int pageIndex) {
		if (!this.pdf.isOpened()) {
			throw PDFError.NOT_OPENED();
		}
		return this.pdf.findBookmarkByPage(pageIndex) > -1;
	}
}

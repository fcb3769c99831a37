package udk.android.reader.view.pdf;

import udk.android.reader.pdf.PDF;

/** The state a PDFView's gesture and paging workers share: its document, view, layout, size and zoom. */
public final class ReaderState {
    public final PDFView view;
    public final PDF pdf;
    public final PageLayoutController pageLayout;
    public final ViewportSize viewSize;
    public final ZoomService zoomService;

    public ReaderState(PDFView view) {
        this.view = view;
        this.pdf = view.pdf;
        this.pageLayout = view.pageLayout;
        this.viewSize = view.viewSize;
        this.zoomService = view.zoomService;
    }
}

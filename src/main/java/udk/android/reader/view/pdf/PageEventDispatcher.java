package udk.android.reader.view.pdf;

import udk.android.reader.pdf.PDF;

/**
 * Hands the view's page events on: a page shown with an animation (type 0) has the view draw its
 * frames.
 */
public final class PageEventDispatcher {
    public final PDF pdf;
    public final PDFView view;

    public PageEventDispatcher(PDFView view) {
        this.view = view;
        this.pdf = view.pdf;
    }

    public void dispatch(int page, int type) {
        if (type == 0) view.postInvalidate();
    }
}

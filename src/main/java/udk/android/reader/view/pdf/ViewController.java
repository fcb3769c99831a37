package udk.android.reader.view.pdf;

import java.util.ArrayList;

import udk.android.reader.view.PageElement;

/**
 * Keeps the elements the view shows over its pages (media playing, slide shows): adds them and
 * removes (releases) them.
 */
public final class ViewController {
    public final PDFView view;
    /** The elements shown; lock it while walking or changing it. */
    public final ArrayList elements = new ArrayList();
    /** Set when the page needs drawing again after its elements changed. */
    public boolean pendingRefresh;

    public ViewController(PDFView view) {
        this.view = view;
    }

    public void addElement(PageElement element) {
        synchronized (elements) {
            elements.add(element);
            pendingRefresh = true;
        }
    }

    /** Takes the element off the view and releases it. */
    public void removeElement(PageElement element) {
        synchronized (elements) {
            if (!elements.remove(element)) return;
            pendingRefresh = true;
        }
        element.release();
    }

    /** Takes off the element showing slideView (its slide show ends); refresh draws the page again. */
    public void removeSlide(udk.android.widget.media.imageslide.ImageSlideViewEx slideView, boolean refresh) {
        PageElement found = null;
        synchronized (elements) {
            for (Object element : elements) {
                if (element instanceof udk.android.reader.view.MediaOverlayView && ((udk.android.reader.view.MediaOverlayView) element).slideView == slideView) found = (PageElement) element;
            }
        }
        if (found != null) removeElement(found);
        if (refresh) view.postInvalidate();
    }
}

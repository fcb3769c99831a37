package udk.android.reader.view.pdf;

import android.widget.PopupWindow;

import udk.android.reader.pdf.PDF;

/** The state a PDFView's gesture and paging workers share: its document, view, layout, size and zoom. */
public final class ReaderState implements gesture.PdfGestureDetector.GestureListener {
    public final PDFView view;
    /** The same view, layout and services under the names the gesture detector reads them by. */
    public final PDFView pdfView;
    public final PageLayoutController layout;
    public final TextSelectionService textSelectionService;
    public final PendingStatusNotifier imageSelectionService;
    public final InteractionState interactionState;
    public final udk.android.reader.pdf.annotation.AnnotationManager annotationManager;
    public final udk.android.reader.view.pdf.scrap.ScrapController scrapController;
    /** The view's pinch detector (set once the view has made it). */
    public android.view.ScaleGestureDetector zoomGesture;
    /** When the last long press was taken (a tap held still past the long press time). */
    public volatile long longPressTime;
    public final PDF pdf;
    /** A gesture under way (an annotation transform, a quiz line drag) that gets the touches until it ends. */
    public volatile TouchHandler2 touchDelegate;
    /** The handler holding the touch under way (from its down to its up); null between touches. */
    public volatile TouchHandler2 activeTouch;
    public final PageLayoutController pageLayout;
    public final ViewportSize viewSize;
    public final ZoomService zoomService;
    public final TextSelectionService textSelection;
    /** The popup (menu) shown over the view; a tap closes it. */
    public final PopupWindow popup;
    /** When the last touch event came (its event time); -1 makes taps be ignored. */
    public volatile long lastTouchTime;
    public final GestureState gestureState = new GestureState();
    public final MultiTouch multiTouch = new MultiTouch();

    /** A pinch is going on. */
    public static final class GestureState {
        public volatile boolean inProgress;
    }

    /** How many fingers the last touch event had. */
    public static final class MultiTouch {
        public volatile int pointerCount;
    }

    public ReaderState(PDFView view) {
        this.view = view;
        this.pdf = view.pdf;
        this.pageLayout = view.pageLayout;
        this.viewSize = view.viewSize;
        this.zoomService = view.zoomService;
        this.textSelection = view.textSelectionService;
        this.popup = new PopupWindow(view.getContext());
        this.pdfView = view;
        this.layout = view.pageLayout;
        this.textSelectionService = view.textSelectionService;
        this.imageSelectionService = view.imageSelectionService;
        this.interactionState = view.getInteractionState();
        this.annotationManager = view.pdf.getAnnotationService();
        this.scrapController = view.scrapController;
    }

    /** The topmost of annotations (the last drawn) at a point of the view (x, y), on the page shown; null when none is there. */
    public udk.android.reader.pdf.annotation.Annotation findAnnotationAt(java.util.List annotations, float x, float y) {
        if (annotations == null) return null;
        final float zoom = pdf.getZoom();
        for (int i = annotations.size() - 1; i >= 0; i--) {
            final udk.android.reader.pdf.annotation.Annotation a = (udk.android.reader.pdf.annotation.Annotation) annotations.get(i);
            if (a.hitTest(zoom, x - layout.offsetX, y - layout.offsetY)) return a;
        }
        return null;
    }

    /**
     * Selects the annotation of page at the event's point (a selectable one drawn there), the page
     * loaded first when it is not yet; false when there is none. otherPage tells that page is the
     * other page of a spread (the event is already moved onto it).
     */
    public boolean selectAnnotationAt(android.view.MotionEvent event, int page, boolean otherPage) {
        if (!annotationManager.isPageCached(page)) annotationManager.ensurePageLoaded(page, true);
        final java.util.ArrayList<udk.android.reader.pdf.annotation.Annotation> selectable = new java.util.ArrayList<udk.android.reader.pdf.annotation.Annotation>();
        final java.util.List<udk.android.reader.pdf.annotation.Annotation> all = annotationManager.getPageAnnotations(page);
        if (all != null) for (udk.android.reader.pdf.annotation.Annotation a : all) if (a.isSelectable() && a.isDrawnOnPage()) selectable.add(a);
        final udk.android.reader.pdf.annotation.Annotation found = findAnnotationAt(selectable, event.getX(), event.getY());
        if (found == null) return false;
        annotationManager.setSelectedAnnotation(found);
        view.postInvalidate();
        return true;
    }
}

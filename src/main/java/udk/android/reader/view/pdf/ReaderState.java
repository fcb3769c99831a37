package udk.android.reader.view.pdf;

import android.widget.PopupWindow;

import udk.android.reader.pdf.PDF;

/** The state a PDFView's gesture and paging workers share: its document, view, layout, size and zoom. */
public final class ReaderState {
    public final PDFView view;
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
    }
}

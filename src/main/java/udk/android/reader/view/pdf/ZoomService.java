package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import app.android.util.ThreadUtil;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;

/**
 * Zoom of a PDFView while it changes: a pinch (beginZoom, zoomBy, endZoom) or an animation
 * (animateZoom). zoom and pageRect (the page's rect in the view) follow the change; settleZoom
 * gives them to the document and the layout. Listeners get onSelectionStart when a change
 * begins, onSelectionChanged with the zoom as scale on each step and onClear when it settles.
 */
public final class ZoomService {
    public enum FittingType { NONE, WIDTHFIT, HEIGHTFIT }

    /** Length of a zoom animation and the time between its steps (ms). */
    static final long ANIMATION_TIME = 200L, ANIMATION_STEP = 20L;

    public final PDFView view;
    public final ViewportSize viewSize;
    public float zoom;
    public RectF pageRect = new RectF();
    public boolean zooming;
    public volatile boolean animating;
    public float animatedZoom;
    public RectF animatedRect;
    final ArrayList<SelectionListener> listeners = new ArrayList<SelectionListener>();

    public ZoomService(PDFView view, ViewportSize viewSize) {
        this.view = view;
        this.viewSize = viewSize;
    }

    public void addListener(SelectionListener l) {
        synchronized (listeners) {
            if (!listeners.contains(l)) listeners.add(l);
        }
    }

    private SelectionListener[] listenerArray() {
        synchronized (listeners) {
            return listeners.toArray(new SelectionListener[0]);
        }
    }

    private void fireChanged() {
        final SelectionState state = new SelectionState();
        state.scale = zoom;
        state.rect = new RectF(pageRect);
        for (SelectionListener l : listenerArray()) l.onSelectionChanged(state);
    }

    /** A pinch starts: the change starts from the document's zoom and the page's rect. */
    public void beginZoom() {
        zoom = view.pdf.getZoom();
        pageRect = view.pageLayout.getViewportRect();
        zooming = true;
        final SelectionState state = new SelectionState();
        state.scale = zoom;
        for (SelectionListener l : listenerArray()) l.onSelectionStart(state);
    }

    /** The pinch scales by factor about (focusX, focusY). */
    public void zoomBy(float factor, float focusX, float focusY) {
        zoom *= factor;
        pageRect = scaleRect(pageRect, factor, focusX, focusY);
        fireChanged();
        view.postInvalidate();
    }

    /** The pinch ends: the zoom is corrected (ZoomFitTask) and settled. */
    public void endZoom() {
        new ZoomFitTask(view.getReaderState()).start();
    }

    private static RectF scaleRect(RectF r, float factor, float fx, float fy) {
        return new RectF(fx + (r.left - fx) * factor, fy + (r.top - fy) * factor, fx + (r.right - fx) * factor, fy + (r.bottom - fy) * factor);
    }

    /** The lowest zoom a page may stay at: its fit zoom. */
    public float getMinZoom(int page) {
        return view.pageLayout.getPageZoom(page);
    }

    /** How pages are fitted: the document's fit mode. */
    public FittingType getFittingType(int page) {
        final PDF pdf = view.pdf;
        return pdf.isWidthFit() ? FittingType.WIDTHFIT : pdf.isHeightFit() ? FittingType.HEIGHTFIT : FittingType.NONE;
    }

    /**
     * Animates from fromZoom (page at fromRect) to toZoom, keeping the page point under
     * (focusX, focusY) there, or moving it to the view's centre when toCenter; settles at the end.
     */
    public void animateZoom(float fromZoom, RectF fromRect, float toZoom, float focusX, float focusY, boolean toCenter) {
        final RectF to = scaleRect(fromRect, toZoom / fromZoom, focusX, focusY);
        if (toCenter) {
            final PointF center = viewSize.getCenter();
            to.offset(center.x - focusX, center.y - focusY);
        }
        zooming = true;
        animating = true;
        final long steps = ANIMATION_TIME / ANIMATION_STEP;
        for (long i = 1; i <= steps; i++) {
            final float t = i / (float) steps;
            animatedZoom = fromZoom + (toZoom - fromZoom) * t;
            animatedRect = new RectF(fromRect.left + (to.left - fromRect.left) * t, fromRect.top + (to.top - fromRect.top) * t,
                    fromRect.right + (to.right - fromRect.right) * t, fromRect.bottom + (to.bottom - fromRect.bottom) * t);
            zoom = animatedZoom;
            pageRect = animatedRect;
            fireChanged();
            view.postInvalidate();
            ThreadUtil.sleepQuietly(ANIMATION_STEP);
        }
        zoom = toZoom;
        pageRect = to;
        animating = false;
        settleZoom();
    }

    /** Gives the zoom and page position to the document and the layout, and redraws. */
    public void settleZoom() {
        final PageLayoutController layout = view.pageLayout;
        if (zoom > 0) {
            view.pdf.updateZoom(zoom, view.pdf.fitMode);
            layout.offsetX = pageRect.left;
            layout.offsetY = pageRect.top;
            layout.clampOffsets(false, false);
        }
        zooming = false;
        for (SelectionListener l : listenerArray()) l.onClear();
        layout.dirty = true;
        view.postInvalidate();
        if (view.viewListener != null) view.viewListener.onScaleChanged();
    }

    /**
     * Double tap: at fit zoom, zooms in twice about (x, y); zoomed in, back to the fit zoom.
     * Runs the animation on its own thread.
     */
    public void toggleZoom(final float x, final float y) {
        if (animating || zooming) return;
        final PageLayoutController layout = view.pageLayout;
        final float from = view.pdf.getZoom();
        final float to = layout.isZoomAtFit() ? Math.min(from * 2, LibConfiguration.ZOOM_MAX) : layout.getCurrentPageZoom();
        final RectF rect = layout.getViewportRect();
        animatedZoom = from;
        animatedRect = rect;
        animating = true;
        new Thread() {
            @Override
            public void run() {
                animateZoom(from, rect, to, x, y, LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
            }
        }.start();
    }
}

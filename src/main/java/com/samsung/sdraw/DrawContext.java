package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * The canvas view's zoom and scroll: a base matrix, the scale that fits the content to the view,
 * the pinch zoom (kept within minZoom..maxZoom) and the scroll offset. Two-finger touches pinch and
 * pan; every change is handed to the canvas session as its view matrix.
 */
public class DrawContext {
    /** Told when the zoom changes. */
    public interface ZoomListener {
        default void onZoomChanged(float zoom) {
        }
    }

    public Context context;
    /** The content (canvas) area and the view area. */
    public Rect contentRect;
    public Rect viewRect;
    public Rect viewBounds;
    public int viewWidth;
    public int viewHeight;
    /** Base matrix (setBaseScale), then the fit scale and zoom, then the scroll. */
    public Matrix matrix = new Matrix();
    public float scale = 1.0f;
    public float zoom = 1.0f;
    public float minZoom = 1.0f;
    public float maxZoom = 4.0f;
    public float scrollX;
    public float scrollY;
    public boolean zoomEnabled = true;
    public boolean suppressLayers;
    public boolean supportAntialiasingForScroll;
    public boolean zoomInAsPinchZoom;
    /** 0: constrained pinch zoom, 1: free zoom drawn at zoomAlpha. */
    public int zoomMode;
    public int zoomAlpha = 255;
    public boolean zoomConstraintEnabled;
    public ZoomListener zoomListener;
    /** The view whose touches are handled last. */
    public CanvasView view;
    private float startDistance;
    private float startZoom;
    private float lastFocusX;
    private float lastFocusY;

    public DrawContext(Context context, Rect contentRect, Rect viewRect) {
        this.context = context;
        this.contentRect = contentRect != null ? contentRect : new Rect();
        this.viewRect = viewRect != null ? viewRect : new Rect();
        this.viewWidth = this.viewRect.width();
        this.viewHeight = this.viewRect.height();
    }

    public final Matrix getTransform() {
        Matrix transform = new Matrix(matrix);
        transform.postScale(scale * zoom, scale * zoom);
        transform.postTranslate(-scrollX, -scrollY);
        return transform;
    }

    /** Gives the transform to the view's session and redraws the view. */
    public final void applyTransform(Matrix transform) {
        if (view != null && view.engine != null) {
            view.engine.updateMatrix(transform);
            view.invalidate();
        }
    }

    public final void clampScale() {
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        clampScroll();
    }

    private void clampScroll() {
        float maxX = Math.max(0, contentRect.width() * scale * zoom - viewWidth);
        float maxY = Math.max(0, contentRect.height() * scale * zoom - viewHeight);
        scrollX = Math.max(0, Math.min(maxX, scrollX));
        scrollY = Math.max(0, Math.min(maxY, scrollY));
    }

    public final float getZoom() {
        return zoom;
    }

    /** How much larger than the view the content is drawn. */
    public final float getZoomRatio() {
        return scale * zoom;
    }

    public final float getScrollX() {
        return scrollX;
    }

    public final float getScrollY() {
        return scrollY;
    }

    public final void setZoom(float value) {
        setZoom(value, viewWidth / 2.0f, viewHeight / 2.0f);
    }

    /** Zooms keeping the content point under (focusX, focusY) in place. */
    public final void setZoom(float value, float focusX, float focusY) {
        float old = scale * zoom;
        zoom = Math.max(minZoom, Math.min(maxZoom, value));
        float now = scale * zoom;
        if (old > 0) {
            scrollX = (scrollX + focusX) * now / old - focusX;
            scrollY = (scrollY + focusY) * now / old - focusY;
        }
        clampScroll();
        applyTransform(getTransform());
        if (zoomListener != null) {
            zoomListener.onZoomChanged(zoom);
        }
    }

    /** Zooms by factor around (focusX, the middle of the view). */
    public final void zoomInAsPinchZoom(float factor, float focusX) {
        setZoom(zoom * factor, focusX, viewHeight / 2.0f);
    }

    /** Two fingers pinch to zoom and move together to scroll. */
    public final void handleTouch(CanvasView view, MotionEvent event) {
        this.view = view;
        if (!zoomEnabled || event.getPointerCount() < 2) {
            return;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float focusX = (event.getX(0) + event.getX(1)) / 2;
        float focusY = (event.getY(0) + event.getY(1)) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance;
                startZoom = zoom;
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDistance > 0) {
                    scrollX -= focusX - lastFocusX;
                    scrollY -= focusY - lastFocusY;
                    lastFocusX = focusX;
                    lastFocusY = focusY;
                    setZoom(startZoom * distance / startDistance, focusX, focusY);
                }
                break;
            default:
                break;
        }
    }
}

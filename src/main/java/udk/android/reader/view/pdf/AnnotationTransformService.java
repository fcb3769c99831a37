package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.view.MotionEvent;

import udk.android.reader.pdf.annotation.Annotation;

/**
 * Moves a selected annotation by touch. The gesture detector installs it as the touch delegate
 * of the view's state (gestureListener) when a press lands on a transformable part of the
 * selection; the following moves drag the annotation (its offset), and the lift records the new
 * place in the document and gives the touches back.
 */
public class AnnotationTransformService implements TouchHandler2 {
    public final PDFView view;
    public final ReaderState gestureListener;
    public final Annotation annotation;
    public final Annotation.TransformingType type;
    public volatile boolean transforming;
    /** Where the drag started on the page (device pixels at the zoom). */
    PointF from;

    public AnnotationTransformService(PDFView view, ReaderState gestureListener, Annotation annotation, Annotation.TransformingType type) {
        this.view = view;
        this.gestureListener = gestureListener;
        this.annotation = annotation;
        this.type = type;
    }

    @Override
    public boolean onTouchDown(MotionEvent ev) {
        from = pagePoint(ev);
        return true;
    }

    @Override
    public boolean onTouchMove(MotionEvent ev) {
        final PointF p = pagePoint(ev);
        // installed during a press, the first event it gets is a move: the drag starts there
        if (from == null) from = p;
        transform(p, view.getZoom());
        view.pageLayout.dirty = true;
        return true;
    }

    @Override
    public boolean onTouchUp(MotionEvent ev) {
        onTouchMove(ev);
        finish();
        transforming = false;
        if (gestureListener.touchDelegate == this) gestureListener.touchDelegate = null;
        view.postInvalidate();
        return true;
    }

    /** The event's point on the annotation's page, in device pixels at the zoom. */
    PointF pagePoint(MotionEvent ev) {
        return new PointF(ev.getX() - view.pageLeft(annotation.page), ev.getY() - view.pageLayout.offsetY);
    }

    /** The annotation follows the finger: its offset (in page units) is the drag so far. */
    void transform(PointF p, float zoom) {
        if (type != Annotation.TransformingType.MOVE) return;
        annotation.offsetX = (p.x - from.x) / zoom;
        annotation.offsetY = (p.y - from.y) / zoom;
    }

    /** The moved annotation is written to the document (and may move to the other page of a spread). */
    void finish() {
        view.pdf.getAnnotationService().updateTransform(annotation, true);
    }
}

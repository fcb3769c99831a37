package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import annotation.render.InkAnnotation;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.PolygonAnnotation;

/**
 * Moves (or turns, a polygon) a selected annotation by touch. The gesture detector installs it as the touch delegate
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
    /** What a polygon turns about (device pixels at the zoom). */
    PointF centroid;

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
        // the page render draws it again as it was before the transform
        if (annotation.savedRenderOnPage != null) annotation.renderOnPage = annotation.savedRenderOnPage;
        if (gestureListener.touchDelegate == this) gestureListener.touchDelegate = null;
        view.postInvalidate();
        return true;
    }

    /** The event's point on the annotation's page, in device pixels at the zoom. */
    PointF pagePoint(MotionEvent ev) {
        return new PointF(ev.getX() - view.pageLeft(annotation.page), ev.getY() - view.pageLayout.offsetY);
    }

    /**
     * The annotation follows the finger: MOVE offsets it (in page units) by the drag so far;
     * ROTATION turns a polygon about its centroid (its handle) as far as the finger is round from
     * straight up.
     */
    void transform(PointF p, float zoom) {
        if (type == Annotation.TransformingType.MOVE) {
            annotation.offsetX = (p.x - from.x) / zoom;
            annotation.offsetY = (p.y - from.y) / zoom;
        } else if (type == Annotation.TransformingType.ROTATION && annotation instanceof PolygonAnnotation) {
            if (centroid == null) centroid = ((PolygonAnnotation) annotation).getCentroid(zoom);
            if (centroid == null) return;
            // as when it is drawn: the angle from straight up of the finger about the centroid
            ((PolygonAnnotation) annotation).rotationAngle = -Math.toDegrees(Math.atan2(centroid.x - p.x, centroid.y - p.y));
        }
    }

    /**
     * The moved annotation is written to the document (and may move to the other page of a
     * spread); a turned polygon gets its vertices turned, an ink as drawn its strokes moved.
     */
    void finish() {
        if (type == Annotation.TransformingType.ROTATION && annotation instanceof PolygonAnnotation) {
            final PolygonAnnotation polygon = (PolygonAnnotation) annotation;
            if (polygon.vertices == null || polygon.rotationAngle == 0) return;
            final int[] turned = PolygonAnnotation.rotateVertices(view.pdf.devPts(polygon.page, 1f, polygon.vertices), polygon.rotationAngle);
            polygon.updateVertices(view.pdf.pgPts(polygon.page, 1f, turned));
            final double w = polygon.strokeWidth / 2;
            final double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (int i = 0; i + 1 < polygon.vertices.length; i += 2) {
                r[0] = Math.min(r[0], polygon.vertices[i] - w);
                r[1] = Math.min(r[1], polygon.vertices[i + 1] - w);
                r[2] = Math.max(r[2], polygon.vertices[i] + w);
                r[3] = Math.max(r[3], polygon.vertices[i + 1] + w);
            }
            polygon.rect = r;
        }
        if (annotation instanceof InkAnnotation) {
            // an ink as drawn has its strokes only as the points gathered by touch (at its
            // scale): the move applies to them as PDF strokes
            final InkAnnotation ink = (InkAnnotation) annotation;
            if ((ink.inkList == null || ink.inkList.isEmpty()) && ink.strokePoints != null) {
                final ArrayList<double[]> strokes = new ArrayList<double[]>();
                for (Object stroke : ink.strokePoints) {
                    final List points = (List) stroke;
                    final int[] pts = new int[points.size()];
                    for (int i = 0; i < pts.length; i++) pts[i] = ((Number) points.get(i)).intValue();
                    strokes.add(view.pdf.pgPts(ink.page, ink.scale, pts));
                }
                ink.setPoints(strokes);
            }
        }
        view.pdf.getAnnotationService().updateTransform(annotation, true);
    }
}

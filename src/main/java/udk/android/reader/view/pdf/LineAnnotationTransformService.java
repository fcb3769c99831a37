package udk.android.reader.view.pdf;

import android.graphics.PointF;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.LineAnnotation;

/**
 * Moves a line, or with START_HEAD / END_HEAD one of its ends (the other stays), by touch;
 * the lift writes the new ends to the document.
 */
public final class LineAnnotationTransformService extends AnnotationTransformService {
    public final LineAnnotation line;

    public LineAnnotationTransformService(PDFView view, ReaderState gestureListener, LineAnnotation line, Annotation.TransformingType type) {
        super(view, gestureListener, line, type);
        this.line = line;
    }

    @Override
    void transform(PointF p, float zoom) {
        // the ends are kept at zoom 1
        if (type == Annotation.TransformingType.START_HEAD) line.startPoint = new PointF(p.x / zoom, p.y / zoom);
        else if (type == Annotation.TransformingType.END_HEAD) line.endPoint = new PointF(p.x / zoom, p.y / zoom);
        else super.transform(p, zoom);
    }

    @Override
    void finish() {
        if (type == Annotation.TransformingType.MOVE) {
            // a line as drawn has its ends only as points on the page: the move applies to its PDF points
            if (line.points == null && line.startPoint != null) line.setPoints(line.getPdfPoints());
            super.finish();
            return;
        }
        line.setPoints(line.pdf.pgPts(line.page, 1f, new int[] {
                Math.round(line.startPoint.x), Math.round(line.startPoint.y), Math.round(line.endPoint.x), Math.round(line.endPoint.y) }));
        line.rect = box(line.points, line.strokeWidth / 2);
        view.pdf.getAnnotationService().updateTransform(line, true);
    }

    /** The box around the points (x, y pairs), widened by w on every side. */
    static double[] box(double[] pts, double w) {
        return new double[] {Math.min(pts[0], pts[2]) - w, Math.min(pts[1], pts[3]) - w, Math.max(pts[0], pts[2]) + w, Math.max(pts[1], pts[3]) + w};
    }
}

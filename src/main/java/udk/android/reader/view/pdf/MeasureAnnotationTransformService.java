package udk.android.reader.view.pdf;

import android.graphics.PointF;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.MeasureAnnotation;

/**
 * Moves a measure line, or with START_HEAD / END_HEAD one of its ends, by touch; the lift writes
 * the new ends (and so the measured length) to the document.
 */
public final class MeasureAnnotationTransformService extends AnnotationTransformService {
    public final MeasureAnnotation measure;

    public MeasureAnnotationTransformService(PDFView view, ReaderState gestureListener, MeasureAnnotation measure, Annotation.TransformingType type) {
        super(view, gestureListener, measure, type);
        this.measure = measure;
    }

    @Override
    void transform(PointF p, float zoom) {
        if (type == Annotation.TransformingType.START_HEAD) measure.startPoint = new PointF(p.x / zoom, p.y / zoom);
        else if (type == Annotation.TransformingType.END_HEAD) measure.endPoint = new PointF(p.x / zoom, p.y / zoom);
        else super.transform(p, zoom);
    }

    @Override
    void finish() {
        if (type == Annotation.TransformingType.MOVE) {
            // as for a line: the move applies to its PDF points
            if (measure.points == null && measure.startPoint != null) measure.setPoints(measure.getPdfPoints());
            super.finish();
            return;
        }
        measure.setPoints(measure.pdf.pgPts(measure.page, 1f, new int[] {
                Math.round(measure.startPoint.x), Math.round(measure.startPoint.y), Math.round(measure.endPoint.x), Math.round(measure.endPoint.y) }));
        measure.rect = LineAnnotationTransformService.box(measure.points, measure.strokeWidth / 2);
        view.pdf.getAnnotationService().updateTransform(measure, true);
    }
}

/*
 * Base for annotations defined by a list of point regions. It keeps the regions and a fill paint
 * that is created only when the subclass has no custom appearance. It uses the regions for hit
 * testing and for the "coords" attribute when writing. The constructor calls setRegions before the
 * paint exists, so overrides of setRegions must not use fillPaint.
 */
package annotation.render;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import markup.AnnotationPoints;

import java.util.List;

import org.w3c.dom.Element;

import common.Checks;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationBase;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.GeometryUtils;

public abstract class MarkupAnnotation extends AnnotationBase {
    public Paint fillPaint;
    public List<AnnotationPoints> regions;

    /**
     * Per-region drawing data built by HighlightAnnotation: an outline in a local frame, placed at
     * the origin and rotated by angle degrees.
     */
    public final class HighlightSegment {
        public float angle;
        public Path outline;
        public float originX;
        public float originY;
    }

    public MarkupAnnotation(PDF pDFVar, int i6, double[] dArr, List<AnnotationPoints> list) {
        super(pDFVar, i6, dArr);
        setRegions(list);
        if (!hasCustomAppearance()) {
            this.fillPaint = new Paint(1);
        }
    }

    @Override
    public final void writeAttributes(AnnotationManager annotationManager, Element element) {
        super.writeAttributes(annotationManager, element);
        List<AnnotationPoints> list = this.regions;
        // Example: regions [1.0, 2.0] and [3.0] build "1.0,2.0,3.0," and the trailing comma is
        // then stripped; an empty list gives an empty string.
        StringBuffer stringBuffer = new StringBuffer();
        int size = list.size();
        for (int i6 = 0; i6 < size; i6++) {
            double[] dArr = list.get(i6).points;
            for (int i7 = 0; i7 < dArr.length; i7++) {
                stringBuffer.append(dArr[i7] + ",");
            }
        }
        element.setAttribute("coords", stringBuffer.toString().replaceAll(",$", ""));
    }

    @Override
    public final boolean hitTestPoint(float f7, PointF pointF, List<List<PointF>> list) {
        // The tolerance grows with the scale f7, so it covers the same page distance at any zoom;
        // each region's bounds are widened by it before the point is tested.
        float f8 = LibConfiguration.ANNOTATION_CLEAR_TOLERANCE * f7;
        if (Checks.hasItems(this.regions)) {
            for (AnnotationPoints bounds : this.regions) {
                RectF bounds2 = bounds.getBounds(f7);
                if ((bounds2 != null) && GeometryUtils.expandRect(bounds2, f8).contains(pointF.x, pointF.y)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setRegions(List<AnnotationPoints> list) {
        this.regions = list;
    }

    @Override
    public final void setColor(int i6) {
        super.setColor(i6);
        Paint paint = this.fillPaint;
        // Null when the subclass has a custom appearance, so in that case only the base color is
        // set.
        if (paint != null) {
            paint.setColor(getColor());
        }
    }

    @Override
    public final boolean hitTest(float f7, float f8, float f9) {
        if (Checks.isEmptyList(this.regions)) {
            return false;
        }
        // Delegates to each region; a hit on any one region is enough.
        for (AnnotationPoints hitTest : this.regions) {
            if (hitTest.hitTest(f7, f8, f9)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Redaction annotation that draws its bounds as a stroked rectangle, optionally filled, and
 * reports Redact as both its PDF subtype and its subtype. Its outline for getPoints is the closed
 * rectangle of its scaled bounds. On edupdf documents a hidden redaction is not drawn.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import app.android.util.GeometryUtils;

/**
 * {@link #getTypeName() redact} 형식의 Annotation 입니다.
 */
public final class RedactAnnotation extends ShapeAnnotation {
    /**
     * When true, draw paints the interior with fillPaint before stroking.
     */
    public boolean filled;
    public int blackMarkColor;
    public int color;
    public String overlayText;

    /**
     * The featureFlag argument becomes filled, and str becomes the overlay text.
     */
    public RedactAnnotation(PDF pdf, int pageIndex, double[] bounds, boolean featureFlag, String str) {
        super(pdf, pageIndex, bounds);
        this.filled = featureFlag;
        this.overlayText = str;
    }

    /**
     * Created with no bounds, not filled and without overlay text; the document gives it its
     * rect.
     */
    public RedactAnnotation(PDF pDFVar, int i6) {
        this(pDFVar, i6, null, false, null);
    }

    @Override
    public final String getPdfSubtype() {
        return "Redact";
    }

    @Override
    public String getTypeName() {
        return "redact";
    }

    @Override
    public List<List<PointF>> getPoints(float f) {
        // Returns one closed outline of five points: the four corners clockwise from top-left,
        // then top-left again.
        RectF expandRect = getScaledBounds(f);
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        arrayList2.add(new PointF(expandRect.left, expandRect.top));
        arrayList2.add(new PointF(expandRect.right, expandRect.top));
        arrayList2.add(new PointF(expandRect.right, expandRect.bottom));
        arrayList2.add(new PointF(expandRect.left, expandRect.bottom));
        arrayList2.add(new PointF(expandRect.left, expandRect.top));
        arrayList.add(arrayList2);
        return arrayList;
    }

    @Override
    public String getSubtypeName() {
        return "Redact";
    }

    /**
     * Takes red, green and blue in the range 0 to 1, scales each to 0 to 255 and truncates, always
     * fully opaque. For example, {1.0, 0.5, 0.0} gives (255, 127, 0).
     */
    public void setColor(double[] dArr) {
        this.color = GeometryUtils.argb(255, (int) (dArr[0] * 255.0d), (int) (dArr[1] * 255.0d), (int) (dArr[2] * 255.0d));
    }

    @Override
    public void draw(Canvas canvas, float f) {
        if (this.pdf.isEdupdf() && this.hidden) {
            return;
        }
        // Bounds are taken at scale 1 and the canvas is scaled by f, so stroke width grows with
        // the zoom as well.
        RectF bounds = getScaledBounds(1.0f);
        if (bounds == null) {
            return;
        }
        canvas.save();
        canvas.scale(f, f);
        if (this.filled) {
            // The fill is inset by the full stroke width, so it stays inside the inner edge of the
            // stroke.
            canvas.drawRect(GeometryUtils.expandRect(bounds, -this.strokeWidth), this.fillPaint);
        }
        // A stroke is centered on its path, so insetting by half the width puts its outer edge on
        // the bounds. With width 4 and bounds 0 to 100, the path runs 2 to 98 and the ink covers 0
        // to 4 and 96 to 100.
        canvas.drawRect(GeometryUtils.expandRect(bounds, -(this.strokeWidth / 2.0f)), this.strokePaint);
        canvas.restore();
    }
}

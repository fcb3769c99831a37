/*
 * Draws text highlights as one rotated box per region. setRegions, which the parent constructor
 * also calls, turns the first three device points of each region into a HighlightSegment holding
 * an origin, an angle and an outline path. draw replays every segment with translate, scale and
 * rotate. On screen the boxes are slightly inset, have rounded ends and blend with DARKEN;
 * setPrinted(true) drops the blend and rebuilds plain full-size boxes.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import markup.AnnotationPoints;

import java.util.ArrayList;
import java.util.List;

import common.Checks;
import udk.android.reader.pdf.PDF;
import app.android.util.GeometryUtils;

public final class HighlightAnnotation extends MarkupAnnotation {
    public ArrayList segments;

    public HighlightAnnotation(PDF pDFVar, int i6, double[] dArr, List<AnnotationPoints> list) {
        super(pDFVar, i6, dArr, list);
        // DARKEN keeps the darker of the highlight and page pixels, so text under the highlight
        // stays visible. fillPaint already exists here because the parent constructor creates it
        // when hasCustomAppearance is false.
        this.fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
    }

    @Override
    public final String getPdfSubtype() {
        return "Highlight";
    }

    @Override
    public final String getTypeName() {
        return "Highlight";
    }

    @Override
    public final void setPrinted(boolean z6) {
        this.printed = z6;
        // Passing false only records the flag; the segments and the paint are left as they are.
        if (z6) {
            this.fillPaint.setXfermode(null);
            buildSegments(this.regions, true);
        }
    }

    @Override
    public final boolean isMarkup() {
        return true;
    }

    @Override
    public final boolean hasCustomAppearance() {
        return false;
    }

    @Override
    public final void setRegions(List<AnnotationPoints> list) {
        this.regions = list;
        buildSegments(list, false);
    }

    // For printing the full quad is filled; on screen the box is inset and gets rounded ends.
    public final void buildSegments(List<AnnotationPoints> list, boolean z6) {
        if (list == null) {
            return;
        }
        ArrayList arrayList = new ArrayList<>();
        for (AnnotationPoints next : list) {
            // Points are mapped at scale 1 and draw applies the zoom. The first three point pairs
            // give the origin, the end of the width edge and the end of the height edge, so each
            // region needs at least three points.
            int[] devPts = this.pdf.devPts(this.page, 1.0f, next.points);
            PointF pointF2 = new PointF(devPts[0], devPts[1]);
            PointF pointF3 = new PointF(devPts[2], devPts[3]);
            PointF pointF4 = new PointF(devPts[4], devPts[5]);
            double atan2 = Math.atan2(pointF3.y - pointF2.y, pointF3.x - pointF2.x);
            float pointDistance = GeometryUtils.pointDistance(pointF2, pointF3);
            float pointDistance2 = GeometryUtils.pointDistance(pointF2, pointF4);
            Path path = new Path();
            RectF rectF;
            if (z6) {
                rectF = new RectF(0.0f, 0.0f, pointDistance, pointDistance2);
            } else {
                // Example: width 100 and height 20 give an inset of 1 at top and bottom, so the
                // box is (0,1)-(100,19); its height of 18 gives end ovals reaching 4.5 to each
                // side of x=0 and x=100.
                rectF = new RectF(0.0f, (pointDistance2 / 10.0f) / 2.0f, pointDistance, pointDistance2 - ((pointDistance2 / 10.0f) / 2.0f));
            }
            path.addRect(rectF, Path.Direction.CW);
            if (!z6) {
                float height = rectF.height() / 4.0f;
                float f8 = rectF.left;
                RectF rectF5 = new RectF(f8 - height, rectF.top, f8 + height, rectF.bottom);
                float f9 = rectF.right;
                RectF rectF7 = new RectF(f9 - height, rectF.top, f9 + height, rectF.bottom);
                path.addOval(rectF5, Path.Direction.CW);
                path.addOval(rectF7, Path.Direction.CW);
            }
            HighlightSegment highlightSegment = new HighlightSegment();
            // Angle of the edge from the origin to the second point, converted to degrees for
            // Canvas.rotate.
            highlightSegment.angle = (float) GeometryUtils.toDegrees(atan2);
            highlightSegment.originX = pointF2.x;
            highlightSegment.originY = pointF2.y;
            highlightSegment.outline = path;
            arrayList.add(highlightSegment);
        }
        this.segments = arrayList;
    }

    @Override
    public final void draw(Canvas canvas, float f7) {
        // Checks regions but iterates segments, which setRegions rebuilds whenever it receives a
        // non-null list.
        if (!Checks.isEmptyList(this.regions)) {
            Paint paint = this.fillPaint;
            if (hasOpacity()) {
                paint.setAlpha(this.opacity);
            }
            for (HighlightSegment highlightSegment : (ArrayList<HighlightSegment>) this.segments) {
                canvas.save();
                // The origin is scaled by the zoom first; then the outline is scaled and rotated
                // about that origin, because the path was built in a local frame starting at
                // (0,0).
                canvas.translate(highlightSegment.originX * f7, highlightSegment.originY * f7);
                canvas.scale(f7, f7);
                canvas.rotate(highlightSegment.angle);
                canvas.drawPath(highlightSegment.outline, paint);
                canvas.restore();
            }
        }
    }
}

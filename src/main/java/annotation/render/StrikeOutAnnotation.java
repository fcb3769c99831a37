/*
 * Strike-out markup annotation. setRegions turns each quadrilateral region into a thin bar along
 * the middle of its text line, stored with the bar's origin and angle. draw replays those stored
 * bars on the canvas with the fill paint.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import markup.AnnotationPoints;
import udk.android.reader.pdf.PDF;
import app.android.util.GeometryUtils;
import common.CloseablesKt;

public final class StrikeOutAnnotation extends MarkupAnnotation {
    public ArrayList<HighlightSegment> strikeLines;

    public StrikeOutAnnotation(PDF document, int pageIndex, double[] dashPattern, List<AnnotationPoints> regions) {
        super(document, pageIndex, dashPattern, regions);
    }

    @Override
    public final String getDisplayName() {
        return "Strike-Out";
    }

    @Override
    public final String getSubtypeName() {
        return "StrikeOut";
    }

    @Override
    public final boolean isMarkup() {
        return true;
    }

    @Override
    public final boolean isPaintless() {
        return false;
    }

    @Override
    public final void setRegions(final List<AnnotationPoints> regions) {
        this.regions = regions;
        if (regions == null) {
            return;
        }
        final ArrayList<HighlightSegment> strikeLines = new ArrayList();
        for (final AnnotationPoints ap : regions) {
            final double[] points = ap.points;
            // Quad points are mapped to device coordinates at scale 1, and the first three corners
            // are read as top-left, top-right and bottom-left.
            final int[] quadPoints = this.pdf.devPts(pageIndex, 1.0f, points);
            final PointF topLeft = new PointF(quadPoints[0], quadPoints[1]);
            final PointF topRight = new PointF(quadPoints[2], quadPoints[3]);
            final PointF bottomLeft = new PointF(quadPoints[4], quadPoints[5]);
            // The top edge gives the text angle and length, and the left edge gives the line
            // height.
            final double angle = Math.atan2((topRight.y - topLeft.y), topRight.x - topLeft.x);
            final float width = GeometryUtils.pointDistance(topLeft, topRight);
            final float height = GeometryUtils.pointDistance(topLeft, bottomLeft);
            // The bar is a tenth of the line height and at least 1: a height of 30 gives 3, and a
            // height of 5 gives 1.
            float lineThickness = height / 10;
            if (lineThickness < 1) {
                lineThickness = 1;
            }
            // The bar is built unrotated, with its origin at the top-left corner and centred
            // vertically; a height of 30 and thickness of 3 give y from 13.5 to 16.5.
            final RectF sr = new RectF(0, height / 2 - lineThickness / 2, width, height / 2 + lineThickness / 2);
            final Path path = new Path();
            path.addRect(sr, Path.Direction.CW);
            final HighlightSegment hs = new HighlightSegment();
            hs.angle = (float) GeometryUtils.toDegrees(angle);
            hs.originX = topLeft.x;
            hs.originY = topLeft.y;
            hs.outline = path;
            strikeLines.add(hs);
        }
        this.strikeLines = strikeLines;
    }

    @Override
    public final void draw(final Canvas canvas, final float scale) {
        if (CloseablesKt.isNullOrEmpty(regions)) {
            return;
        }

        final Paint mapped = this.fillPaint;

        for (final HighlightSegment segment : strikeLines) {
            canvas.save();
            // The origin is moved in scaled units, then the bar is scaled and rotated in page
            // units. Rotation therefore happens about the top-left corner of the region.
            float tx = scale * segment.originX;
            float ty = scale * segment.originY;
            canvas.translate(tx, ty);
            canvas.scale(scale, scale);
            canvas.rotate(segment.angle);
            canvas.drawPath(segment.outline, mapped);
            canvas.restore();
        }
    }

}

/*
 * Underline markup that turns each text region into a thin rectangle along the bottom edge of that
 * region. setRegions converts every region's corner points to device coordinates at scale 1 and
 * stores one rotated segment per region in drawItems. draw then paints those segments with the
 * fill paint at the current view scale, so setRegions must run before draw.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import common.Checks;
import markup.AnnotationPoints;
import udk.android.reader.pdf.PDF;
import app.android.util.GeometryUtils;

public final class UnderlineAnnotation extends MarkupAnnotation {

    public UnderlineAnnotation(PDF pdf, int i, double[] coords, List<AnnotationPoints> list) {
        super(pdf, i, coords, list);
    }

    @Override
    public String getTypeName() {
        return "Underline";
    }

    @Override
    public String getSubtypeName() {
        return "Underline";
    }

    @Override
    public boolean isDrawDelegated() {
        return false;
    }

    @Override
    public boolean isAreaBased() {
        return true;
    }

    public ArrayList drawItems;

    @Override
    public void setRegions(List<AnnotationPoints> list) {
        // A null list is stored as-is and leaves the previous drawItems in place; draw skips
        // painting when regions is empty.
        this.regions = list;
        if (list == null) {
            return;
        }

        ArrayList highlightDrawItems = new ArrayList();
        for (AnnotationPoints annotationPoints : list) {
            // device coordinates of the region's corner points, as x/y pairs
            int[] pts = pdf.devPts(page, 1.0f, annotationPoints.points);
            // The first point is the segment origin, the second lies along the baseline direction
            // and the third along the height direction.
            PointF pointF = new PointF(pts[0], pts[1]);
            PointF pointF2 = new PointF(pts[2], pts[3]);
            PointF pointF3 = new PointF(pts[4], pts[5]);

            // The baseline angle is in radians here and is converted to degrees for Canvas.rotate.
            double angle = Math.atan2(pointF2.y - pointF.y, pointF2.x - pointF.x);

            float w = GeometryUtils.pointDistance(pointF, pointF2);
            float h = GeometryUtils.pointDistance(pointF, pointF3);

            // The line is a tenth of the region height, but at least 1 unit. For h = 25 it is 2.5,
            // giving a rectangle from y 22.5 to 25; for h = 5 the value 0.5 is raised to 1, giving
            // y 4 to 5.
            float lineHeight = h / 10f;

            if (lineHeight < 1f) {
                lineHeight = 1f;
            }

            // The rectangle is in the segment's local frame: x runs along the baseline from the
            // origin, and it sits on the far edge in the height direction.
            RectF rectF = new RectF(0f, h - lineHeight, w, h);

            Path outline = new Path();
            outline.addRect(rectF, Path.Direction.CW);

            HighlightSegment highlightSegment = new HighlightSegment();
            highlightSegment.angle = (float) GeometryUtils.toDegrees(angle);
            highlightSegment.originX = pointF.x;
            highlightSegment.originY = pointF.y;
            highlightSegment.outline = outline;

            highlightDrawItems.add(highlightSegment);
        }

        this.drawItems = highlightDrawItems;
    }

    @Override
    public void draw(Canvas canvas, float viewScale) {
        if (Checks.isEmpty(regions))
            return;

        Paint paint = this.fillPaint;

        for (HighlightSegment highlightSegment : (ArrayList<HighlightSegment>) drawItems) {
            canvas.save();

            // Only the origin is multiplied by viewScale. The scale call then enlarges the
            // unscaled path, and rotate turns it about the origin so it follows the region's
            // slant.
            canvas.translate(highlightSegment.originX * viewScale, highlightSegment.originY * viewScale);
            canvas.scale(viewScale, viewScale);

            canvas.rotate(highlightSegment.angle);

            canvas.drawPath(highlightSegment.outline, paint);

            // Restoring after each segment keeps one segment's transform from carrying over to the
            // next.
            canvas.restore();
        }

    }

}

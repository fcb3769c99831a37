/*
 * Ellipse shape annotation that traces its bounds as a closed outline of 181 points and paints
 * itself on a canvas. It draws either a plain filled and stroked oval or a cloudy border made of
 * arcs. Both paths depend on getScaledBounds; a null result gives an empty outline or no drawing.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import app.android.util.GeometryUtils;

public final class OvalAnnotation extends ShapeAnnotation {

    public OvalAnnotation(PDF document, int pageIndex, double[] dashPattern) {
        super(document, pageIndex, dashPattern);
    }

    @Override
    public final String getDisplayName() {
        return "Oval";
    }

    @Override
    public final List<List<PointF>> getOutline(float scale) {
        List<List<PointF>> outline = new ArrayList();
        List<PointF> path = new ArrayList();
        RectF bounds = getScaledBounds(scale);
        if (bounds != null) {
            int[] xypts = new int[2 * 180];
            // The start vector points from the centre to the top edge, so cx is 0 and cy is minus
            // half the height.
            float cx = bounds.centerX() - bounds.centerX();
            float cy = bounds.top - bounds.centerY();

            // The angle step in degrees is 360 / 180 = 2, which is exact in integer division, so
            // the samples lie 2 degrees apart around the full turn.
            double dm = 360 / 180;
            PointF p = new PointF((float) (cx * Math.cos(Math.toRadians(dm)) - cy * Math.sin(Math.toRadians(dm))),
                    (float) (cx * Math.sin(Math.toRadians(dm)) + cy * Math.cos(Math.toRadians(dm))));
            p.x += bounds.centerX();
            p.y += bounds.centerY();
            float oldX = p.x;
            float oldY = p.y;
            path.add(new PointF(oldX, oldY));
            int index = 0;
            xypts[index++] = (int) p.x;
            xypts[index++] = (int) p.y;

            // Each step rotates the fixed first point by step * 2 degrees around the centre, with
            // y flipped to point up. It then divides by the radius ab and stretches by half the
            // width and half the height. A vertical direction therefore lands half the height from
            // the centre and a horizontal one half the width, which puts the points on the ellipse
            // rather than a circle.
            for (int step = 1; step < 180; ++step) {
                cx = oldX - bounds.centerX();
                cy = oldY - bounds.centerY();
                cy = -cy;
                float ab = GeometryUtils.distance(0, 0, cx, cy);
                double curStep = Math.toRadians(step * dm);
                p.x = (float) ((cx * Math.cos(curStep) - cy * Math.sin(curStep)));
                p.y = (float) ((cx * Math.sin(curStep) + cy * Math.cos(curStep)));

                p.x = bounds.centerX() + bounds.width() * p.x / 2 / ab;
                p.y = bounds.centerY() - bounds.height() * p.y / 2 / ab;

                xypts[index++] = (int) p.x;
                xypts[index++] = (int) p.y;
                path.add(new PointF(p.x, p.y));
            }
            // The closing point repeats the first one, so the polyline ends where it starts.
            p.x = oldX;
            p.y = oldY;

            path.add(new PointF(p.x, p.y));
        }

        outline.add(path);
        return outline;
    }

    @Override
    public final String getSubtypeName() {
        // PDF names the ellipse annotation subtype Circle.
        return "Circle";
    }

    @Override
    public final void draw(Canvas canvas, float scale) {
        // Bounds are taken unscaled and the canvas is scaled instead, so the stroke width grows
        // with the zoom as well.
        final RectF bounds = getScaledBounds(1.0f);
        if (bounds == null) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);

        if (hasInnerColor) {
            // The fill is inset by the full stroke width and the stroke by half of it, so the
            // centred stroke stays inside the bounds and the fill does not run under it.
            canvas.drawOval(GeometryUtils.expandRect(bounds, -strokeWidth), fillPaint);
        }
        final RectF strokeBounds = GeometryUtils.expandRect(bounds, -strokeWidth / 2);
        if (isCloudy()) {

            // Cloudy border: the inset oval is sampled every intensity * 8 units and an arc is
            // drawn between each pair of neighbouring samples, with the fill paint first when
            // there is one. Fewer than two samples draw nothing.
            Path tmp = new Path();
            tmp.addOval(GeometryUtils.expandRect(bounds, -strokeWidth), Path.Direction.CW);
            final ArrayList<PointF> intervalPoints = GeometryUtils.samplePath(tmp, (float) (intensity * 8.0));
            if (intervalPoints.size() > 1) {
                for (int i = 0; i < intervalPoints.size() - 1; ++i) {
                    if (hasInnerColor) {
                        GeometryUtils.drawArcBetween(canvas, intervalPoints.get(i), intervalPoints.get(i + 1), fillPaint);
                    }
                    GeometryUtils.drawArcBetween(canvas, intervalPoints.get(i), intervalPoints.get(i + 1), strokePaint);
                }
            }
        } else {
            canvas.drawOval(strokeBounds, strokePaint);
        }
        canvas.restore();
    }
}

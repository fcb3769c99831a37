/*
 * Draws and edits a straight line annotation with optional end markers. Each end exists in two
 * forms: points, the array given to setPoints, and startPoint/endPoint, the int coordinates that
 * pdf.devPts makes from it. draw and the scaled getters multiply startPoint/endPoint by the view
 * scale, and setBounds and resizeTo divide touch coordinates by it. getPdfPoints converts back
 * when points is unset.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import annotation.render.FreeTextAnnotation3;
import annotation.render.ShapeAnnotation;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;

import app.android.util.GeometryUtils;

public final class LineAnnotation extends ShapeAnnotation {
    /**
     * Unscaled ends of the line; draw does nothing while either is null.
     */
    public PointF startPoint, endPoint;
    /**
     * Held as PDF line-ending names, which are the only ones drawLineEnding draws.
     */
    public String headStyle = "None", tailStyle = "None";

    public LineAnnotation(PDF pdf, int pageIndex, double[] rect, double[] pdfPoints, String headStyle, String tailStyle) {
        super(pdf, pageIndex, rect);
        setPoints(pdfPoints);

        // A null style keeps the None default.
        if (headStyle != null) this.headStyle = headStyle;
        if (tailStyle != null) this.tailStyle = tailStyle;

        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The four known names round-trip through fromPdfLineEnding. Any other value, null included,
     * maps to null.
     */
    public static String toPdfLineEnding(String style) {
        if ("None".equals(style)) return "None";
        else if ("Rectangle".equals(style)) return "Square";
        else if ("Oval".equals(style)) return "Circle";
        else if ("Arrow".equals(style)) return "OpenArrow";
        else return null;
    }

    public static String fromPdfLineEnding(String style) {
        if ("None".equals(style)) return "None";
        else if ("Square".equals(style)) return "Rectangle";
        else if ("Circle".equals(style)) return "Oval";
        else if ("OpenArrow".equals(style)) return "Arrow";
        else return null;
    }

    @Override public String getSubtypeName() { return "Line"; }
    @Override public String getTypeName() { return "Line"; }
    /**
     * For example, (10, 20) at scaletion 1.5 becomes (15, 30).
     */
    @Override public List<List<PointF>> getScaledPaths(float scaletion) {
        List<List<PointF>> paths = new ArrayList();

        List<PointF> path = new ArrayList();
        path.add(new PointF(startPoint.x * scaletion, startPoint.y * scaletion));
        path.add(new PointF(endPoint.x * scaletion, endPoint.y * scaletion));

        paths.add(path);

        return paths;
    }

    @Override
    public void writeAppearance(final AnnotationManager writer, final Element elementElement) {
        super.writeAppearance(writer, elementElement);
        // Written from points, so points must be set. Each value is "x,y" text such as
        // "72.0,144.5".
        elementElement.setAttribute("start", "" + points[0] + "," + points[1]);
        elementElement.setAttribute("end", "" + points[2] + "," + points[3]);
        elementElement.setAttribute("head", headStyle);
        elementElement.setAttribute("tail", tailStyle);
    }

    /**
     * A locked line ignores touches. The start end is tested first, so if both ends are within the
     * touch radius, START_HEAD wins. A touch near neither end but inside the scaled bounds gives
     * MOVE.
     */
    @Override public Annotation.TransformingType getTransformingType(float scaletion, PointF point) {
        if (locked) return null;

        final float radius = getTouchRadius();
        RectF srcBounds = getScaledBounds(scaletion);

        if (!((Object) this instanceof FreeTextAnnotation3)) {
            if (GeometryUtils.pointDistance(point, getScaledStartPoint(scaletion)) <= radius)
                return Annotation.TransformingType.START_HEAD;

            else if (GeometryUtils.pointDistance(point, getScaledEndPoint(scaletion)) <= radius)
                return Annotation.TransformingType.END_HEAD;
        }

        if (srcBounds.contains(point.x, point.y))
            return Annotation.TransformingType.MOVE;

        else return null;
    }

    @Override public void normalizeRect(float dx, float dy, float scaletion) {
        super.normalizeRect(dx, dy, scaletion);

        // a zero-length line gets its end point from the bounds corner
        if (startPoint.x == endPoint.x && startPoint.y == endPoint.y) {
            // At scale 1 the bounds are in the same unscaled coordinates as the points.
            RectF bounds = getScaledBounds(1);
            endPoint = new PointF(bounds.right, bounds.bottom);
        }
    }

    @Override public void setBounds(float dx, float dy, float scaletion) {
        super.setBounds(dx, dy, scaletion);

        // Dividing by the scale puts the touch in unscaled coordinates: (300, 200) at scale 2 puts
        // both ends at (150, 100).
        startPoint = new PointF(dx / scaletion, dy / scaletion);
        endPoint = new PointF(dx / scaletion, dy / scaletion);
    }

    @Override public void resizeTo(float dx, float dy, float scaletion) {
        super.resizeTo(dx, dy, scaletion);
        endPoint = new PointF(dx / scaletion, dy / scaletion);
        if (points != null) {
            // Cleared first because getPdfPoints returns points whenever it is non-null. The
            // rebuilt array comes from the moved ends, truncated to int.
            points = null;
            points = getPdfPoints();
        }
    }

    @Override public void draw(Canvas c, float st) {
        if (startPoint == null || endPoint == null) return;

        c.save();
        c.scale(st, st);

        // Cloudy lines skip the end markers and join neighboring samples from
        // GeometryUtils.samplePath with arcs; r is 12 for intensity 1.5.
        if (isCloudy()) {
            Path path = new Path();
            path.moveTo(startPoint.x, startPoint.y);
            path.lineTo(endPoint.x, endPoint.y);

            float r = (float) (intensity * 8.0);

            List<PointF> points = GeometryUtils.samplePath(path, r);

            if (points.size() > 1) {
                for (int i = 0; i < points.size() - 1; ++i) {
                    GeometryUtils.drawArcBetween(c, points.get(i), points.get(i + 1), strokePaint);
                }
            }
        }

        else {
            c.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, strokePaint);

            drawLineEnding(c, headStyle, startPoint, endPoint);
            drawLineEnding(c, tailStyle, endPoint, startPoint);
        }

        c.restore();
    }

    /**
     * point1 places the marker and point2 aims it. Sizes follow strokeWidth: at width 2 the arrow
     * barbs are 12 long and the circle or square is 12 across. The circle's fill is inset by half
     * the stroke. save and restore keep each marker's transform off later drawing.
     */
    public void drawLineEnding(Canvas c, String style, PointF point1, PointF point2) {
        if ("OpenArrow".equals(style)) {
            float s = 6, angle = 30;

            c.save();

            // Rotating by this angle minus 30, then by 60 more, draws the two barbs 30 degrees
            // either side of the direction to point2.
            double radians = Math.atan2(point2.y - point1.y, point2.x - point1.x);
            float degrees = (float) GeometryUtils.toDegrees(radians);

            c.translate(point1.x, point1.y);
            c.rotate(degrees - angle);
            c.drawLine(0, 0, s * strokeWidth, 0, strokePaint);
            c.rotate(angle * 2);
            c.drawLine(0, 0, s * strokeWidth, 0, strokePaint);

            c.restore();

        } else if ("Circle".equals(style)) {
            float size = 6;
            float radius = strokeWidth * size / 2;

            if (hasInnerColor)
                c.drawCircle(point1.x, point1.y, radius - strokeWidth / 2, fillPaint);

            c.drawCircle(point1.x, point1.y, radius, strokePaint);

        } else if ("Square".equals(style)) {
            float size = 6;
            float halfSize = strokeWidth * size / 2;

            RectF rect = new RectF(point1.x - halfSize, point1.y - halfSize, point1.x + halfSize, point1.y + halfSize);

            if (hasInnerColor)
                c.drawRect(GeometryUtils.expandRect(rect, -(strokeWidth / 2)), fillPaint);

            c.drawRect(rect, strokePaint);
        }
    }

    @Override public boolean supportsText() {return true;}

    public double[] points;
    /**
     * Returns the cached array when it is set. Otherwise it converts the current ends through
     * pdf.pgPts after truncating them to int, and does not cache the result.
     */
    public double[] getPdfPoints() {
        if (points != null) return points;
        else return pdf.pgPts(pageIndex, 1, new int[] {
                (int) startPoint.x, (int) startPoint.y, (int) endPoint.x, (int) endPoint.y });
    }

    // 0 = StartPointX
    // 1 = StartPointY
    // 2 = EndPointX
    // 3 = EndPointY
    public void setPoints(double[] pdfPoints) {
        // Stored even when null, which clears the cache but keeps the current ends.
        points = pdfPoints;
        if (pdfPoints != null) {
            final int[] pix = pdf.devPts(pageIndex, 1, pdfPoints);
            startPoint = new PointF(pix[0], pix[1]);
            endPoint = new PointF(pix[2], pix[3]);
        }
    }

    public PointF getScaledStartPoint(float scale) {
        return new PointF(startPoint.x * scale, startPoint.y * scale);
    }

    public PointF getScaledEndPoint(float scale) {
        return new PointF(endPoint.x * scale, endPoint.y * scale);
    }
}

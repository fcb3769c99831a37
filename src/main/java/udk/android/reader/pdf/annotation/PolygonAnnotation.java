/*
 * Models a polygon annotation whose PDF-space vertices are turned into integer device points,
 * multiplied by `scale` (10 or 100 depending on a configuration flag), and into an Android Path
 * used for drawing, hit-testing and outlines. `updateVertices` builds `devicePoints` and `path`
 * from stored vertices, while `rebuildOutline` regenerates both from the `bounds` rectangle:
 * either a regular polygon with `vertexCount` corners, or an X shape when `vertexCount` is 0 and
 * the mark-X option is on. During a drag, `updateBoundsFromDrag` reshapes `bounds` and calls
 * `rebuildOutline`, and `finishResize` normalizes the rectangle. The two paints are made in the
 * constructor and kept in sync by the color, dash and width setters.
 */
package udk.android.reader.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import common.CloseablesKt;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import app.android.util.GeometryUtils;

public final class PolygonAnnotation extends AnnotationBase {
    /**
     * Corner count used by `rebuildOutline` and `draw`. It is 0 when there are no vertices or when
     * the 16-value X pattern is detected, which routes drawing to the X-mark branch.
     */
    public int vertexCount;
    /**
     * Raw page coordinates as flat x,y pairs, written out by `appendToXml`.
     */
    public double[] vertices;
    public Path path;
    /**
     * Multiplier from page units to the integer units of `devicePoints`, `path` and `bounds`.
     * `getOutlinePoints`, `getCentroid`, `getBounds` and `draw` divide by it to return to page
     * units.
     */
    public float scale;
    public RectF bounds;
    /**
     * Center from which `updateBoundsFromDrag` grows square bounds in rotation mode; it is
     * dereferenced there without a null check.
     */
    public PointF rotationStart;
    /**
     * First drag point of a rotation gesture, captured once and cleared by `resetTransform`, so
     * the angle is always measured from the gesture's start.
     */
    public PointF rotationAnchor;
    /**
     * Degrees applied to the first vertex in `rebuildOutline`; reset to 0 by `finishResize` and
     * `resetTransform`.
     */
    public double rotationAngle;

    public Paint strokePaint;

    public Paint fillPaint;

    /**
     * Rotates around the origin with the standard matrix. For example, (1,0) at 90 degrees gives
     * roughly (0,1), which on a y-down canvas is a clockwise turn.
     */
    public static PointF rotatePoint(float x, float y, double angleDeg) {
        double angleRad = Math.toRadians(angleDeg);
        float newX = (float) (x * Math.cos(angleRad) - y * Math.sin(angleRad));
        float newY = (float) (x * Math.sin(angleRad) + y * Math.cos(angleRad));
        return new PointF(newX, newY);
    }

    /**
     * Stores the point truncated to ints in slot `idx` of the flat array, and starts a new subpath
     * only for `idx` 0. Callers reset the path before slot 0.
     */
    public static void setPathVertex(Path path, int[] devicePoints, int idx, PointF point) {
        devicePoints[idx * 2] = (int) point.x;
        devicePoints[idx * 2 + 1] = (int) point.y;
        if (idx == 0) {
            path.moveTo(point.x, point.y);
        } else {
            path.lineTo(point.x, point.y);
        }
    }

    /**
     * Rotates every integer pair around the average of all points. Null input or a zero angle
     * returns the same array instance. Example: square (0,0),(2,0),(2,2),(0,2) has centroid (1,1),
     * so (0,0) at 90 degrees maps to (2,0). Results are truncated by the int casts.
     */
    public static int[] rotateVertices(int[] vertices, double angleDeg) {
        if (vertices == null || angleDeg == 0) return vertices;

        int count = vertices.length / 2;
        int[] rotated = new int[vertices.length];

        // 1. Compute centroid
        float cx = 0, cy = 0;
        int vertexCount = vertices.length / 2;
        for (int i = 0; i < vertexCount; i++) {
            cx += vertices[i * 2];
            cy += vertices[i * 2 + 1];
        }
        cx /= vertexCount;
        cy /= vertexCount;
        PointF centroid = new PointF(cx, cy);

        // 2. Rotate each vertex around centroid
        int idx = 0;
        for (int i = 0; i < count; i++) {
            float x = vertices[i * 2];
            float y = vertices[i * 2 + 1];

            // Translate to origin
            float translatedX = x - centroid.x;
            float translatedY = y - centroid.y;

            // Rotate
            PointF rotatedPoint = PolygonAnnotation.rotatePoint(translatedX, translatedY, angleDeg);

            // Translate back
            float finalX = rotatedPoint.x + centroid.x;
            float finalY = rotatedPoint.y + centroid.y;

            rotated[idx++] = (int) finalX;
            rotated[idx++] = (int) finalY;
        }

        return rotated;
    }

    public int[] devicePoints;

    @Override
    public final void setCoordinates(double[] coordinates) {
        super.setCoordinates(coordinates);
        if (strokePaint != null) {
            float[] dashIntervals = getDashIntervals();
            DashPathEffect dashPathEffect = dashIntervals == null ? null : new DashPathEffect(dashIntervals, 0);
            strokePaint.setPathEffect(dashPathEffect);
        }
    }

    public PolygonAnnotation(PDF pdf, int pn, double[] coordinates) {
        super(pdf, pn, coordinates);
        // `scale` must be set before `updateVertices`, because the device-point conversion uses
        // it.
        scale = LibConfiguration.USE_TOP_LAYER_ANNOTATION ? 10 : 100;
        updateVertices(null);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void appendToXml(AnnotationManager manager, Element annotationElement) {
        super.appendToXml(manager, annotationElement);
        Document document = annotationElement.getOwnerDocument();
        if (vertices != null) {
            Element verticesElement = document.createElement("vertices");
            StringBuffer textContent = new StringBuffer();
            for (int vertexIYdex = 0, vertexCount = vertices.length / 2; vertexIYdex < vertexCount; vertexIYdex++) {
                textContent.append(vertices[vertexIYdex * 2] + "," + vertices[vertexIYdex * 2 + 1] + ";");
            }
            verticesElement.setTextContent(textContent.toString().replaceAll(";$", ""));
            annotationElement.appendChild(verticesElement);
        }
    }

    @Override
    public final String getTypeName() {
        return "Polygon";
    }

    @Override
    public final List<List<PointF>> getOutlinePoints(float zoom) {
        List<List<PointF>> allPoints = new ArrayList<List<PointF>>();
        List<PointF> points = new ArrayList<PointF>();
        if (devicePoints != null && devicePoints.length >= 4) {
            for (int vertexIndex = 0; vertexIndex < (devicePoints.length / 2); vertexIndex++) {
                points.add(new PointF(devicePoints[vertexIndex * 2] * zoom / scale, devicePoints[vertexIndex * 2 + 1] * zoom / scale));
            }
            points.add(new PointF(devicePoints[0] * zoom / scale, devicePoints[1] * zoom / scale));
        }
        allPoints.add(points);
        return allPoints;
    }

    @Override
    public final String getTypeLabel() {
        return "Polygon";
    }

    @Override
    public final Annotation.TransformingType getTransformingType(float ratioToFit, PointF documentPoint) {
        Annotation.TransformingType transformingType = null;
        // The rotation handle is only active while the rotation-edit option is on and this
        // annotation is being edited. The hit box is a square of handle radius around the
        // centroid.
        boolean editRotating = LibConfiguration.USE_ANNOTATION_ROTATION_EDIT_POLYGON && pdf.getAnnotationService().isEditing(this);
        if (editRotating) {
            float radius = getHandleRadius();
            PointF rotationMarker = getCentroid(ratioToFit);
            // `getCentroid` returns null while the shape is stretched, so no rotation handle is
            // offered then and the base class decides.
            if (rotationMarker != null) {
                RectF rotationBounds = new RectF(rotationMarker.x - radius, rotationMarker.y - radius, rotationMarker.x + radius, rotationMarker.y + radius);
                if (rotationBounds.contains(documentPoint.x, documentPoint.y)) {
                    transformingType = TransformingType.ROTATION;
                }
            }
        }
        return transformingType != null ? transformingType : super.getTransformingType(ratioToFit, documentPoint);
    }

    @Override
    public final boolean canRotate() {
        return true;
    }

    @Override
    public final boolean canScale() {
        return true;
    }

    @Override
    public final boolean hasOutline() {
        return true;
    }

    @Override
    public final boolean canFill() {
        return false;
    }

    @Override
    public final boolean isClosedShape() {
        return true;
    }

    /**
     * Replaces the vertices and rebuilds `path` and `devicePoints` from them. A null argument
     * leaves an empty path and `vertexCount` 0.
     */
    public final void updateVertices(double[] vertices) {
        this.vertices = vertices;
        vertexCount = 0;
        if (vertices != null) {
            boolean rect = false;
            // Sixteen values are eight points. If points 1, 3, 5 and 7 coincide, it is the X
            // layout written by `rebuildOutline`, and `vertexCount` 0 makes later rebuilds draw
            // the X again.
            if (vertices.length == 16) {
                // Every second vertex is the same point, as in an X mark
                rect = true;
                double lastX = 0, lastY = 0;
                for (int corner = 0; corner < 4; corner++) {
                    // Index (corner*2+1)*2 is the x slot of odd point corner*2+1: corner 0 reads
                    // offset 2, corner 3 reads offset 14.
                    double cornerX = vertices[(corner * 2 + 1) * 2];
                    double cornerY = vertices[(corner * 2 + 1) * 2 + 1];
                    if (corner != 0 && (lastX != cornerX || lastY != cornerY)) {
                        rect = false;
                        break;
                    }
                    lastX = cornerX;
                    lastY = cornerY;
                }
            }
            vertexCount = rect ? 0 : vertices.length / 2;
        }
        if (vertices != null) {
            this.path = new Path();
            if (!CloseablesKt.isEmpty(vertices)) {
                // Convert the vertices to device points
                int[] vertexPoints = pdf.devPts(page, scale, vertices);
                // Reuses the existing array when the lengths match, and reallocates otherwise.
                if (devicePoints == null || vertices.length != devicePoints.length) {
                    devicePoints = new int[vertexPoints.length];
                }
                for (int vertexIndex = 0, vertexCount = vertexPoints.length / 2; vertexIndex < vertexCount; vertexIndex++) {
                    float x = vertexPoints[vertexIndex * 2];
                    float y = vertexPoints[vertexIndex * 2 + 1];
                    devicePoints[vertexIndex * 2] = (int) x;
                    devicePoints[vertexIndex * 2 + 1] = (int) y;
                    if (vertexIndex == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
                // Closing joins the last vertex back to the first, as the shape is reported
                // closed.
                path.close();
            }
        } else {
            this.path = new Path();
        }
    }

    public final void rebuildOutline() {
        // Mark-X mode applies only when no regular corner count is set. `bounds` is read here
        // without a null check.
        boolean markX = LibConfiguration.USE_ANNOTATION_CREATE_POLYGON_MARKX && vertexCount == 0;
        if (markX) {
            devicePoints = new int[16];
            PointF a = new PointF(bounds.left, bounds.top);
            PointF b = new PointF(bounds.right, bounds.top);
            PointF c = new PointF(bounds.left, bounds.bottom);
            PointF d = new PointF(bounds.right, bounds.bottom);

            PointF intersection = null;

            // Directions of the diagonals a-d and b-c
            float ADx = d.x - a.x, ADy = d.y - a.y;
            float BCx = c.x - b.x, BCy = c.y - b.y;

            // Denominator
            float denominator = ADx * BCy - ADy * BCx;
            // Zero width or height makes the diagonals parallel or collinear (denominator 0). The
            // path is then not rebuilt.
            if (denominator != 0) {  // diagonals are not parallel
                float sNumerator = BCx * (a.y - b.y) - BCy * (a.x - b.x);
                float tNumerator = (a.y - b.y) * ADx - (a.x - b.x) * ADy;
                float s = sNumerator / denominator;
                float t = tNumerator / denominator;

                if (!(s < 0) && !(s > 1) && !(t < 0) && !(t > 1)) {
                    // Intersection is inside both diagonals
                    if (sNumerator != 0 || tNumerator != 0) {
                        intersection = new PointF();
                        intersection.x = androidx.constraintlayout.core.widgets.analyzer.e_2.a(d.x, a.x, s, a.x);
                        intersection.y = androidx.constraintlayout.core.widgets.analyzer.e_2.a(d.y, a.y, s, a.y);
                    }
                }
            }

            // Writes corners a, b, c, d into even slots with the crossing point in every odd slot.
            // This produces the pattern `updateVertices` recognizes.
            if (intersection != null) {
                path.reset();
                PolygonAnnotation.setPathVertex(path, devicePoints, 0, a);
                PolygonAnnotation.setPathVertex(path, devicePoints, 1, intersection);
                PolygonAnnotation.setPathVertex(path, devicePoints, 2, b);
                PolygonAnnotation.setPathVertex(path, devicePoints, 3, intersection);
                PolygonAnnotation.setPathVertex(path, devicePoints, 4, c);
                PolygonAnnotation.setPathVertex(path, devicePoints, 5, intersection);
                PolygonAnnotation.setPathVertex(path, devicePoints, 6, d);
                PolygonAnnotation.setPathVertex(path, devicePoints, 7, intersection);
                path.close();
            }
        } else if (bounds != null && vertexCount > 0) {
            devicePoints = new int[vertexCount * 2];
            // The first vertex sits at the top center of the bounds, rotated about the center by
            // `rotationAngle` when set.
            float startX = bounds.centerX();
            float startY = bounds.top;

            // Apply rotation if any
            if (rotationAngle != 0) {
                PointF start = new PointF(startX - bounds.centerX(), startY - bounds.centerY());
                start = PolygonAnnotation.rotatePoint(start.x, start.y, rotationAngle);
                startX = start.x + (float) bounds.centerX();
                startY = start.y + bounds.centerY();
            }

            int index = 0;
            devicePoints[index++] = (int) startX;
            devicePoints[index++] = (int) startY;
            path.reset();
            path.moveTo(startX, startY);
            // Place the remaining vertices around the center at equal angles
            for (int vertexIndex = 1; vertexIndex < vertexCount; vertexIndex++) {
                // Integer division means steps are only equal when 360 divides evenly. With 7
                // corners the steps are 51 degrees, leaving a 54-degree final gap.
                int degree = 360 / vertexCount * vertexIndex;
                float centerX = bounds.centerX();
                float centerY = bounds.centerY();

                float cX = (startX - bounds.centerX());
                // The y sign is flipped so the rotation runs in y-up math orientation, then
                // flipped back below.
                float cY = -(startY - bounds.centerY());

                float length = GeometryUtils.distance(0, 0, cX, cY);
                PointF point = PolygonAnnotation.rotatePoint(cX, cY, degree);
                // Normalizing by `length` and scaling by half width and height puts vertices on
                // the ellipse inscribed in the bounds. Example: bounds (0,0,100,100) with 4
                // corners gives (50,0), (0,50), (50,100), (100,50).
                point.x = bounds.width() * point.x / 2 / length + centerX;
                point.y = centerY - bounds.height() * point.y / 2 / length;

                devicePoints[index++] = (int) point.x;
                devicePoints[index++] = (int) point.y;
                path.lineTo(point.x, point.y);
            }
            path.close();
        }
    }

    /**
     * Doubles each dash entry and then multiplies it by `scale` to match path units. Pattern [3,1]
     * at scale 100 gives [600,200]. Returns null without a pattern.
     */
    public final float[] getDashIntervals() {
        float[] dashIntervals = null;
        if (dashPattern != null) {
            dashIntervals = new float[dashPattern.length];
            for (int dashIndex = 0, dashIntervalCount = dashIntervals.length; dashIndex < dashIntervalCount; dashIndex++) {
                dashIntervals[dashIndex] = (float) dashPattern[dashIndex] * 2;
            }
        }

        if (dashIntervals == null) {
            return null;
        }
        float[] scaledDashIntervals = new float[dashIntervals.length];
        for (int i = 0; i < scaledDashIntervals.length; i++) {
            scaledDashIntervals[i] = dashIntervals[i] * scale;
        }

        return scaledDashIntervals;
    }

    @Override
    public final boolean supportsStroke() {
        return true;
    }

    /**
     * Averages the device points, converts them by `ratioToFit / scale` and adds the pan offset.
     * Points (0,0),(200,0),(100,300) average to (100,100), giving (2,2) at ratio 2 and scale 100.
     * Returns null whenever the shape is stretched.
     */
    public final PointF getCentroid(float ratioToFit) {
        if (scaleX != 1 || scaleY != 1) {
            return null;
        }

        float cx = 0, cy = 0;
        int vertexCount = devicePoints.length / 2;
        for (int i = 0; i < vertexCount; i++) {
            cx += devicePoints[i * 2];
            cy += devicePoints[i * 2 + 1];
        }
        PointF centroid = new PointF(cx / vertexCount, cy / vertexCount);

        // Scale to the zoom
        centroid.x *= ratioToFit / scale;
        centroid.y *= ratioToFit / scale;

        // Apply panning
        if (offsetX != 0) {
            centroid.x += offsetX * ratioToFit;
        }
        if (offsetY != 0) {
            centroid.y += offsetY * ratioToFit;
        }

        return centroid;
    }

    /**
     * Swaps inverted edges. A box under 1 unit in both directions grows to 50 by 50 from its
     * top-left. The outline is rebuilt before the angle is zeroed, so the rotation is baked into
     * `devicePoints`.
     */
    public final void finishResize(float pageAnchorX, float pageAnchorY, float ratioToFit) {
        if (bounds.right < bounds.left) {
            float dx = bounds.right;
            bounds.right = bounds.left;
            bounds.left = dx;
        }
        if (bounds.bottom < bounds.top) {
            float dy = bounds.bottom;
            bounds.bottom = bounds.top;
            bounds.top = dy;
        }
        if (bounds.width() < 1 && bounds.height() < 1) {
            bounds.right = bounds.left + 50;
            bounds.bottom = bounds.top + 50;
        }

        rebuildOutline();
        rotationAngle = 0;
    }

    @Override
    public final void resetTransform() {
        super.resetTransform();
        rotationAngle = 0;
        rotationStart = null;
        rotationAnchor = null;
    }

    public final void updateBoundsFromDrag(float pageAnchorX, float pageAnchorY, float ratioToFit) {
        // Converts view coordinates to scaled page units. Anchor (300,150) at ratio 1.5 and scale
        // 10 gives (2000,1000).
        float pageX = pageAnchorX / ratioToFit * scale;
        float pageY = pageAnchorY / ratioToFit * scale;
        if (LibConfiguration.USE_ANNOTATION_ROTATION_POLYGON) {
            if (rotationAnchor == null) {
                rotationAnchor = new PointF(pageX, pageY);
            }
            PointF position = rotationAnchor;
            PointF corner = new PointF(pageX, pageY);
            // Uses atan2 with x and y swapped, so the angle is 0 when the current point lies
            // straight above the first anchor and -180 when it lies straight below. The first call
            // yields 0.
            rotationAngle = -(Math.atan2(position.x - corner.x, position.y - corner.y) * 180 / Math.PI);
            // Dividing the distance by the square root of 2 makes the dragged point a corner of a
            // square. A distance of 100√2 gives a 200 by 200 square around `rotationStart`.
            float radiusX = (float) (GeometryUtils.pointDistance(rotationStart, new PointF(pageX, pageY)) / Math.sqrt(2));
            float radiusY = radiusX;
            bounds.left = rotationStart.x - radiusX;
            bounds.right = rotationStart.x + radiusX;
            bounds.top = rotationStart.y - radiusY;
            bounds.bottom = rotationStart.y + radiusY;
        } else {
            // Without rotation mode, only the right and bottom edges follow the drag.
            bounds.right = pageX;
            bounds.bottom = pageY;
        }
        rebuildOutline();
    }

    @Override
    public final void updateColors(int color) {
        // Stores the base color and repushes the stroke and fill colors derived by the base
        // getters.
        this.color = color;
        if (strokePaint != null) {
            strokePaint.setColor(getStrokeColor());
        }
        if (fillPaint != null) {
            fillPaint.setColor(getFillColor());
        }
    }

    public final void setVertexList(List<double[]> vertices) {
        // Only the first array is used, and an empty list clears the vertices.
        updateVertices(vertices.size() == 0 ? null : vertices.get(0));
    }

    @Override
    public final void updateFillColor(double fillOpacity, double[] fillColor) {
        super.updateFillColor(fillOpacity, fillColor);
        fillPaint.setColor(getFillColor());
    }

    @Override
    public final void updateStrokeColor(int strokeColor) {
        super.updateStrokeColor(strokeColor);
        strokePaint.setColor(getStrokeColor());
    }

    @Override
    public final void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Width is multiplied by `scale` because the path is in scaled units; the canvas scaling
        // in `draw` brings it back. Width 2 at scale 100 becomes 200.
        strokePaint.setStrokeWidth(strokeWidth * scale);
    }

    @Override
    public final RectF getBounds(float zoom) {
        RectF targetBounds;
        // Otherwise uses the path's bounds, or a copy of `bounds` when the path is empty,
        // converted by `zoom / scale`. It then stretches from the top-left by `scaleX` and
        // `scaleY` and shifts by the offset times zoom.
        if (boundsSource != null) {
            targetBounds = super.getBounds(zoom);
        } else {
            if (path == null || path.isEmpty()) {
                targetBounds = new RectF(bounds);
            } else {
                targetBounds = new RectF();
                path.computeBounds(targetBounds, true);
            }
            GeometryUtils.scaleRectInPlace(targetBounds, zoom / scale);
        }
        if (targetBounds != null) {
            targetBounds.right = targetBounds.left + targetBounds.width() * scaleX;
            targetBounds.bottom = targetBounds.top + targetBounds.height() * scaleY;
            targetBounds.offset(offsetX * zoom / 1.0f, offsetY * zoom / 1.0f);
        }
        return targetBounds;
    }

    @Override
    public final void draw(Canvas canvas, float scale) {
        // Draws only a non-empty path that is either an X mark or has at least three corners.
        if (!path.isEmpty() && ((LibConfiguration.USE_ANNOTATION_CREATE_POLYGON_MARKX && vertexCount == 0) || vertexCount > 2)) {
            canvas.save();
            // Maps internal integer units to the requested scale. Offsets are in page units, hence
            // they are multiplied by `this.scale`.
            float factor = scale / this.scale;
            canvas.scale(factor, factor);
            RectF r;
            if (scaleX != 1 || scaleY != 1) {
                r = getBounds(this.scale);
                canvas.scale(scaleX, scaleY, r.left, r.top);
            }
            if (offsetX != 0 || offsetY != 0) {
                canvas.translate(offsetX * this.scale, offsetY * this.scale);
            }
            // Fill is drawn before stroke so the outline stays on top. save and restore keep the
            // caller's canvas transform intact.
            if (hasInnerColor) {
                canvas.drawPath(path, fillPaint);
            }
            canvas.drawPath(path, strokePaint);
            canvas.restore();

        }
    }

    @Override
    public final void setFillColor(int fillColor) {
        super.setFillColor(fillColor);
        if (fillPaint != null) {
            // Applies the given color unchanged, unlike `updateFillColor`, which goes through
            // `getFillColor`.
            fillPaint.setColor(fillColor);
        }
    }

}

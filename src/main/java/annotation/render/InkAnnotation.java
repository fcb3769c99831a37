/*
 * Keeps the freehand strokes of one page as Android Path objects and draws, bounds, hit-tests and
 * exports them. Paths use integer coordinates equal to (screen value / zoom) * scale. Loaded
 * strokes arrive as double arrays through setPoints, which calls createPaths. Live strokes go
 * through startStroke, addPoint* and finishStroke, which add x,y pairs to strokePoints and change
 * the last Path in paths; strokeIndex marks the newest active stroke, and entries past it are redo
 * history. The style from InkAnnotationUserData.parseStyle picks how a path is built and painted,
 * and lock guards every collection that input and drawing share.
 */
package annotation.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import androidx.core.view.m0;
import common.CloseablesKt;
import xml.XmlUtil;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.InkAnnotationUserData;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationBase;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.GeometryUtils;

public final class InkAnnotation extends AnnotationBase {
    /**
     * One Path per stroke in path units; index i lines up with key i of pathHidden.
     */
    public ArrayList paths;
    /**
     * Keyed by path index; every rebuild of paths resets it so that each index maps to false, and
     * getVisibleStrokePoints looks up every index.
     */
    public HashMap<Integer, Boolean> pathHidden;
    /**
     * Each entry is an ArrayList of Integer x,y pairs in path units for one stroke drawn in this
     * session; entries with index above strokeIndex are kept for redo.
     */
    public ArrayList strokePoints;
    /**
     * -1 means no active drawn stroke; start*Stroke increments it before adding the new entry.
     */
    public int strokeIndex;
    public Paint strokePaint;
    public Paint fillPaint;
    /**
     * Set from the configured tape width times scale, so it is already in path units when draw
     * applies it.
     */
    public float tapeStrokeWidth;
    public boolean hideShadow;
    /**
     * Page-unit point arrays as passed to setPoints; exportXml prefers these, and getStrokePoints
     * maps path indices onto them.
     */
    public List<double[]> inkList;
    /**
     * Multiplier from zoom-independent units to path units; e.g. a touch at x=250 at zoom 2 with
     * scale 100 is stored as (250 / 2) * 100 = 12500.
     */
    public float scale;
    /**
     * Monitor for paths, pathHidden, strokePoints and strokeIndex; Java monitors are reentrant, so
     * locked methods may call each other.
     */
    public Object lock = new Object();
    public boolean drawing;
    // Here the document is held as document and pdf is the page.
    public PDF document;
    public int pdf;

    public InkAnnotation(PDF pdf, int pageIndex, double[] rect, boolean predraw) {
        super(pdf, pageIndex, rect);
        this.document = pdf;
        this.pdf = pageIndex;

        // Scale must be set before setPoints and before the tape width below, because both read
        // it.
        this.scale = LibConfiguration.USE_TOP_LAYER_ANNOTATION ? 10 : 100;
        this.tapeStrokeWidth = LibConfiguration.ANNOTATION_CREATE_FREEHAND_TAPE_STROKE_WIDTH * this.scale;

        // The caller's predraw request only applies when the configuration flag allows it;
        // otherwise it is forced to false.
        this.predraw = LibConfiguration.ANNOTATION_RENDER_PREDRAW_FREEHAND ? predraw : false;

        // Starts with no strokes: empty paths, empty strokePoints, strokeIndex -1 and an empty
        // pathHidden.
        this.setPoints(null);

        // Stroke Paint
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // Fill Paint
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND);
        // -1 is the color int 0xFFFFFFFF, opaque white, painted under tape outlines unless
        // hideShadow is set.
        this.fillPaint.setColor(-1);
    }

    @Override
    public void draw(Canvas canvas, float zoom) {
        canvas.save();
        // Paths are in path units, so one canvas factor of zoom / scale maps them to pixels; e.g.
        // zoom 2 with scale 100 gives 0.02, and 12500 becomes 250 px.
        float tz = zoom / this.scale;
        canvas.scale(tz, tz);

        // Resizing scales about the left/top of getBounds(this.scale); at that zoom the rect
        // factor zoom / scale is 1, so the pivot is in path units.
        if ( this.scaleX != 1.0f || this.scaleY != 1.0f ) {
            RectF bounds = this.getBounds( this.scale );
            canvas.scale( this.scaleX, this.scaleY, bounds.left, bounds.top );
        }
        if ( this.offsetX != 0.0f || this.offsetY != 0.0f ) {
            // Offsets are stored zoom-independent, so they are multiplied by scale to match path
            // units.
            canvas.translate( this.offsetX * this.scale, this.offsetY * this.scale );
        }

        // Holding the lock keeps stroke input from changing paths while they are painted.
        synchronized (this.lock) {
            int count = this.paths.size();

            for (int i = 0; i < count; i++) {
                try {
                    Path actualPath = null;
                    Paint actualPaint = null;

                    // The style is read again for each path; any style other than basic, line or
                    // tape skips the path without drawing it.
                    switch (InkAnnotationUserData.parseStyle(this)) {
                        case basic:
                        case line:
                            actualPath = (Path) this.paths.get(i);
                            actualPaint = this.strokePaint;

                            break;
                        case tape:
                            actualPath = (Path) this.paths.get(i);
                            // The fill goes first so that the outline drawn next sits on top of
                            // it.
                            if(this.hideShadow != true) {
                                canvas.drawPath(actualPath, this.fillPaint);
                            }

                            // A copy gets the tape width, so strokePaint keeps the width set by
                            // setStrokeWidth.
                            Paint paint = new Paint(this.strokePaint);
                            paint.setStrokeWidth(this.tapeStrokeWidth);
                            actualPaint = paint;

                            break;
                        default:
                            continue;
                    }
                    canvas.drawPath(actualPath, actualPaint);
                }
                catch(Exception e) {
                    // A failure on one path is passed to m0.o with its message, and the loop goes
                    // on to the next path.
                    m0.o(e.getMessage(), e);
                }
            }
        }
        // Removes the zoom, resize and offset transforms so that later drawing on this canvas is
        // unaffected.
        canvas.restore();
    }

    /**
     * Returns the points of one path in pixels at zoom; the list is empty whenever inkList is
     * null, even if drawn paths exist.
     */
    public ArrayList getStrokePoints(float zoom, int pathIndex) {
        ArrayList points = new ArrayList();
        if(this.inkList != null) {
            // Paths skip empty entries, so path n belongs to the n-th non-empty entry; strokes
            // drawn after loading have no entry.
            double[] pathPoint = null;
            // seen starts at -1, so the first non-empty entry matches pathIndex 0, and the loop
            // stops once an entry is found.
            for (int k = 0, seen = -1; k < this.inkList.size() && pathPoint == null; k++) {
                if (!CloseablesKt.isArrayEmpty(this.inkList.get(k)) && ++seen == pathIndex) {
                    pathPoint = this.inkList.get(k);
                }
            }
            // A single-pair entry yields exactly one point; e.g. device point 12500 with scale 100
            // at zoom 2 gives 250.
            if(pathPoint != null && pathPoint.length == 2) {
                int[] point = this.document.devPts(this.pdf, this.scale, pathPoint);
                points.add(new PointF((point[0] / this.scale) * zoom, (point[1] / this.scale) * zoom));
            } else {
                // Other paths, including strokes with no inkList entry, are sampled from the Path
                // itself in 10 segments and converted the same way.
                Path path = (Path) this.paths.get(pathIndex);

                ArrayList pathPoints = new ArrayList();
                int pathSegments = 10;
                GeometryUtils.samplePathInto(path, pathSegments, pathPoints, null);

                for(int i = 0, n = pathPoints.size(); i < n; i++) {
                    points.add(new PointF((((PointF) pathPoints.get(i)).x / this.scale) * zoom, (((PointF) pathPoints.get(i)).y / this.scale) * zoom));
                }
            }
        }

        return points;
    }

    @Override
    public List<List<PointF>> getVisibleStrokePoints(float zoom) {
        ArrayList result = new ArrayList();
        for (int i = 0; i < this.paths.size(); i++) {
            if (!this.pathHidden.get(i).booleanValue()) {
                result.add(getStrokePoints(zoom, i));
            }
        }
        return result;
    }

    @Override
    public RectF getBounds(float zoom) {
        RectF result = null;

        // With a stored rect the base class computes the bounds; otherwise the bounds are the
        // union of all path bounds, and null if there are no paths.
        if (this.rect != null) {
            result = super.getBounds(zoom);
        } else {
            RectF rectF = null;

            synchronized (lock) {
                for (Iterator iterator = this.paths.iterator(); iterator.hasNext(); ) {
                    Path path = (Path) iterator.next();

                    if (rectF == null) {
                        rectF = new RectF();
                        path.computeBounds(rectF, true);
                        // computeBounds gives path units; the factor zoom / scale turns them into
                        // pixels at this zoom.
                        GeometryUtils.scaleRectInPlace(rectF, zoom / this.scale);
                    } else {
                        RectF pathRectF = new RectF();
                        path.computeBounds(pathRectF, true);
                        GeometryUtils.scaleRectInPlace(pathRectF, zoom / this.scale);
                        rectF.union(pathRectF);
                    }
                }
            }

            result = rectF;
        }

        if (result != null) {
            // Apply scale from the top-left corner, then the offset
            result.right = result.left + result.width() * this.scaleX;
            result.bottom = result.top + result.height() * this.scaleY;
            // Offsets are zoom-independent, so they scale with zoom like everything else in the
            // result.
            result.offset(this.offsetX * zoom, this.offsetY * zoom);
        }

        return result;
    }

    @Override
    public boolean hitTest(float zoom, float x, float y) {
        synchronized (this.lock) {
            // The rect is reused for each path because computeBounds overwrites all four sides.
            RectF currentPathBounds = new RectF();

            for (Iterator iterator = this.paths.iterator(); iterator.hasNext(); ) {
                ((Path) iterator.next()).computeBounds(currentPathBounds, true);
                GeometryUtils.scaleRectInPlace(currentPathBounds, zoom / this.scale);

                if (currentPathBounds.contains(x, y)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        // Stores the opacity and applies it to the current color through
        // GeometryUtils.applyOpacity.
        this.strokePaint.setColor(GeometryUtils.applyOpacity(getColor(), opacity));
    }

    @Override
    public void setColorComponents(double value, double[] components) {
        super.setColorComponents(value, components);
        // Keeps the stroke paint in step with the color the base class now reports.
        this.strokePaint.setColor(getColor());
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        this.strokePaint.setColor(getColor());
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        // Widths are stored in path units; e.g. width 2 with scale 100 becomes 200, and draw's
        // factor zoom / 100 paints it 2 * zoom px wide.
        this.strokePaint.setStrokeWidth(this.scale * strokeWidth);
        this.fillPaint.setStrokeWidth(strokeWidth * this.scale);
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    @Override
    public String getSubtype() {
        return "Ink";
    }

    @Override
    public String getTypeName() {
        return "Freehand";
    }

    public void setDrawing(boolean value) {
        this.drawing = value;
    }

    @Override
    public boolean isDirectRendering() {
        // The base class flag wins when it is true; the debug check only adds cases.
        boolean normal = this.directRendering;

        if(normal == false) {
            // While debugging, keep rendering directly as long as the annotation is being drawn
            if(LibConfiguration.DEBUGDRAW && this.drawing == true) {
                normal = true;
            }
        }
        return normal;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    public void startStroke(float x, float y, float zoom) {
        // Begins a stroke in the style's own way; callers follow this with addPoint calls and then
        // finishStroke.
        synchronized (this.lock) {
            switch (InkAnnotationUserData.parseStyle(this)) {
                case basic:
                    startBasicStroke(x, y, zoom);
                    break;
                case tape:
                    startTapeStroke(x, y, zoom);
                    break;
                case line:
                    startLineStroke(x, y, zoom);
                    break;
            }
        }
    }

    public void addPoint(float x, float y, float zoom) {
        synchronized (this.lock) {
            // Extends the current stroke; basic and tape add a pair, while line replaces its end
            // point.
            switch (InkAnnotationUserData.parseStyle(this)) {
                case basic:
                    addBasicPoint(x, y, zoom);
                    break;
                case tape:
                    addTapePoint(x, y, zoom);
                    break;
                case line:
                    updateLinePoint(x, y, zoom);
                    break;
            }
        }
    }

    public void finishStroke(float zoom) {
        synchronized (this.lock) {
            // basic reduces and resmooths the points, tape rebuilds the outline from the points
            // that remain, and line redraws its single segment.
            switch (InkAnnotationUserData.parseStyle(this)) {
                case basic:
                    optimizeCurrentStroke();
                    break;
                case tape:
                    // Tape outlines are rebuilt once more here from the full point list, which
                    // buildTapePath may shorten.
                    ArrayList strokePoint = (ArrayList) this.strokePoints.get(strokeIndex);
                    if(strokePoint == null) {
                        return;
                    }
                    buildTapePath((Path) this.paths.get(this.paths.size() - 1), strokePoint);
                    break;
                case line:
                    redrawLine();
                    break;
            }
        }
    }

    public void removeLastStroke() {
        synchronized (this.lock) {
            // Deletes the points outright rather than moving strokeIndex, so the stroke cannot be
            // redone.
            this.strokePoints.remove(this.strokeIndex);
            this.strokeIndex--;
            // Remove stroke
            this.paths.remove(this.paths.size() - 1);
            // Remove hidden
            this.pathHidden.remove(this.pathHidden.size() - 1);
        }
    }

    // Undo/Redo-related
    public void rebuildPaths() {
        // Rebuilds paths from strokePoints 0 through strokeIndex, so undo or redo means moving
        // strokeIndex and then calling this; paths built from inkList are not in the new list.
        synchronized (this.lock) {
            int pathCount = strokeIndex + 1;
            ArrayList newPaths = new ArrayList();

            for(int i =0; i < pathCount; i++) {
                ArrayList point = (ArrayList) this.strokePoints.get(i);
                Path path = new Path();

                // Each stroke needs at least one x,y pair, because the first pair is read without
                // a check.
                int xyCount = point.size() / 2;

                path.moveTo(((Integer) point.get(0)), ((Integer) point.get(1)));
                for (int j = 1; j < xyCount; ++j) {
                    int index = (j - 1) * 2;
                    // Each earlier point is a control point and the curve ends halfway to the next
                    // one; e.g. (0,0),(10,0),(10,10) gives quadTo to (5,0), quadTo to (10,5), then
                    // lineTo (10,10).
                    path.quadTo(
                            ((Integer) point.get(index)), ((Integer) point.get(index + 1)),
                            ( (((Integer) point.get(index)) + (int) (((Integer) point.get(index + 2)))) / 2.0f),
                            ( ((((Integer) point.get(index + 1)) + (int) (((Integer) point.get(index + 3)))) / 2.0f))
                    );
                }
                xyCount = xyCount - 1;
                // The final lineTo reaches the last recorded point, which the midpoint curves stop
                // short of.
                path.lineTo(((Integer) point.get(xyCount * 2)), ((Integer) point.get((xyCount * 2) + 1)));

                newPaths.add(path);
            }

            // Re-generate
            this.paths = newPaths;

            // Reset hidden
            if(this.pathHidden == null) {
                this.pathHidden = new HashMap<Integer, Boolean>();
            }
            this.pathHidden.clear();
            for(int i = 0; i < this.paths.size(); i++) {
                this.pathHidden.put(i, false);
            }
        }
    }

    public boolean canUndo() {
        synchronized (this.lock) {
            // At least one active stroke remains.
            return strokeIndex >= 0;
        }
    }

    public boolean canRedo() {
        synchronized (this.lock) {
            // Some entries lie past strokeIndex.
            return strokeIndex < strokePoints.size() - 1;
        }
    }

    public ArrayList discardRedoPoints() {
        synchronized (this.lock) {
            // Walks down from the end and stops above strokeIndex; the live list itself is
            // returned, not a copy.
            for (int i = strokePoints.size(); --i > strokeIndex; ) {
                strokePoints.remove(i);
            }
            return strokePoints;
        }
    }

    // #Basic

    public void startBasicStroke(float x, float y, float zoom) {
        // Converts the touch to path units; the int cast drops fractions, which scale keeps small.
        int pointX = (int) ((x / zoom) * this.scale);
        int pointY = (int) ((y / zoom) * this.scale);

        strokeIndex++;

        ArrayList point = new ArrayList();

        point.add(pointX);
        point.add(pointY);

        // Drops redo entries at or past the new index so that the new stroke lands at strokeIndex;
        // e.g. 3 entries with strokeIndex 0 become index 1, entries 2 and 1 are removed, and the
        // new one is added at 1.
        for(int i = this.strokePoints.size() - 1; i >= strokeIndex; i--) {
            this.strokePoints.remove(i);
        }
        this.strokePoints.add(point);

        Path path = new Path();
        path.moveTo(pointX, pointY);

        this.paths.add(path);

        // Add to hidden
        this.pathHidden.put(this.paths.size() - 1, false);
    }

    // #Tape

    public void startTapeStroke(float x, float y, float zoom) {
        // Starts the same way as a basic stroke; tape differs only in how later points rebuild the
        // path.
        int pointX = (int) ((x / zoom) * this.scale);
        int pointY = (int) ((y / zoom) * this.scale);

        strokeIndex++;

        ArrayList point = new ArrayList();

        point.add(pointX);
        point.add(pointY);

        for(int i = this.strokePoints.size() - 1; i >= strokeIndex; i--) {
            this.strokePoints.remove(i);
        }
        this.strokePoints.add(point);

        Path path = new Path();
        path.moveTo(pointX, pointY);

        this.paths.add(path);

        // Add to hidden
        this.pathHidden.put(this.paths.size() - 1, false);
    }

    // #Line
    public void startLineStroke(float x, float y, float zoom) {
        // Same start as the other styles; the later line updates keep this pair as the fixed
        // start.
        synchronized (this.lock) {
            int pointX = (int) ((x / zoom) * this.scale);
            int pointY = (int) ((y / zoom) * this.scale);

            strokeIndex++;

            ArrayList point = new ArrayList();

            point.add(pointX);
            point.add(pointY);

            for(int i = this.strokePoints.size() - 1; i >= strokeIndex; i--) {
                this.strokePoints.remove(i);
            }
            this.strokePoints.add(point);

            Path path = new Path();
            path.moveTo(pointX, pointY);

            this.paths.add(path);

            // Add to hidden
            this.pathHidden.put(this.paths.size() - 1, false);
        }
    }

    public void addBasicPoint(float x, float y, float zoom) {
        int pointX = (int) ((x / zoom) * this.scale);
        int pointY = (int) ((y / zoom) * this.scale);

        ArrayList point = (ArrayList) strokePoints.get(strokeIndex);
        if(point == null) {
            return;
        }

        // The previous point becomes the control and the curve ends at the midpoint, so the path
        // trails the finger until finishStroke.
        float lastX = (int) point.get(point.size() - 2);
        float lastY = (int) point.get(point.size() - 1);

        // Basic line
        point.add(pointX);
        point.add(pointY);

        Path path = (Path) this.paths.get(this.paths.size() - 1);
        path.quadTo(lastX, lastY, ((lastX + pointX) / 2), ((lastY + pointY) / 2));
    }

    public void updateLinePoint(float x, float y, float zoom) {
        synchronized (this.lock) {
            int pointX = (int) ((x / zoom) * this.scale);
            int pointY = (int) ((y / zoom) * this.scale);

            // A line stroke holds only its start pair at indices 0-1 and its latest end pair at
            // indices 2-3.
            ArrayList point = (ArrayList) strokePoints.get(strokeIndex);
            if(point == null) {
                return;
            }

            float lastX = (int) point.get(0);
            float lastY = (int) point.get(1);

            // X,Y, LastX, LastY -> Create/update 3rd and 4th elements
            if(point.size() == 2) {
                // Creating 3rd and 4th element
                point.add(pointX);
                point.add(pointY);
            } else {
                point.set(2, pointX);
                point.set(3, pointY);
            }

            Path path = (Path) this.paths.get(this.paths.size() - 1);
            // The path is cleared on each move so that it shows one straight segment from the
            // start to the current point.
            path.reset();
            path.moveTo(lastX, lastY);
            path.lineTo(pointX, pointY);
        }
    }

    public void redrawLine() {
        synchronized (this.lock) {
            ArrayList point = (ArrayList) strokePoints.get(strokeIndex);
            if(point == null) {
                return;
            }

            int lastX = (int) point.get(0);
            int lastY = (int) point.get(1);
            // With no move recorded the segment has zero length at the start point.
            int pointX = point.size() >= 4 ? (int) point.get(2) : lastX;
            int pointY = point.size() >= 4 ? (int) point.get(3) : lastY;

            Path path = (Path) this.paths.get(this.paths.size() - 1);
            path.reset();
            path.moveTo(lastX, lastY);
            path.lineTo(pointX, pointY);
        }
    }

    public void addTapePoint(float x, float y, float zoom) {
        int pointX = (int) ((x / zoom) * this.scale);
        int pointY = (int) ((y / zoom) * this.scale);

        ArrayList point = (ArrayList) strokePoints.get(strokeIndex);
        if(point == null) {
            return;
        }

        int lastX = (int) point.get(point.size() - 2);
        int lastY = (int) point.get(point.size() - 1);

        // The whole outline is rebuilt from all points on every move, not extended.
        point.add(pointX);
        point.add(pointY);

        Path path = (Path) this.paths.get(this.paths.size() - 1);
        buildTapePath(path, point);
    }

    public void buildTapePath(Path path, List<Integer> inPoints) {
        // Clears the path, then builds a closed outline around the centre line; fewer than two
        // pairs leave it empty.
        path.reset();
        if (inPoints.size() < 4) {
            return;
        }

        // Half the stroke width in path units, so each side sits this far from the centre line.
        float thickness = (this.strokeWidth * this.scale) / 2;

        float baseAngle = Float.NaN;
        float lastX = 0;
        float lastY = 0;
        float startX = 0;
        float startY = 0;

        ArrayList outALinePoint = new ArrayList<>();
        ArrayList outBLinePoint = new ArrayList<>();

        for (int i = 0, n = (inPoints.size() / 2); i < n; ++i) {
            float pointX = (int) inPoints.get((i * 2));
            float pointY = (int) inPoints.get((i * 2) + 1);

            // Zero last coordinates serve as the first-point test; the first pair starts the path
            // and becomes the reference start.
            if (lastX == 0 && lastY == 0) {
                path.moveTo(pointX, pointY);
                lastX = pointX;
                lastY = pointY;
                startX = pointX;
                startY = pointY;
                continue;
            }

            // Distance is measured from the stroke's start point, not from the previous point.
            double distance = GeometryUtils.distance(startX, startY, pointX, pointY);
            // If close to the start point, remove rest of points
            if(distance < (LibConfiguration.ANNOTATION_CREATE_FREEHAND_TAPE_IGNORE_START_DISTANCE * this.scale)) {
                // Removes this pair from the caller's list (the stroke's own entry when called
                // from input) and ends the outline at the previous point.
                inPoints.remove((i * 2) + 1);
                inPoints.remove((i * 2));
                break;
            }

            // If angle change too hard, stop pen stroke draw
            float baseAngle2 = (float) Math.atan2(pointY - lastY, pointX - lastX);

            if(Float.isNaN(baseAngle)) {
                // The first segment's heading becomes the reference for all later segments.
                baseAngle = baseAngle2;
            }

            double angleDiff = Math.abs(baseAngle % (Math.PI * 2) - baseAngle2 % (Math.PI * 2));
            // Normalize
            if (angleDiff > Math.PI) {
                // E.g. reference -3.0 rad and heading 3.0 rad differ by 6.0, which folds to 2π -
                // 6.0 ≈ 0.28 and is kept; 0.1 against 3.0 differs by 2.9 and stops the outline.
                angleDiff = (float) ((Math.PI * 2) - angleDiff);
            }

            if(Math.abs(angleDiff) >= (Math.PI / 2)) {
                inPoints.remove((i * 2) + 1);
                inPoints.remove((i * 2));
                break;
            }

            PointF point = new PointF(pointX, pointY);
            // Offset points lie perpendicular to the current segment on either side of the point.
            PointF outALine = GeometryUtils.pointOnCircle(point, thickness, (float) Math.toDegrees(baseAngle2) - 90);
            PointF outBLine = GeometryUtils.pointOnCircle(point, thickness, (float) Math.toDegrees(baseAngle2) + 90);

            lastX = pointX;
            lastY = pointY;

            outALinePoint.add(outALine);
            // Side B is prepended, so after side A runs forward side B runs back toward the start.
            outBLinePoint.add(0, outBLine);
        }

        float lineX = 0;
        float lineY = 0;

        lineX = (int) inPoints.get(0);
        lineY = (int) inPoints.get(1);

        // The outline goes from the start, along side A, back along side B, and close() joins it
        // to the start.
        if(outALinePoint.isEmpty() == false) {
            for (Iterator iterator = outALinePoint.iterator(); iterator.hasNext(); ) {
                PointF p = (PointF) iterator.next();
                path.lineTo(p.x, p.y);
            }
        }
        if(outBLinePoint.isEmpty() == false) {
            for (Iterator iterator = outBLinePoint.iterator(); iterator.hasNext(); ) {
                PointF p = (PointF) iterator.next();
                path.lineTo(p.x, p.y);
            }
        }

        path.close();
    }

    public void optimizeCurrentStroke() {
        boolean applied = false;

        // Nothing happens unless an entry exists at strokeIndex.
        ArrayList point = (ArrayList) strokePoints.get(strokeIndex);
        if(point == null) {
            return;
        }

        ArrayList pointList = (ArrayList) strokePoints.get(strokeIndex);
        if(pointList != null) {
            int[] pts = new int[pointList.size()];
            for (int i = 0; i < pointList.size(); i++) {
                pts[i] = (int) pointList.get(i);
            }
            // Integer path points become page points through pgPts, the form optimizePoints takes
            // with the configured distance and angle.
            double[] _pts = this.document.pgPts(this.pdf, this.scale, pts);

            double[] result = this.document.getAnnotationService()
                    .optimizePoints(_pts,
                            LibConfiguration.ANNOTATION_CREATE_FREEHAND_OPTIMIZE_DISTANCE,
                            LibConfiguration.ANNOTATION_CREATE_FREEHAND_OPTIMIZE_ANGLE
                    );

            // An unchanged length counts as nothing removed, and an empty result is ignored; in
            // both cases the raw points stay.
            if(result.length > 0 && _pts.length != result.length) {
                // Reduced points go back to path units and replace the stroke's pairs, so later
                // undo and redo use them.
                int[] newPointList = this.document.devPts(this.pdf, this.scale, result);

                pointList.clear();
                for (int i = 0; i < newPointList.length; i++) {
                    pointList.add(newPointList[i]);
                }

                Path path = (Path) this.paths.get(this.paths.size() - 1);
                path.reset();
                int xyCount = pointList.size() / 2;
                path.moveTo(((Integer) pointList.get(0)), ((Integer) pointList.get(1)));
                for (int j = 1; j < xyCount; ++j) {
                    int index = (j - 1) * 2;
                    path.quadTo(
                            ((Integer) pointList.get(index)), ((Integer) pointList.get(index + 1)),
                            ((((Integer) pointList.get(index)) + (int) (((Integer) pointList.get(index + 2)))) / 2.0f),
                            ((((Integer) pointList.get(index + 1)) + (int) (((Integer) pointList.get(index + 3)))) / 2.0f)
                    );
                }
                xyCount = xyCount - 1;
                // Ends exactly on the last reduced point, the same way rebuildPaths does.
                path.lineTo(((Integer) pointList.get(xyCount * 2)), ((Integer) pointList.get((xyCount * 2) + 1)));
                applied = true;
            }
        }

        if(applied == true) {
            return;
        }

        // Without reduction, a final lineTo closes the half-segment gap left by addBasicPoint's
        // midpoint curves.
        float lastX = (int) point.get(point.size() - 2);
        float lastY = (int) point.get(point.size() - 1);

        Path path = (Path) this.paths.get(this.paths.size() - 1);
        path.lineTo(lastX, lastY);
    }

    // Serialization-related

    @Override
    public void exportXml(AnnotationManager am, Element annotE) {
        // Writes the base fields first, then replaces any existing inklist child with a new one.
        super.exportXml(am, annotE);

        Document doc = annotE.getOwnerDocument();

        Element inklistE = XmlUtil.getChildElement(annotE, "inklist");
        if(inklistE != null) {
            annotE.removeChild(inklistE);
        }
        inklistE = doc.createElement("inklist");
        annotE.appendChild(inklistE);

        List pointsList = this.inkList;

        // Without loaded ink points, build them from the drawn strokes
        if((CloseablesKt.isEmpty(pointsList) && CloseablesKt.isNotEmpty(this.strokePoints)) == true) {
            ArrayList<double[]> _pointsList = new ArrayList<double[]>();
            pointsList = _pointsList;
            for(int i = 0; i < this.strokePoints.size(); i++) {
                ArrayList strokePoint = (ArrayList) this.strokePoints.get(i);
                // Build array
                int[] pts = new int[strokePoint.size()];
                for (int j = 0; j < strokePoint.size(); j++) {
                    pts[j] = (int) strokePoint.get(j);
                }
                double[] point = this.document.pgPts(this.pdf, this.scale, pts);
                _pointsList.add(point);
            }

            // Optimization
            this.document.getAnnotationService().optimizePointLists(_pointsList,
                    LibConfiguration.ANNOTATION_IMPORT_EXPORT_FREEHAND_OPTIMIZE_DISTANCE,
                    LibConfiguration.ANNOTATION_IMPORT_EXPORT_FREEHAND_OPTIMIZE_ANGLE
            );
        }

        if (CloseablesKt.isNotEmpty(pointsList)) {
            for (Iterator iterator = pointsList.iterator(); iterator.hasNext(); ) {
                double[] point = (double[]) iterator.next();

                Element gestureE = doc.createElement("gesture");

                StringBuffer buf = new StringBuffer();
                for (int n = (point.length / 2), i = 0; i < n; ++i) {
                    // Pairs are written as "x,y;" and the trailing ";" is removed below; e.g.
                    // [1.0, 2.0, 3.0, 4.0] gives "1.0,2.0;3.0,4.0", and an odd last value is
                    // dropped.
                    buf.append(point[(i * 2)] + "," + point[(i * 2) + 1] + ";");
                }
                gestureE.setTextContent(buf.toString().replaceAll(";$", ""));
                inklistE.appendChild(gestureE);
            }
        }

    }

    @Override
    public boolean isEditable() {
        return false;
    }

    public void setPoints(List<double[]> list) {
        // Resets drawing history, with no strokePoints and strokeIndex -1, then builds paths from
        // list; a null or empty list gives no paths.
        synchronized (this.lock) {
            // Points
            this.strokePoints = new ArrayList();
            this.strokeIndex = -1;
            this.inkList = list;
            this.paths = CloseablesKt.isNotEmpty(list) ? this.createPaths(list) : new ArrayList();

            // Hidden
            if(this.pathHidden == null) {
                this.pathHidden = new HashMap<Integer, Boolean>();
            }
            this.pathHidden.clear();
            for(int i = 0; i < this.paths.size(); i++) {
                this.pathHidden.put(i, false);
            }
        }
    }

    /**
     * Converts page-unit arrays to paths with devPts; empty arrays are skipped, so there may be
     * fewer paths than entries, which getStrokePoints allows for.
     */
    public ArrayList createPaths(List list) {
        ArrayList newPaths = new ArrayList();

        switch (InkAnnotationUserData.parseStyle(this)) {
            case basic:
            case line:
                // Create Path list (from List)
                newPaths = new ArrayList();
                for (int i = 0, n = list.size(); i < n; ++i) {
                    Path path = new Path();
                    double[] pathPoint = (double[]) list.get(i);

                    if (CloseablesKt.isArrayEmpty(pathPoint)) {
                            continue;
                    }

                    int[] point = this.document.devPts(this.pdf, this.scale, pathPoint);
                    int pointCount = (point.length / 2);

                    // Basic and line entries get the same midpoint quad curves as rebuildPaths,
                    // ending with a lineTo to the last point.
                    path.moveTo((int) (point[0] / 1.0f), (int) (point[1] / 1.0f));
                    for (int j = 1; j < pointCount; ++j) {
                        path.quadTo(
                                point[(j - 1) * 2], point[((j - 1) * 2) + 1],
                                (point[((j - 1) * 2)] + point[(j * 2)]) / 2.0f,
                                (point[((j - 1) * 2) + 1] + point[(j * 2) + 1]) / 2.0f
                        );
                    }
                    pointCount = pointCount - 1;
                    path.lineTo(point[pointCount * 2], point[(pointCount * 2) + 1]);
                    newPaths.add(path);
                }
                break;
            case tape:
                newPaths = new ArrayList();
                for (int i = 0, n = list.size(); i < n; ++i) {
                    Path path = new Path();
                    double[] pathPoint = (double[]) list.get(i);

                    if (CloseablesKt.isArrayEmpty(pathPoint)) {
                        continue;
                    }

                    int[] point = this.document.devPts(this.pdf, this.scale, pathPoint);
                    int pointCount = (point.length / 2);

                    // Write down xy to pointsList
                    ArrayList pointsList = new ArrayList();
                    for (int j = 0; j < pointCount; ++j) {
                        float pointX = point[(j * 2)];
                        float pointY = point[(j * 2) + 1];

                        // A local list is used, so trimming in buildTapePath leaves inkList
                        // unchanged.
                        pointsList.add((int) pointX);
                        pointsList.add((int) pointY);
                    }

                    this.buildTapePath(path, pointsList);

                    newPaths.add(path);
                }
                break;
        }

        return newPaths;
    }

    public int getPathCount() {
        // Returns 0 when paths is null or empty.
        return CloseablesKt.isEmpty(this.paths) ? 0 : this.paths.size();
    }

    public boolean isDrawing() {
        return this.drawing;
    }

}

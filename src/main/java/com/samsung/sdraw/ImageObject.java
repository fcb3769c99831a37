/*
 * Places a bitmap on the canvas through four corner points, and turns, measures, serializes and
 * draws it from them. The corners start as top-left, top-right, bottom-left and bottom-right
 * (indices 0 to 3), and rotate turns all four about their centroid. updateBounds gives the
 * axis-aligned box around the turned corners. getBounds gives the unturned rectangle with the same
 * centre and edge lengths, which toXml and snapshot store together with angle. draw hands the
 * corners to drawBitmapMesh, which stretches the bitmap onto them; rotate and draw do nothing
 * until a bitmap is set.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

/**
 * Canvas object representing a transformable image.
 */
public final class ImageObject extends CanvasObject {
    public Bitmap bitmap;
    public Paint paint;
    /**
     * Degrees not yet applied to the corners; rotate folds it in and resets it to 0, and draw
     * applies whatever is left once.
     */
    public int pendingRotation;
    public PointF[] corners;
    /**
     * Total turn in degrees, which rotate keeps strictly between -360 and 360.
     */
    public int angle;
    public String extraData;

    /**
     * Corner coordinates from the last draw, as x,y pairs in corner order.
     */
    public float[] meshPoints;

    public final void initialize(float x, float y, int width, int height, int layerId) {
        PointF origin = new PointF(x, y);
        Point size = new Point(width, height);

        RectF rect = new RectF(origin.x, origin.y, origin.x + size.x, origin.y + size.y);
        this.corners = new PointF[]{
                new PointF(rect.left, rect.top),
                new PointF(rect.right, rect.top),
                new PointF(rect.left, rect.bottom),
                new PointF(rect.right, rect.bottom)};
        // Returns early while no bitmap is set, so a fresh object gets bounds only when setBitmap
        // later calls rotate(0).
        this.rotate(0);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setFilterBitmap(true);

        this.layerId = layerId;
    }

    /**
     * Sets the corner coordinate of this image.
     * <p/>
     * <pre>
     *  0 ┓ 1
     *  ┃   ┃
     *  2 ┛ 3
     * </pre>
     *
     * @param idx   Corner number. Allowable value [0,3]
     * @param point Coordinate to change (Point(0,0) is left-top)
     */
    public final void setCorner(int idx, PointF point) {
        // Copies the point, so later changes by the caller don't move the corner. Bounds are not
        // recomputed here, and an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        this.corners[idx] = new PointF(point);
    }

    public final void setBitmap(Bitmap bmp) {
        if (bmp == null) {
            return;
        }

        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
        // Other configs are redrawn into a new ARGB_8888 bitmap and the source is recycled, so the
        // caller must not use bmp afterwards. An ARGB_8888 bitmap is kept as given.
        if (bmp.getConfig() != Bitmap.Config.ARGB_8888) {
            Canvas canvas = new Canvas();
            this.bitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(this.bitmap);
            canvas.drawBitmap(bmp, 0, 0, new Paint());
            bmp.recycle();
        } else {
            this.bitmap = bmp;
        }

        this.rotate(0);
    }

    public final void rotate(int deg) {
        if (this.bitmap == null) {
            return;
        }

        // Java's remainder keeps the sign: 300 + 90 gives 30, and 0 - 90 gives -90.
        this.angle = (this.angle + deg) % 360;
        // The corners are turned here, together with any turn still pending, so the bounds below
        // include it and draw has nothing left to turn.
        turnCorners(this.pendingRotation + deg);
        this.pendingRotation = 0;
        updateBounds();
    }

    /**
     * Turns the corners by deg degrees about their centroid, clockwise on the y-down canvas for
     * positive deg. For corners (0,0), (2,0), (0,2), (2,2) and deg 90, the centroid is (1,1) and
     * corner 0 moves to (2,0).
     */
    private void turnCorners(int deg) {
        PointF[] p = this.corners;
        float cx = (p[0].x + p[1].x + p[2].x + p[3].x) / 4.0f;
        float cy = (p[0].y + p[1].y + p[2].y + p[3].y) / 4.0f;
        Matrix m = new Matrix();
        m.setRotate(deg, cx, cy);
        float[] c = {p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y};
        m.mapPoints(c);
        this.corners = new PointF[]{
                new PointF(c[0], c[1]), new PointF(c[2], c[3]),
                new PointF(c[4], c[5]), new PointF(c[6], c[7])};
    }

    public final PointF getCorner(int idx) {
        return new PointF(this.corners[idx]);
    }

    public final DrawerListener snapshot() {
        RectF bounds = this.getBounds();
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            Canvas sourceCanvas = new Canvas();

            // Copies the pixels into a new bitmap, so the snapshot stays usable after this
            // object's bitmap is recycled or replaced; with no bitmap the snapshot gets null.
            Bitmap temp = Bitmap.createBitmap(this.bitmap.getWidth(), this.bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            sourceCanvas.setBitmap(temp);
            sourceCanvas.drawBitmap(bitmap, 0, 0, new Paint());
            bitmap = temp;
        }

        DrawerListener restoredObj = new DrawerListener(bitmap, bounds, this.angle);
        restoredObj.id = this.id;
        return restoredObj;
    }

    @Override
    public final RectF updateBounds() {
        // Starts from corner 0 and widens to each corner, giving the axis-aligned hull: a 100x50
        // image turned 90 degrees gives a box 50 wide and 100 tall.
        this.m_bounds = new RectF();

        m_bounds.left = this.corners[0].x;
        m_bounds.right = this.corners[0].x;
        m_bounds.top = this.corners[0].y;
        m_bounds.bottom = this.corners[0].y;

        for (int i = 0; i < 4; i++) {
            PointF pt = this.corners[i];
            if (pt.x < m_bounds.left) {
                m_bounds.left = pt.x;
            }

            if (pt.x > m_bounds.right) {
                m_bounds.right = pt.x;
            }

            if (pt.y > m_bounds.bottom) {
                m_bounds.bottom = pt.y;
            }

            if (pt.y < m_bounds.top) {
                m_bounds.top = pt.y;
            }
        }

        return m_bounds;
    }

    public final RectF getBounds() {
        RectF rect = new RectF();
        PointF center = new PointF();
        center.x = (getCorner(0).x + getCorner(1).x + getCorner(2).x + getCorner(3).x) / 4.0f;
        center.y = (getCorner(0).y + getCorner(1).y + getCorner(2).y + getCorner(3).y) / 4.0f;

        // Half the 0-1 edge on each side of the centre gives the unturned width, and the 0-2 edge
        // gives the height, so the same turned image still measures 100 by 50 here.
        rect.left = center.x - (PointF.distance(getCorner(0), getCorner(1)) / 2.0f);
        rect.right = center.x + (PointF.distance(getCorner(0), getCorner(1)) / 2.0f);
        rect.top = center.y - (PointF.distance(getCorner(0), getCorner(2)) / 2.0f);
        rect.bottom = center.y + (PointF.distance(getCorner(0), getCorner(2)) / 2.0f);
        
        return rect;
    }

    @Override
    public final void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        // After this, draw returns early and rotate leaves the corners untouched.
        bitmap = null;
    }

    @Override
    public final StringBuilder toXml() {
        StringBuilder builder = new StringBuilder();
        RectF bounds = this.getBounds();

        // point is the left-top of the unturned rectangle and size its truncated width and height.
        // & is replaced first so the entities added after it are not escaped again, and a null
        // extraData is printed by %s as null.
        builder.append(String.format("<image point=\"%s,%s\" size=\"%d,%d\" angle=\"%d\" visible=\"%d\" extraData=\"%s\" id=\"%d\" layerID=\"%d\"/>",
                Float.toString(bounds.left), Float.toString(bounds.top), (int) bounds.width(), (int) bounds.height(), angle, visible ? 1 : 0,
                extraData != null ? extraData.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;") : extraData,
                id, layerId));
        return builder;
    }

    public final PointF[] getCorners() {
        return new PointF[]{
                new PointF(this.corners[0]), new PointF(this.corners[1]),
                new PointF(this.corners[2]), new PointF(this.corners[3])};
    }

    @Override
    public final void draw(Canvas canvas, RectF rect) {
        if (this.bitmap == null || this.bitmap.isRecycled()) {
            return;
        }

        PointF[] points = this.corners;

        Matrix matrix = new Matrix();
        PointF pivot = new PointF();

        pivot.x = (points[0].x + points[1].x + points[2].x + points[3].x) / 4.0f;
        pivot.y = (points[0].y + points[1].y + points[2].y + points[3].y) / 4.0f;

        // This is normally 0, since rotate already folds the pending turn into the corners.
        matrix.preRotate(pendingRotation, pivot.x, pivot.y);
        pendingRotation = 0;

        float[] coords = new float[8];
        coords[0] = points[0].x;
        coords[1] = points[0].y;
        coords[2] = points[1].x;
        coords[3] = points[1].y;
        coords[4] = points[2].x;
        coords[5] = points[2].y;
        coords[6] = points[3].x;
        coords[7] = points[3].y;
        matrix.mapPoints(coords);

        // With a 1x1 mesh, drawBitmapMesh takes four vertices in row-major order (bitmap top-left,
        // top-right, bottom-left, bottom-right), matching corners 0 to 3.
        this.meshPoints = coords;
        this.corners = new PointF[]{
                new PointF(coords[0], coords[1]), new PointF(coords[2], coords[3]),
                new PointF(coords[4], coords[5]), new PointF(coords[6], coords[7])};
        canvas.drawBitmapMesh(this.bitmap, 1, 1, this.meshPoints, 0, null, 0, this.paint);
    }
}

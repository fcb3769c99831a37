/*
 * Base for brushes. It holds the Paint, a Path and the stroke geometry, records the touch-down
 * point, and draws one line segment per call from the path's current point. onTouchDown must come
 * before drawSegment so the path starts at the touch.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

public abstract class BrushBase {

    public float drawWidth;
    public Path path;
    public float startX;
    public float startY;
    public float strokeWidth;
    public Canvas canvas;
    public Paint paint;

    public BrushBase() {
        // initPaint has to run first because subclass overrides of setStrokeWidth modify paint.
        // Both overrides run here, before the subclass's own constructor body.
        initPaint();
        path = new Path();
        setStrokeWidth(3F);
        paint.setColor(-16777216);
    }

    public float adjustPressure(float f, float f1) {
        // Scales by one plus the second argument, so f=10 and f1=0.5 give 15.
        float f2 = f1 * f * 1.0F + f;
        return f2;
    }

    public void drawSegment(float f, float f1, Canvas canvas1, Paint paint1) {
        paint1.setStrokeWidth(drawWidth);
        path.lineTo(f, f1);
        canvas1.drawPath(path, paint1);
        // Resetting the path and moving to the end point lets the next call continue from here
        // without redrawing earlier segments.
        path.reset();
        path.moveTo(f, f1);
    }

    public final void onTouchDown(MotionEvent motionevent, BrushCanvas brushcanvas) {
        canvas = brushcanvas.canvas;
        path.reset();
        path.moveTo(motionevent.getX(), motionevent.getY());
        startX = motionevent.getX();
        startY = motionevent.getY();
    }

    public void initPaint() {
        paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public abstract String getName();

    public abstract Path getOutlinePath();

    public void setStrokeWidth(float f) {
        strokeWidth = f;
    }
}

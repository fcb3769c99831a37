package com.samsung.sdraw;

/**
 * A point of the drawing engine: the platform point plus the time it was sampled. The marker is a
 * shared counter the renderers read while they walk a stroke.
 */
public class PointF extends android.graphics.PointF {
    public static int marker;
    public long time;
    /** Pressure and distance from the previous sample, for raw input samples. */
    public float pressure;
    public float distance;

    public PointF() {
        super();
    }

    public PointF(float x, float y) {
        super(x, y);
    }

    public PointF(float x, float y, float pressure, long time, float distance) {
        super(x, y);
        this.pressure = pressure;
        this.time = time;
        this.distance = distance;
    }

    public PointF(android.graphics.PointF point) {
        super(point.x, point.y);
        if (point instanceof PointF) {
            this.time = ((PointF) point).time;
        }
    }

    /** Straight-line distance between two points. */
    public static float distance(android.graphics.PointF a, android.graphics.PointF b) {
        return android.graphics.PointF.length(a.x - b.x, a.y - b.y);
    }
}

/*
 * Turns points[from, to) into one Path: a move to the first point, a quadratic curve through each
 * inner point ending at the midpoint to its successor, then a line to the last point.
 */
package com.samsung.sdraw;

import android.graphics.Path;

import java.util.List;

/** Builds a smooth path through stroke points: quadratic curves through the midpoints. */
public class PathBuilder {
    /** The path through points[from, to). */
    public Path build(List<StrokePoint> points, int from, int to) {
        Path path = new Path();
        // An empty or reversed range yields an empty path.
        if (to - from < 1) {
            return path;
        }
        StrokePoint first = points.get(from);
        path.moveTo(first.x, first.y);
        if (to - from == 1) {
            path.lineTo(first.x, first.y);
            return path;
        }
        for (int i = from + 1; i < to - 1; i++) {
            StrokePoint point = points.get(i);
            StrokePoint next = points.get(i + 1);
            path.quadTo(point.x, point.y, (point.x + next.x) / 2, (point.y + next.y) / 2);
        }
        StrokePoint last = points.get(to - 1);
        path.lineTo(last.x, last.y);
        return path;
    }
}

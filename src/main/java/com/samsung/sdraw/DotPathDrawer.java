/*
 * Each call moves the path to the point; only when the sprite has exactly one control point is a
 * square added, centred there with half-side radius.
 */
package com.samsung.sdraw;

import android.graphics.Path;

public final class DotPathDrawer implements PathDrawer {
    @Override
    public void appendPoint(StrokeSprite sprite, Path path, StrokePoint point) {
        path.moveTo(point.x, point.y);
        int lengthOfControlPoints = sprite.controlPoints.size();
        if (lengthOfControlPoints == 1) {
            float x = point.x;
            float y = point.y;
            float radius = point.radius;
            path.addRect(x - radius,
                    y - radius,
                    x + radius,
                    y + radius, Path.Direction.CW);
        }
    }
}

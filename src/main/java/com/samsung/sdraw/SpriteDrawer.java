/*
 * Draws one StrokeSprite, which setSprite can replace, and reads its points, paint, width rule and
 * bounds afresh on every call. The drawing uses the sprite's own BrushBase, so draw changes its
 * style or stroke width only for a moment and puts the old values back before returning.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws a stroke with its paint: a dot for a single point, otherwise the path the stroke's path
 * builder makes, piece by piece so that each piece takes the width of its point.
 */
public class SpriteDrawer implements StrokeRenderer {
    public StrokeSprite sprite;

    public SpriteDrawer(StrokeSprite sprite) {
        this.sprite = sprite;
    }

    @Override
    public Path getPath() {
        // The end index is exclusive, so the path covers every point from the first to the last.
        return sprite.pathBuilder.build(sprite.points, 0, sprite.points.size());
    }

    @Override
    public RectF getBounds(boolean extraMargin) {
        // The copy keeps the inset from changing sprite.bounds. For example, bounds 0..100 with
        // baseWidth 4 widen to -4..104.
        RectF bounds = new RectF(sprite.bounds);
        if (extraMargin) {
            bounds.inset(-sprite.baseWidth, -sprite.baseWidth);
        }
        return bounds;
    }

    @Override
    public void setSprite(StrokeSprite stroke) {
        this.sprite = stroke;
    }

    @Override
    public void draw(Canvas canvas) {
        if (sprite.points.isEmpty()) {
            return;
        }
        BrushBase paint = sprite.paint;
        if (sprite.points.size() == 1) {
            StrokePoint point = sprite.points.firstElement();
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            // The 0.5 floor keeps a point whose radius is zero visible as a small dot.
            canvas.drawCircle(point.x, point.y, Math.max(0.5f, point.radius), paint);
            paint.setStyle(style);
            return;
        }
        float width = paint.getStrokeWidth();
        if (sprite.strokeStyle == StrokeSprite.ThicknessParameter.Constant) {
            paint.setStrokeWidth(sprite.baseWidth);
            canvas.drawPath(getPath(), paint);
        } else {
            // Each piece spans points i-1 and i and takes twice point i's radius as its width, so
            // a radius of 3 draws that piece 6 wide.
            for (int i = 1; i < sprite.points.size(); i++) {
                paint.setStrokeWidth(sprite.points.get(i).radius * 2);
                canvas.drawPath(sprite.pathBuilder.build(sprite.points, i - 1, i + 1), paint);
            }
        }
        // Restoring the width here leaves the shared paint as it was for the next draw.
        paint.setStrokeWidth(width);
    }
}

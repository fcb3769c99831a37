package com.samsung.sdraw;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Sets a stroke's paint for its pen type: round ends and joins; the eraser clears what it crosses
 * and draws straight into its layer; the highlighter ink is see-through.
 */
public class StrokeEffect {
    public void apply(StrokeSprite sprite) {
        BrushBase paint = sprite.paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (sprite.type == StrokeSprite.Type.Eraser) {
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.offscreen = false;
        } else {
            paint.setXfermode(null);
            if (sprite.type == StrokeSprite.Type.Hightlighter && Color.alpha(paint.getColor()) == 255) {
                paint.setAlpha(128);
            }
            paint.offscreen = true;
        }
    }
}

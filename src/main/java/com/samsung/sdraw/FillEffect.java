package com.samsung.sdraw;

import android.graphics.Paint;

/** Paint of a bucket fill: solid, drawn straight into its layer. */
public class FillEffect extends StrokeEffect {
    @Override
    public void apply(StrokeSprite sprite) {
        sprite.paint.setStyle(Paint.Style.FILL);
        sprite.paint.setXfermode(null);
        sprite.paint.offscreen = false;
    }
}

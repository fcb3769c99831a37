package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.RectF;

/** An image object as the canvas reports it: a copy of its picture, its unrotated area and its turn in degrees. */
public class DrawerListener extends DrawingObject {
    public Bitmap bitmap;
    public RectF rect;
    public int angle;

    public DrawerListener(Bitmap bitmap, RectF rect, int angle) {
        this.bitmap = bitmap;
        this.rect = rect;
        this.angle = angle;
    }
}

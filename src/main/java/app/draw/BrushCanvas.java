/*
 * Pairs an off-screen bitmap of the given width and height with a Canvas that draws into it.
 * Brushes pick up that canvas on touch-down.
 */
package app.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import udk.android.reader.env.LibConfiguration;

public final class BrushCanvas {

    public Canvas canvas;
    public Bitmap bitmap;

    public BrushCanvas(int i, int j) {
        bitmap = Bitmap.createBitmap(i, j, LibConfiguration.ANNOTATION_IMAGE_DRAW_BITMAPCONFIG);
        canvas = new Canvas(bitmap);
    }
}

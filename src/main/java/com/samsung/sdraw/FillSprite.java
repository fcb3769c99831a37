package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

/**
 * A bucket fill: the area around a seed point whose colour, as the strokes show it (layers 0 and
 * 3 over the page), matches the seed's, painted in one colour. The area is kept as a bitmap the
 * size of its bounds.
 */
public class FillSprite extends StrokeSprite {
    /** Position in the history; -1 for a new fill. */
    public int index;
    public int fillColor;
    public Bitmap fillBitmap;

    /**
     * Fills from (x, y) in the session's layers with color. The last two arguments (a pattern
     * image and its path) are not used by this fill.
     */
    public final void initFill(CanvasSession session, int x, int y, int color, Bitmap pattern, String patternPath) {
        this.fillColor = color;
        this.type = Type.Solid;
        this.penType = Type.Solid;
        this.finished = true;
        paint.setColor(color);
        BitmapCache cache = session.sceneData;
        Bitmap base = cache.getLayerBitmap(0);
        if (base == null) {
            return;
        }
        int width = base.getWidth();
        int height = base.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        // What the strokes show: layer 0 and layer 3 over it.
        Bitmap composite = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);
        canvas.drawBitmap(base, 0, 0, null);
        Bitmap overlay = cache.getLayerBitmap(3);
        if (overlay != null) {
            canvas.drawBitmap(overlay, 0, 0, null);
        }
        int[] pixels = new int[width * height];
        composite.getPixels(pixels, 0, width, 0, 0, width, height);
        composite.recycle();

        int seed = pixels[y * width + x];
        boolean[] filled = new boolean[width * height];
        int[] stack = new int[width * height];
        int top = 0;
        stack[top++] = y * width + x;
        filled[y * width + x] = true;
        int left = x, right = x, upper = y, lower = y;
        while (top > 0) {
            int p = stack[--top];
            int px = p % width;
            int py = p / width;
            left = Math.min(left, px);
            right = Math.max(right, px);
            upper = Math.min(upper, py);
            lower = Math.max(lower, py);
            if (px > 0 && !filled[p - 1] && pixels[p - 1] == seed) {
                filled[p - 1] = true;
                stack[top++] = p - 1;
            }
            if (px < width - 1 && !filled[p + 1] && pixels[p + 1] == seed) {
                filled[p + 1] = true;
                stack[top++] = p + 1;
            }
            if (py > 0 && !filled[p - width] && pixels[p - width] == seed) {
                filled[p - width] = true;
                stack[top++] = p - width;
            }
            if (py < height - 1 && !filled[p + width] && pixels[p + width] == seed) {
                filled[p + width] = true;
                stack[top++] = p + width;
            }
        }
        int fillWidth = right - left + 1;
        int fillHeight = lower - upper + 1;
        int[] area = new int[fillWidth * fillHeight];
        for (int row = 0; row < fillHeight; row++) {
            for (int column = 0; column < fillWidth; column++) {
                if (filled[(upper + row) * width + left + column]) {
                    area[row * fillWidth + column] = color;
                } else {
                    area[row * fillWidth + column] = Color.TRANSPARENT;
                }
            }
        }
        fillBitmap = Bitmap.createBitmap(area, fillWidth, fillHeight, Bitmap.Config.ARGB_8888);
        bounds.set(left, upper, right + 1, lower + 1);
        m_bounds.set(bounds);
    }

    @Override
    public void draw(Canvas canvas, RectF viewport) {
        if (fillBitmap != null && !fillBitmap.isRecycled()) {
            canvas.drawBitmap(fillBitmap, bounds.left, bounds.top, null);
        }
    }

    @Override
    public FillableObject toInfo() {
        return (FillableObject) fill(new FillableObject());
    }

    @Override
    public void release() {
        if (fillBitmap != null) {
            fillBitmap.recycle();
            fillBitmap = null;
        }
    }
}

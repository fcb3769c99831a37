/*
 * An ImageView that shows a sample stroke drawn with the current pen settings. onSizeChanged
 * allocates an offscreen buffer and lays out five sample points across the view. Each change of
 * size, colour or thickness releases the old sprite and builds a new one from those points through
 * createSprite. onDraw clears the buffer, draws the current sprite into it and copies it to the
 * screen, so it depends on onSizeChanged having run first.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.widget.ImageView;


public final class StrokePreviewView extends ImageView {
    public int alpha;
    public int color;
    public BrushSettings settings;
    public StrokeSettings penSettings;
    public StrokeSprite currentSprite;
    public Bitmap buffer;
    public PointF[] samplePoints;
    /**
     * Used only to choose the point offsets on platform releases whose version starts with "4.1".
     */
    public String osVersion = Build.VERSION.RELEASE;

    public StrokePreviewView(Context context) {
        super(context);
        settings = new BrushSettings(context);
        penSettings = new StrokeSettings(getContext());
    }

    /**
     * Returns null until onSizeChanged has set the sample points. Type and width come from
     * penSettings, while the thickness mode is always Constant and the input method always Hand.
     */
    public StrokeSprite createSprite() {
        if (this.samplePoints == null) {
            return null;
        }
        StrokeSprite.Type type = penSettings.type;
        StrokeSprite.ThicknessParameter thicknessMode = StrokeSprite.ThicknessParameter.lookup(StrokeSprite.ThicknessParameter.Constant.name());
        StrokeSprite.InputMethod inputMethod = StrokeSprite.InputMethod.lookup(StrokeSprite.InputMethod.Hand.name());
        float thickness = penSettings.strokeWidth;
        // Zenbrush previews are drawn 10 percent thicker; for example, a width of 10 becomes 11.
        if (penSettings.type == StrokeSprite.Type.Zenbrush) {
            thickness *= 1.1f;
        }
        // Joins the low 8 bits of alpha with the low 24 bits of color; for example, alpha 0x80 and
        // color 0xFF336699 give 0x80336699, dropping the colour's own alpha byte.
        int converted_color = (alpha & 0xff) << 24 | (color & 0xffffff);

        StrokeSprite sprite = new StrokeSprite();
        sprite.init();
        sprite.configure(type, thicknessMode, inputMethod, thickness, converted_color);
        sprite.setComponents(new SpriteDrawer(sprite), new PathBuilder(), new StrokeEffect());
        sprite.previewMode = true;
        sprite.velocityThresholds = penSettings.velocityThresholds;
        sprite.pressureThresholds = penSettings.pressureThresholds;

        // Feed the sample points into the sprite
        if (penSettings.type == StrokeSprite.Type.Hightlighter) {
            for (int i = 0; i < samplePoints.length; ++i) {
                PointF point = samplePoints[i];
                boolean dense;
                if (i == 3 || i == 4) {
                    dense = sprite.addPoint(point.x - 34f, point.y - 10f);
                } else if (osVersion.startsWith("4.1")) {
                    dense = sprite.addPoint(point.x - 25f, point.y - 13f);
                } else {
                    dense = sprite.addPoint(point.x - 20f, point.y - 13f);
                }
                if (dense) {
                    sprite.refresh(true);
                }
            }
        } else {
            for (int i = 0; i < samplePoints.length; ++i) {
                PointF point = samplePoints[i];
                boolean dense;
                if (osVersion.startsWith("4.1")) {
                    dense = sprite.addPoint(point.x - 5f, point.y - 13f);
                } else {
                    dense = sprite.addPoint(point.x, point.y - 13f);
                }
                if (dense) {
                    sprite.refresh(true);
                }
            }
        }
        // Brush and Zenbrush previews skip finish(); every sprite is still marked finished.
        if (sprite.type != StrokeSprite.Type.Brush && sprite.type != StrokeSprite.Type.Zenbrush) {
            sprite.finish();
        }
        sprite.finished = true;
        return sprite;
    }

    /**
     * setColor and setThickness both rebuild the sprite at once and request a redraw; setThickness
     * writes straight into penSettings.
     */
    public void setColor(int color) {
        this.color = color;
        if (currentSprite != null) {
            currentSprite.release();
        }
        currentSprite = createSprite();
        invalidate();
    }

    public void setThickness(int thickness) {
        penSettings.strokeWidth = thickness;
        if (currentSprite != null) {
            currentSprite.release();
        }
        currentSprite = createSprite();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A new Canvas wraps the buffer on every draw, and the clear removes the previous preview
        // before the sprite is drawn over the full buffer area.
        Canvas cacheCanvas = new Canvas(buffer);
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        StrokeSprite.Type type = StrokeSprite.Type.Solid;
        currentSprite.draw(cacheCanvas, new RectF(0, 0, buffer.getWidth(), buffer.getHeight()));

        canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // The buffer is created only once, at the first positive size; later size changes keep
        // that first bitmap.
        if (buffer == null && width > 0 && height > 0) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        // Update sample points array
        samplePoints = new PointF[5];
        // The points form a zigzag around a centre offset 10 from the middle. For example, width
        // 200 and height 90 give a centre of (110, 55), a reach of 82.5, and points (27.5, 65),
        // (73.3, 25), (146.7, 85), (192.5, 45) and (193.5, 46).
        float centerY = height / 2f + 10f;
        float centerX = width / 2f + 10f;
        float centerXPointer = centerX * 3f / 4f;
        samplePoints[0] = new PointF(centerX - centerXPointer, centerY + 10);
        samplePoints[1] = new PointF(centerX - centerX / 3f, centerY - height / 3f);
        samplePoints[2] = new PointF(centerX + centerX / 3f, centerY + height / 3f);
        samplePoints[3] = new PointF(centerX + centerXPointer, centerY - 10);
        samplePoints[4] = new PointF(centerX + centerXPointer + 1, centerY - 9);
        if (currentSprite != null) {
            currentSprite.release();
        }
        currentSprite = createSprite();
    }
}

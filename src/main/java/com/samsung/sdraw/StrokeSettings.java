package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * What the next stroke is drawn with and where the canvas keeps its files: pen type, width,
 * colour, thickness rule, input factors and thresholds, eraser size, fill and text defaults, the
 * canvas bounds and the cache directory. One per canvas session.
 */
public class StrokeSettings {
    public static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    public static final String DEFAULT_FONT_FAMILY = "Sans";

    public StrokeSprite.Type type = StrokeSprite.Type.Solid;
    public StrokeSprite.ThicknessParameter thicknessParameter = StrokeSprite.ThicknessParameter.Constant;
    public StrokeSprite.InputMethod inputMethod = StrokeSprite.InputMethod.Hand;
    public float strokeWidth = 10.0f;
    public int color = Color.BLACK;
    /** The ink colour and alpha a preview stroke is drawn from. */
    public int inkColor = Color.BLACK;
    public int inkAlpha = 255;
    public float eraserSize = 30.0f;
    public int fillColor = FillingManager.DEFAULT_COLOR;
    public int textColor = DEFAULT_TEXT_COLOR;
    public int textSize = 20;
    public int fontSize = 20;
    public boolean textSettingLocked;
    /** Whether touching a text object selects it for editing. */
    public boolean textEditable = true;
    public boolean longClickSelectOption;
    /** Pressure/width factors and thresholds for a finger, the pen and the brush pen. */
    public float handFactor = 1.0f;
    public float handThreshold = 0.0f;
    public float penFactor = 1.0f;
    public float penThreshold = 0.0f;
    public float brushPenFactor = 1.0f;
    public float brushPenThreshold = 0.0f;
    public float handWidthFactor = 1.0f;
    public float handPressureFactor = 1.0f;
    public float penWidthFactor = 1.0f;
    public float penPressureFactor = 1.0f;
    public float zenbrushWidthFactor = 1.0f;
    public float zenbrushPressureFactor = 1.0f;
    public PointF tabletOffset = new PointF();
    /** Speeds (min, low, high, max) and pressures the width rules of new strokes are measured against. */
    public float[] velocityThresholds = {0.2f, 0.5f, 1.5f, 3.0f};
    public float[] pressureThresholds = {0.1f, 0.3f, 0.6f, 0.9f};
    public boolean useHistoricalPoints = true;
    public boolean usingHistoricalEvent = true;
    public boolean showEraserCursor;
    /** All strokes on layer 0 with no separate image/text layers. */
    public boolean singleLayerMode;
    public boolean useBitmap;
    public boolean enabled = true;
    public int maxPoints = 2000;
    /** Milliseconds of drawing after which a stroke's pixels are also cached to a file. */
    public long cacheTimeThreshold = 500;
    public float zoomScale = 1.0f;
    /** The canvas area in view coordinates. */
    public Rect bounds = new Rect();
    public String cacheDirectory;

    public StrokeSettings() {
    }

    public StrokeSettings(Context context) {
        if (context != null && context.getCacheDir() != null) {
            cacheDirectory = context.getCacheDir().getAbsolutePath();
        }
    }

    public final Rect getBounds() {
        return bounds;
    }

    public final Rect getViewport() {
        return bounds;
    }
}

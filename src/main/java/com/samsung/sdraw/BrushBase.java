package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * The paint a stroke is drawn with: a platform paint plus the stamp bitmap stamped along the
 * stroke, and whether the brush is blank, visible and enabled (joined outlines).
 */
public class BrushBase extends Paint {
    public Bitmap bitmap;
    public boolean blank;
    public boolean visible;
    public boolean enabled = true;
    /** Drawn into the stroke layer (1) and copied down when the stroke ends. */
    public boolean offscreen = true;

    public BrushBase() {
        super(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.FILL);
    }
}

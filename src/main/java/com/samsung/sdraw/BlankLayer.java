/*
 * A brush marked blank, carrying only a 1x1 ARGB bitmap as its image.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;

public final class BlankLayer extends BrushBase {
    public BlankLayer() {
        super();

        blank = true;

        // 1x1 placeholder bitmap
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}

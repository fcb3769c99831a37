/*
 * Brush that wipes pixels: its paint uses PorterDuff CLEAR, so whatever it strokes becomes
 * transparent. Its width comes from local settings and its circular outline from PathBrush.
 */
package app.draw;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import udk.android.reader.env.LibConfiguration;

public final class Eraser extends PathBrush{

    public Eraser(Context context) {
        strokeWidth = LibConfiguration.getLocalSettings(context).d("draw.brush.eraser.storkewidth", 15);
    }

    @Override
    public final void initPaint() {
        super.initPaint();
        // BrushBase's constructor calls this override, so CLEAR is in place before any drawing.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public final String getName() {
        return "Eraser";
    }
}

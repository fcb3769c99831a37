package udk.android.util;

import android.graphics.Color;

/** Small geometry and colour helpers (name as the brushes call it). */
public final class d {

    private d() {
    }

    /** Distance between (x1, y1) and (x2, y2). */
    public static float h(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** The colour with its alpha replaced by the given alpha (0-255). */
    public static int c(int color, int alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}

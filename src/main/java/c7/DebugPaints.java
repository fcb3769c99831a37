package c7;

import android.graphics.Paint;

/** Paints for debug drawing (LibConfiguration.DEBUGDRAW). */
public final class DebugPaints {
    private static DebugPaints instance;

    /** Made by the first caller that draws bounds. */
    public Paint boundsPaint;
    private final Paint pointPaint;

    private DebugPaints() {
        pointPaint = new Paint();
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(0xFF0000FF);
    }

    public static synchronized DebugPaints getInstance() {
        if (instance == null) {
            instance = new DebugPaints();
        }
        return instance;
    }

    public Paint pointPaint() {
        return pointPaint;
    }
}

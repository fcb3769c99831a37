package app.jallavo;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * The paints a fold is drawn with: the shadow over the folded flap, the page frame and the soft
 * edge along the fold line.
 */
public final class PaintPalette {
    private static PaintPalette instance;

    private Paint shadowPaint;
    private Paint pageBoxPaint;
    private Paint edgePaint;
    private Paint linePaint;

    public static synchronized PaintPalette getInstance() {
        if (instance == null) {
            instance = new PaintPalette();
            instance.initialize();
        }
        return instance;
    }

    /** Makes the paints (again). */
    public void initialize() {
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setStyle(Paint.Style.FILL);
        pageBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pageBoxPaint.setColor(Color.GRAY);
        pageBoxPaint.setStyle(Paint.Style.STROKE);
        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // a 40 px band, dark at the fold line fading out
        edgePaint.setShader(new LinearGradient(0, 0, 0, 40, 0x60000000, 0x00000000, Shader.TileMode.CLAMP));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public Paint getShadowPaint() {
        return shadowPaint;
    }

    public Paint getPageBoxPaint() {
        return pageBoxPaint;
    }

    public Paint getEdgePaint() {
        return edgePaint;
    }

    public Paint getLinePaint() {
        return linePaint;
    }

    /** The shadow paint at alpha (0-255), as a fading fold draws it. */
    public Paint getShadowPaint(int alpha) {
        final Paint paint = new Paint(shadowPaint);
        paint.setAlpha(alpha);
        return paint;
    }

    /** The line paint at alpha (0-255). */
    public Paint getLinePaint(int alpha) {
        final Paint paint = new Paint(linePaint);
        paint.setAlpha(alpha);
        return paint;
    }
}

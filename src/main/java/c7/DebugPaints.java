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

    /**
     * A tool's icon: the drawable named key in the app's resources (none when it has no such
     * drawable), described by key.
     */
    public android.widget.ImageView getToolIcon(android.content.Context context, String key) {
        final android.widget.ImageView icon = new android.widget.ImageView(context);
        final int id = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        if (id != 0) icon.setImageResource(id);
        icon.setContentDescription(key);
        return icon;
    }
}

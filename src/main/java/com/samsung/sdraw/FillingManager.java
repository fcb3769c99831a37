package com.samsung.sdraw;

import android.graphics.Color;

/**
 * The fill tool's settings: the fill colour (and the palette colour it was picked from). Setting
 * the colour hands it to the canvas session the manager is bound to, so the next fill uses it,
 * and tells the listener.
 */
public class FillingManager {
    /** Told when the fill colour changes. */
    public interface FillingListener {
        void onFillColorChanged();

        default void notifyChanged() {
            onFillColorChanged();
        }
    }

    public static final int DEFAULT_COLOR = Color.RED;

    public FillingListener listener;
    public CanvasSession canvasContext;
    public int color = DEFAULT_COLOR;
    public int paletteColor = DEFAULT_COLOR;

    public FillingManager() {
    }

    /** The argument only selects this constructor form; the colour starts at the default. */
    public FillingManager(int value) {
        this();
    }

    public final int getColor() {
        return color;
    }

    public final void setColor(int color) {
        this.color = color;
        this.paletteColor = color;
        if (canvasContext != null && canvasContext.viewportHelper != null) {
            canvasContext.viewportHelper.fillColor = color;
        }
        if (listener != null) {
            listener.onFillColorChanged();
        }
    }
}

package com.samsung.sdraw;

import android.graphics.Rect;

/**
 * How one canvas session is set up: its cache directory, whether hover is supported, the canvas
 * area, whether editing is locked and history kept, and the text box defaults.
 */
public class CanvasConfig {
    public String cacheDirectory;
    public boolean hoverSupported;
    /** The canvas in view coordinates, and the area of the background. */
    public Rect canvasRect = new Rect();
    public Rect backgroundRect = new Rect();
    /** Locked: no selecting or text editing. */
    public boolean locked;
    public boolean editingDisabled;
    public boolean undoEnabled = true;
    /** Style flags (bold 1, italic 2, underline 4) and font of new text boxes. */
    public int styleFlags;
    public String fontName = StrokeSettings.DEFAULT_FONT_FAMILY;

    public final Rect getBounds() {
        return canvasRect;
    }

    public final Rect getVisibleRect() {
        return canvasRect;
    }
}

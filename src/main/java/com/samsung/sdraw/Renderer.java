package com.samsung.sdraw;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * The tool the canvas session hands its touches and drawing to: the pen (PenBase) or the bucket
 * fill (BucketFillTool).
 */
public interface Renderer {
    int getMode();

    /** While set, only the lower layers are drawn. */
    void setSuppressLayers(boolean suppressLayers);

    /** Drops what the tool is doing. */
    void cancel(CanvasSession session);

    /** Ends the tool's work; with redraw set every layer is rebuilt from the scene's objects. */
    void onFinish(CanvasSession session, boolean redraw);

    /** Draws the session's layers onto the view's canvas. */
    void onDraw(CanvasSession session, Canvas canvas);

    boolean onTouchEvent(CanvasSession session, MotionEvent event);

    /** The tool is enabled again (after the drawing was restored): the layers are rebuilt. */
    default void onEnabledChanged(CanvasSession session, boolean enabled) {
        if (enabled) {
            onFinish(session, true);
        }
    }

    /** The view matrix changed: the layers are rebuilt under the new transform. */
    default void resetTransform(CanvasSession session) {
        onFinish(session, true);
    }

    /** The layer new objects are drawn into. */
    default int getCurrentLayer() {
        return 0;
    }
}

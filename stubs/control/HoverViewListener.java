package control;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the pen SDK's HoverViewListener (the device SDK is not available): only what this project
 * calls.
 */
public class HoverViewListener implements View.OnHoverListener {
    public final View canvas;

    public HoverViewListener(View canvas) {
        this.canvas = canvas;
    }

    /** Hovering over the settings view is passed to the canvas. */
    @Override
    public boolean onHover(View view, MotionEvent event) {
        return canvas.onHoverEvent(event);
    }
}

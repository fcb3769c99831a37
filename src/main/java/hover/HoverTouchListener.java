/*
 * Touch listener that keeps a reference to its controller but never consumes a touch.
 */
package hover;

import android.view.MotionEvent;
import android.view.View;

public final class HoverTouchListener implements View.OnTouchListener {
    public final HoverPointerController owner;
    public boolean touching;

    public HoverTouchListener(HoverPointerController owner) {
        this.owner = owner;
        this.touching = false;
    }

    // Touch events are never consumed
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning false lets the view and its other handlers receive every touch.
        return false;
    }
}

/*
 * Hover listener that only records button state through updateHoverState, with icon reapplication
 * turned off.
 */
package hover;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passive hover event listener that only tracks button state.
 */
public final class PassiveHoverListener implements View.OnHoverListener {

    public final HoverPointerManager manager;
    public int previousButtonState;

    public PassiveHoverListener(HoverPointerManager manager) {
        this.manager = manager;
        this.previousButtonState = 0;
    }

    /**
     * Handles passive hover events.
     */
    @Override
    public final boolean onHover(View view, MotionEvent event) {
        previousButtonState = HoverPointerManager.updateHoverState(manager, view, event, previousButtonState, false);
        // Always reports the event as consumed, unlike HoverListener, which defers to the view.
        return true;
    }
}

/*
 * Applies the manager's hover icon when a pointer enters a view and clears it on exit. It then
 * passes the button state to HoverPointerManager.updateHoverState with reapplication allowed, and
 * lets the view handle the event itself.
 */
package hover;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hover event listener that applies and removes the hover icon.
 */
public final class HoverListener implements View.OnHoverListener {

    public final HoverPointerManager manager;
    /**
     * Button state seen on the previous event; a change from 2 to 0 makes updateHoverState reapply
     * the icon.
     */
    public int previousButtonState;

    public HoverListener(HoverPointerManager manager) {
        this.manager = manager;
        this.previousButtonState = 0;
    }

    @Override
    public final boolean onHover(View view, MotionEvent event) {

        if (event != null) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                manager.applyHoverIcon();
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                switch (manager.toolMode) {
                    case 1:
                        // Mode 1 clears only when a custom drawable or a predefined hover type was
                        // set; removeCustomIcon also resets the hover type to 1.
                        if (manager.customIcon != null || manager.iconResId != -1) {
                            manager.removeCustomIcon(manager.hoverIconId);
                        }
                        break;
                    case 2:
                    case 3:
                        if (manager.hoverIcon != null) {
                            manager.removeCustomIcon(manager.hoverIconId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        previousButtonState = HoverPointerManager.updateHoverState(manager, view, event, previousButtonState, true);

        // Whether the event counts as consumed is left to the view's own hover handling.
        boolean hoverTouch = view.onHoverEvent(event);
        return hoverTouch;
    }
}

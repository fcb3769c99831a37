/*
 * Sits between the pen event source and the controller's optional external PenEventListener. Each
 * callback is passed on first. Then, except for hover changes, the manager rebuilds its hover icon
 * to match the new pen type, color, size, alpha or eraser size. Both owner fields are read on
 * every call, so listeners set later take effect.
 */
package hover;

import listener.PenEventListener;

/**
 * Forwards pen events to the external listener and refreshes the hover icon.
 */
public final class PenListenerForwarder implements PenEventListener {

    public final HoverPointerController owner;

    public PenListenerForwarder(HoverPointerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onPenTypeChanged(int penType) {

        if (owner.penListener != null) {
            owner.penListener.onPenTypeChanged(penType);
        }

        if (owner.hoverManager != null) {
            // refreshHoverIcon only regenerates the stored drawable; the system sees it once
            // applyHoverIcon runs, for example on the next hover enter.
            owner.hoverManager.refreshHoverIcon();
        }
    }

    @Override
    public final void onPenColorChanged(int color) {

        if (owner.penListener != null) {
            owner.penListener.onPenColorChanged(color);
        }

        if (owner.hoverManager != null) {
            owner.hoverManager.refreshHoverIcon();
        }
    }

    @Override
    public final void onPenSizeChanged(int size) {
        if (owner.penListener != null) {
            owner.penListener.onPenSizeChanged(size);
        }

        if (owner.hoverManager != null) {
            owner.hoverManager.refreshHoverIcon();
        }
    }

    @Override
    public final void onPenAlphaChanged(int alpha) {
        if (owner.penListener != null) {
            owner.penListener.onPenAlphaChanged(alpha);
        }

        if (owner.hoverManager != null) {
            owner.hoverManager.refreshHoverIcon();
        }
    }

    @Override
    public final void onEraserSizeChanged(int eraserSize) {
        if (owner.penListener != null) {
            owner.penListener.onEraserSizeChanged(eraserSize);
        }

        if (owner.hoverManager != null) {
            owner.hoverManager.refreshHoverIcon();
        }
    }

    /**
     * Hover changes are only forwarded; the icon is left as it is.
     */
    @Override
    public final void onPenHoverChanged(boolean hover) {
        if (owner.penListener != null) {
            owner.penListener.onPenHoverChanged(hover);
        }
    }
}

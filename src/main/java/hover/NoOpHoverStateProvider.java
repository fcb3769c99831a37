/*
 * Reports no hidden or picker hover and hover type 0, so refreshHoverIcon takes its default circle
 * branch.
 */
package hover;

import state.HoverStateProvider;

public final class NoOpHoverStateProvider implements HoverStateProvider {
    @Override
    public final boolean isHoverHidden() { return false; }

    @Override
    public final int getHoverType() { return 0; }

    @Override
    public final boolean isPickerHovering() { return false; }
}

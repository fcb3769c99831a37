package state;

/** Stand-in for the pen SDK's HoverStateProvider (the device SDK is not available): only what this project calls. */
public interface HoverStateProvider {
    default boolean isHoverHidden() {
        return false;
    }

    default int getHoverType() {
        return 0;
    }

    default boolean isPickerHovering() {
        return false;
    }
}

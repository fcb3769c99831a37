package listener;

/** Stand-in for the pen SDK's PenEventListener (the device SDK is not available): only what this project calls. */
public interface PenEventListener {
    default void onAlphaChanged(int alpha) {
    }

    default void onThicknessChanged(int thickness) {
    }

    default void onStyleChanged(int type) {
    }

    default void onPenTypeChanged(int type) {
    }

    default void onColorChanged(int color) {
    }

    default void onVisibilityChanged(boolean visible) {
    }

    default void onPenColorChanged(int color) {
    }

    default void onPenSizeChanged(int size) {
    }

    default void onPenAlphaChanged(int alpha) {
    }

    default void onEraserSizeChanged(int eraserSize) {
    }

    default void onPenHoverChanged(boolean hover) {
    }
}

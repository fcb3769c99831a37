package listener;

/** Stand-in for the pen SDK's TextEventListener (the device SDK is not available): only what this project calls. */
public interface TextEventListener {
    default void onStartChanged(int startPos) {
    }

    default void onRangeChanged(int range) {
    }

    default void onCursorChanged(int cursor) {
    }

    default void onLengthChanged(int length) {
    }

    default void onTextChanged(String text) {
    }

    default void onTextColorChanged(int color) {
    }

    default void onTextSizeChanged(int size) {
    }

    default void onTextStyleChanged(int style) {
    }

    default void onTextAlignChanged(int align) {
    }

    default void onColorChanged(int color) {
    }

    default void onSizeChanged(int size) {
    }

    default void onFontFamilyChanged(String font) {
    }

    default void onStyleChanged(int style) {
    }

    default void onAlignmentChanged(int alignment) {
    }
}

package com.samsung.sdraw;

/** Listeners a canvas container offers its users. */
public final class Listeners {
    private Listeners() {
    }

    /** Told the colour picked with the dropper. */
    public interface ColorPickerListener {
        void onColorPicked(int color);
    }

    /** Told when a long press ends a multi-touch gesture. */
    public interface LongPressListener {
        void onLongPress();
    }
}

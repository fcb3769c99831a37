package com.samsung.spen.core.canvas;

import com.samsung.sdraw.AbstractSettingView;
import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.Listeners;
import gesture.LongPressHandler;

/**
 * Stand-in for the pen SDK's StorageUtil (the device SDK is not available): only what this project
 * calls.
 */
public class StorageUtil {
    public Listeners.ColorPickerListener colorPickerListener;
    public Listeners.LongPressListener longPressListener;
    public LongPressHandler longPressHandler;

    public static class ColorPickerMarker implements CanvasView.Marker {
        public final StorageUtil owner;

        public ColorPickerMarker(StorageUtil owner) {
            this.owner = owner;
        }
    }

    public static class LongPressActionListener implements CanvasView.ActionListener {
        public final StorageUtil owner;

        public LongPressActionListener(StorageUtil owner) {
            this.owner = owner;
        }
    }

    public static class LongPressCallback implements CanvasView.GestureListener {
        public final StorageUtil owner;

        public LongPressCallback(StorageUtil owner) {
            this.owner = owner;
        }
    }

    public static class ModeCallback implements CanvasView.ModeChangedListener {
        @Override
        public void onModeChanged(int mode) {
        }
    }

    /** Pen changes held for a settings view until it is attached. */
    public static class SettingChangeListener implements AbstractSettingView.SettingChangedListener {
        public int selectedIndex;
        public int color;
        public int thickness;

        public void setSelectedIndex(int index) {
            selectedIndex = index;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void onThicknessChanged(int thickness) {
            this.thickness = thickness;
        }

        public void notifyChanged() {
        }

        @Override
        public void onColorChanged(int color) {
            this.color = color;
        }

        @Override
        public void onPenTypeChanged(int penType) {
            selectedIndex = penType;
        }

        @Override
        public void onPenSettingChanged() {
        }
    }
}

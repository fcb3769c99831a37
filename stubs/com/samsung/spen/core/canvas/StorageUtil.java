package com.samsung.spen.core.canvas;

import com.samsung.sdraw.AbstractSettingView;

/**
 * Stand-in for the pen SDK's StorageUtil (the device SDK is not available): only what this project
 * calls.
 */
public class StorageUtil {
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

package com.samsung.spen.core.canvas;

import com.samsung.sdraw.AbstractSettingView;
import listener.TextEventListener;

/**
 * Stand-in for the pen SDK's CanvasController (the device SDK is not available): only what this project
 * calls.
 */
public class CanvasController {
    public TextEventListener textEventListener;

    public static class SettingChangedHandler implements AbstractSettingView.SettingChangedListener {
        public final CanvasController owner;

        public SettingChangedHandler(CanvasController owner) {
            this.owner = owner;
        }

        @Override
        public void onColorChanged(int color) {
        }

        @Override
        public void onPenTypeChanged(int penType) {
        }

        @Override
        public void onPenSettingChanged() {
        }
    }
}

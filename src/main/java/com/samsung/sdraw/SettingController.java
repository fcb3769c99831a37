package com.samsung.sdraw;

import android.view.View;

/** Keeps a settings panel in step with the canvas: the state it shows and the panel to redraw. */
public class SettingController {
    public SettingState state = new SettingState();
    public View panel;

    /** Shows the state again: the panel is redrawn. */
    public void refresh() {
        if (panel != null) {
            panel.postInvalidate();
        }
    }
}

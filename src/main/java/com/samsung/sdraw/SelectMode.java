package com.samsung.sdraw;

/** The session's selection tool and who hears about its mode changes. */
public class SelectMode {
    /** Told about selection changes. */
    public interface SelectModeListener {
    }

    public CanvasView.ModeChangedListener listener;
}

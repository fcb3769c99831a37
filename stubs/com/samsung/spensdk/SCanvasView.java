package com.samsung.spensdk;

import listener.ActionEventListener;
import listener.PointListener;
import listener.SettingVisibilityListener;
import listener.StrokeListener;

/**
 * Stand-in for the pen SDK's SCanvasView (the device SDK is not available): only what this project
 * calls.
 */
public class SCanvasView {
    public static class ActionEventAdapter implements ActionEventListener {
    }

    public static class StrokeAdapter implements StrokeListener {
    }

    public static class PointAdapter implements PointListener {
    }

    public static class SettingVisibilityAdapter implements SettingVisibilityListener {
    }

    public interface SpenViewListener {
    }
}

package com.samsung.spen.core.canvas;

import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.DrawingObject;
import panel.ClearListener;

/**
 * Stand-in for the pen SDK's CanvasContainer (the device SDK is not available): only what this project
 * calls.
 */
public class CanvasContainer {
    /** Whether undo and redo are offered. */
    public static class UndoRedoState {
        public boolean canUndo;
        public boolean canRedo;

        public void reset() {
            canUndo = false;
            canRedo = false;
        }

        public void refresh() {
        }
    }

    public final UndoRedoState undoRedoState = new UndoRedoState();
    public ClearListener clearListener;

    public static class ObjectChangeHandler implements CanvasView.ObjectListener {
        public final CanvasContainer owner;

        public ObjectChangeHandler(CanvasContainer owner) {
            this.owner = owner;
        }

        public void onObjectChanged(DrawingObject info, boolean flag) {
        }
    }

    public static class ModeChangeHandler implements CanvasView.ModeChangeListener {
        public void onModeChanged(int mode) {
        }
    }
}

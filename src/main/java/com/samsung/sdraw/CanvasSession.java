package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Rect;

/**
 * The drawing engine behind one CanvasView: its set-up (config), the stroke settings, the scene
 * (layers, objects and history), the current tool and the text and select modes. Modes: 1 pen,
 * 2 eraser, 3 select, 4 text, 5 fill.
 */
public class CanvasSession extends CanvasSettingHost {
    /** Where a touch comes from: a synthetic touch is marked while it is handled. */
    public static class InputState {
        public boolean simulated;

        /** Hands the selected text object to the session's text mode for editing. */
        public final void attach(CanvasSession session) {
            for (CanvasObject object : session.sceneData.getSelectedObjects()) {
                if (object instanceof TextObject) {
                    session.textMode.currentText = (TextObject) object;
                    return;
                }
            }
        }
    }

    /** Told when the view matrix is rebuilt. */
    public interface TransformListener {
        void onTransformChanged(CanvasSession session);
    }

    public CanvasConfig config = new CanvasConfig();
    public TransformListener transformListener;
    public TextMode textMode = new TextMode();
    public SelectMode selectMode = new SelectMode();
    public InputState inputState = new InputState();
    public int instanceId;
    /** Draws the eraser's circle while erasing. */
    public boolean eraserCursorVisible;
    public int mode = 1;

    public CanvasSession(CanvasView view) {
        hostView = view;
        renderer = view;
        Context context = view.getContext();
        viewportHelper = new StrokeSettings(context);
        pageState = new BrushSettings(context);
        config.cacheDirectory = viewportHelper.cacheDirectory;
        sceneData = new BitmapCache(this);
        eventListener = new PenBase();
        // Until the view is laid out, the scene has the view's default canvas size.
        Rect initial = new Rect(0, 0, (int) view.canvasBounds.width(), (int) view.canvasBounds.height());
        setBounds(initial);
        sceneData.createLayers(new int[]{1}, new int[]{initial.width()}, new int[]{initial.height()});
    }

    @Override
    public void onDrawArea(Rect area) {
        if (hostView != null && invalidateEnabled) {
            hostView.invalidate(area);
        }
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Switches the tool: the select tool in mode 3, the text tool in mode 4, the fill tool in
     * mode 5, the pen otherwise (the eraser is the pen with the eraser type). Leaving text mode
     * commits an open text box. The layers are kept.
     */
    public final void setMode(int mode) {
        if (this.mode == 4 && mode != 4) {
            textMode.commit(this);
        }
        if (mode == 3) {
            eventListener = selectMode;
        } else if (mode == 4) {
            eventListener = textMode;
        } else if (mode == 5) {
            if (!(eventListener instanceof BucketFillTool)) {
                eventListener = new BucketFillTool();
            }
        } else if (!(eventListener instanceof PenBase)) {
            eventListener = new PenBase();
        }
        this.mode = mode;
        invalidateView();
    }

    /** The canvas area in view coordinates: the stroke settings and the config take it. */
    public final void setBounds(Rect bounds) {
        viewportHelper.bounds = new Rect(bounds);
        config.canvasRect = new Rect(bounds);
    }

    /** The layers take the session's view matrix again. */
    public final void updateLayers() {
        updateMatrix(baseMatrix);
    }

    public final void redraw() {
        invalidateView();
    }

    /** With rebuild the tool draws every layer again from the scene's objects. */
    public final void redraw(boolean rebuild) {
        if (rebuild && eventListener != null && sceneData != null && !sceneData.canvases.isEmpty()) {
            eventListener.onFinish(this, true);
        }
        invalidateView();
    }

    /** Tells the history listener what can be undone and redone now. */
    public final void notifyChanged() {
        if (historyListener != null && sceneData != null) {
            historyListener.onHistoryChanged(sceneData.canUndo(), sceneData.canRedo());
        }
    }

    public final void deselectAll() {
        if (sceneData == null) {
            return;
        }
        for (CanvasObject object : sceneData.objects) {
            object.deselect();
        }
    }

    /** Undoes the newest change and redraws; false when there is nothing to undo. */
    public final boolean undo() {
        if (sceneData == null || !sceneData.undo()) {
            return false;
        }
        redraw(true);
        notifyChanged();
        return true;
    }

    /** Redoes the last undone change and redraws; false when there is nothing to redo. */
    public final boolean redo() {
        if (sceneData == null || !sceneData.redo()) {
            return false;
        }
        redraw(true);
        notifyChanged();
        return true;
    }
}

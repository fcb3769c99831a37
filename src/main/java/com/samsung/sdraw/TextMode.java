package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Point;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;

/**
 * The session's text tool (mode 4): a tap opens a text box there, a tap while one is open commits
 * its text into the scene as a text object and closes it. The layers are drawn as the pen draws
 * them.
 */
public class TextMode implements Renderer {
    /** Told about the text tool's selection. */
    public interface Listener {
    }

    public Listener listener;
    /** The text object the open text box edits, or null for a new one. */
    public TextObject currentText;
    private final PenBase layers = new PenBase();
    private float downX;
    private float downY;

    @Override
    public int getMode() {
        return 4;
    }

    @Override
    public void setSuppressLayers(boolean suppressLayers) {
        layers.setSuppressLayers(suppressLayers);
    }

    @Override
    public void cancel(CanvasSession session) {
        layers.cancel(session);
    }

    @Override
    public void onFinish(CanvasSession session, boolean redraw) {
        layers.onFinish(session, redraw);
    }

    @Override
    public void onDraw(CanvasSession session, Canvas canvas) {
        layers.onDraw(session, canvas);
    }

    @Override
    public boolean onTouchEvent(CanvasSession session, MotionEvent event) {
        CanvasContract view = session.renderer;
        if (view == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) > 15 || Math.abs(event.getY() - downY) > 15) {
                    return true;
                }
                if (view.isEditing()) {
                    commit(session);
                    view.hideEditor();
                } else {
                    view.createTextBox2(new Point((int) event.getX(), (int) event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Puts the open text box's text into the scene: into the text object being edited, or as a
     * new text object where the box is. The layers are redrawn.
     */
    public final void commit(CanvasSession session) {
        if (session.sceneData == null) {
            return;
        }
        CanvasContract view = session.renderer;
        if (view != null && view.isEditing()) {
            Editable text = view.getTextBoxText();
            if (text != null && text.length() > 0) {
                Point position = view.getTextBoxPosition();
                android.graphics.PointF scenePoint = session.sceneData.toUniversalPoint(new PointF(position.x, position.y));
                int width = Math.max(1, view.getTextBoxWidth());
                int height = Math.max(1, view.getTextBoxHeight());
                TextObject textObject = currentText;
                if (textObject == null) {
                    textObject = session.pageState.createText(width, height, 1, new SpannableStringBuilder(text), view.getTextBoxAlignment());
                }
                textObject.placeText(new SpannableStringBuilder(text), new PointF(scenePoint), width, height, view.getTextBoxAlignment(), false);
                textObject.enabled = true;
                if (!session.sceneData.objects.contains(textObject)) {
                    session.sceneData.addSprite(textObject, true);
                }
            }
        }
        currentText = null;
        session.redraw(true);
        session.notifyChanged();
    }
}

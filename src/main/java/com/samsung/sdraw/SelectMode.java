/*
 * Layer drawing, cancelling and finishing all go to a private PenBase, so this tool only adds tap
 * handling. On a finger lift, the point is mapped into scene coordinates and every object is
 * deselected. The object list is then scanned from its end, so an object later in the list wins
 * over one beneath it. The session is redrawn whether or not anything was hit.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

/**
 * The session's select tool (mode 3): a tap selects the topmost enabled object under the finger
 * (or nothing), and the layers are drawn as the pen draws them.
 */
public class SelectMode implements Renderer {
    /** Told about selection changes. */
    public interface SelectModeListener {
    }

    public CanvasView.ModeChangedListener listener;
    private final PenBase layers = new PenBase();

    @Override
    public int getMode() {
        return 3;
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
        // Down and move events, and touches while there is no scene, are consumed with no effect.
        if (event.getActionMasked() != MotionEvent.ACTION_UP || session.sceneData == null) {
            return true;
        }
        android.graphics.PointF point = session.sceneData.toUniversalPoint(new PointF(event.getX(), event.getY()));
        // Each object's hitTest gets a one-unit square at the scene point, e.g. (10,20) gives
        // 10..11 by 10..21.
        RectF touch = new RectF(point.x, point.y, point.x + 1, point.y + 1);
        session.deselectAll();
        List<CanvasObject> objects = session.sceneData.objects;
        for (int i = objects.size() - 1; i >= 0; i--) {
            CanvasObject object = objects.get(i);
            if (object.enabled && object.hitTest(touch)) {
                object.select();
                // Stopping here means only the first hit gets selected, even when several objects
                // overlap the point.
                break;
            }
        }
        session.redraw(true);
        return true;
    }
}

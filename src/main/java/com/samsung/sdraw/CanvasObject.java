package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * An object placed on the canvas (image, text box): where it lies, on which layer and group,
 * whether it is shown, can be picked and is selected. Subclasses draw themselves and compute
 * their bounds.
 */
public abstract class CanvasObject {
    public int id;
    public int layerId;
    public int layerIndex;
    public int groupIndex;
    public int stackIndex;
    /** What kind of object this is for the select mode (4: an image the user is placing). */
    public int kind;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean selected;
    /** The bounds as last computed by updateBounds. */
    public RectF m_bounds = new RectF();

    public abstract void draw(Canvas canvas, RectF viewport);

    public abstract RectF updateBounds();

    public abstract StringBuilder toXml();

    /** Frees what the object holds; it is not drawn afterwards. */
    public void release() {
    }

    public final void select() {
        selected = true;
    }

    public final void deselect() {
        selected = false;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final boolean isVisible() {
        return visible;
    }

    /** Whether the object's bounds meet the given area. */
    public final boolean intersects(RectF area) {
        return RectF.intersects(updateBounds(), area);
    }

    /** Whether a visible object lies under the touched area. */
    public final boolean hitTest(RectF touchArea) {
        return visible && intersects(touchArea);
    }
}

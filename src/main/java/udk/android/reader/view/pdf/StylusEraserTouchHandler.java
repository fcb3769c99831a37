/*
 * Erases at the touch point on every phase of a gesture, passing the coordinates to
 * PDFView.eraseAt with the same filter arguments on down, move and up. Each event first goes
 * through PalmRejection.isPalmTouch; a palm touch erases nothing and returns false when
 * LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION is set, true otherwise. Non-palm events always
 * return true.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

import java.util.List;

import app.draw.PalmRejection;
import udk.android.reader.env.LibConfiguration;

/** Draw mode: stylus erase at the touched point. */
public final class StylusEraserTouchHandler implements TouchHandler2 {

    public final PDFView view;
    /**
     * When true, eraseAt gets LibConfiguration's stylus eraser filter and include list instead of
     * filter and includeOnly; includeOnly is always null from the constructor, so the other path
     * passes a null list.
     */
    public final boolean useStylusFilter;
    public final String  filter;
    public final List    includeOnly;

    public StylusEraserTouchHandler(PDFView view, boolean useStylusFilter, String filter) {
        this.view = view;
        this.useStylusFilter = useStylusFilter;
        this.filter = filter;
        this.includeOnly = null;
    }

    @Override
    public boolean onTouchDown(MotionEvent ev) {
        if (PalmRejection.isPalmTouch(ev)) {
            return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
        }
        PDFView.eraseAt(view, ev.getX(), ev.getY(),
                useStylusFilter ? LibConfiguration.USE_STYLUS_ERASER_FILTER : filter,
                useStylusFilter ? LibConfiguration.USE_STYLUS_ERASER_INCLUDE_ONLY : includeOnly);
        return true;
    }

    @Override
    public boolean onTouchUp(MotionEvent ev) {
        if (PalmRejection.isPalmTouch(ev)) {
            return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
        }
        PDFView.eraseAt(view, ev.getX(), ev.getY(),
                useStylusFilter ? LibConfiguration.USE_STYLUS_ERASER_FILTER : filter,
                useStylusFilter ? LibConfiguration.USE_STYLUS_ERASER_INCLUDE_ONLY : includeOnly);
        return true;
    }

    @Override
    public boolean onTouchMove(MotionEvent ev) {
        if (PalmRejection.isPalmTouch(ev)) {
            return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
        }
        PDFView.eraseAt(view, ev.getX(), ev.getY(),
                useStylusFilter ? LibConfiguration.USE_STYLUS_ERASER_FILTER : filter,
                useStylusFilter ? LibConfiguration.USE_STYLUS_ERASER_INCLUDE_ONLY : includeOnly);
        return true;
    }
}

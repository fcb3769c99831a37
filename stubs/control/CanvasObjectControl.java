package control;

import android.graphics.RectF;

/** Stand-in for the pen SDK's CanvasObjectControl (the device SDK is not available): only what this project calls. */
public interface CanvasObjectControl {
    RectF getSelectedObjectRect();

    void updateSObjectList();

    void enableTextLongClickSelect(boolean flag);

    boolean isTextLongClickSelectEnabled();

    void enableRemoveLongPressStroke(boolean remove);

    boolean isRemoveLongPressStroke();
}

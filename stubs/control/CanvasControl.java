package control;

import com.samsung.spensdk.SCanvasView;
import hover.HoverListener;
import hover.HoverTouchListener;
import hover.PassiveHoverListener;
import hover.PenListenerForwarder;
import listener.IntChangeListener;
import listener.TextEventListener;

/** Stand-in for the pen SDK's CanvasControl (the device SDK is not available): only what this project calls. */
public interface CanvasControl {
    void enableScaling(boolean enabled);

    void setIntChangeListener(IntChangeListener listener);

    boolean isAntiAliasEnabled();

    void setAntiAliasEnabled(boolean flag);

    boolean isUndoable();

    boolean isRedoable();

    void setTextEventListener(TextEventListener listener);

    void enableTouchEventDispatch(boolean flag);

    boolean isTouchEventDispatchEnabled();

    void setHoverListeners(HoverListener onHoverListener, PassiveHoverListener onPassiveHoverListener);

    void clearHoverListeners();

    void setSPenTouchListener(HoverTouchListener onTouchListener);

    boolean isZoomEnabled();

    void enableZoom(boolean flag);

    boolean pinchZoom(float zoomFactor, float focusX, boolean flag);

    boolean isColorPickerMode();

    void enableInvalidate();

    void refreshCanvas();

    void enableDropperMode(boolean flag);

    void enableHistoricalEventForStroke(boolean flag);

    void setActionEventListener(SCanvasView.ActionEventAdapter actionEventListener);

    void setPenEventListener(PenListenerForwarder penListenerForwarder);

    boolean isDrawingEnabled();

    float getCanvasScale();

    void setStrokeListener(SCanvasView.StrokeAdapter objectEventListener);

    void setPointListener(SCanvasView.PointAdapter objectEventListener);

    byte[] getCanvasData();

    void enableHistoricalOperation(boolean flag);

    boolean isPanningModeEnabled();

    boolean isStrokeActive();

    boolean enableMultiTouchCancel(boolean useCancel);

    boolean isScalingEnabled();

    boolean setSCanvasMode(int mode);

    int getSCanvasMode();

    boolean enablePanningMode(boolean panningModeEnable);
}

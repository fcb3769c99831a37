package control;

import android.content.Context;
import android.view.ViewGroup;
import com.samsung.spensdk.SCanvasView;
import hover.HoverListener;
import hover.HoverTouchListener;
import hover.PassiveHoverListener;
import hover.PenListenerForwarder;
import info.FillingInfo;
import info.PenInfo;
import info.TextInfo;
import java.util.HashMap;
import listener.IntChangeListener;
import listener.TextEventListener;

/**
 * Stand-in for the pen SDK's HoverController (the device SDK is not available): only what this project
 * calls.
 */
public interface HoverController {
    boolean initialize(Context context, HashMap<String, Integer> resourceIds, HashMap<String, String> resourceNames);

    ViewGroup createCanvasContainer();

    boolean attachContainer(ViewGroup targetContainer);

    boolean isIconEnabled(int mode, boolean isHovering);

    boolean setPointerMode(int mode);

    boolean isModeEnabled(int mode);

    void setHoverListeners(HoverListener hoverListener, PassiveHoverListener passiveHoverListener);

    void setTouchListener(HoverTouchListener onTouchListener);

    void setPenListener(PenListenerForwarder penListener);

    void setTextListener(TextEventListener textListener);

    void setSettingListener(IntChangeListener settingListener);

    PenInfo getPenInfo();

    TextInfo getTextInfo();

    FillingInfo getFillingInfo();

    void setSpenViewListener(SCanvasView.SpenViewListener spenViewListener);

    void hide();

    void release();
}

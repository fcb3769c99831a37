package control;

import android.content.Context;
import android.view.ViewGroup;
import com.samsung.spensdk.SCanvasView;
import info.FillingInfo;
import info.PenInfo;
import info.TextInfo;
import java.util.HashMap;

/** Stand-in for the pen SDK's CanvasSettingControl (the device SDK is not available): only what this project calls. */
public interface CanvasSettingControl {
    FillingInfo getSettingFillingInfo();

    FillingInfo getFillingInfo();

    TextInfo getSettingTextInfo();

    TextInfo getTextInfo();

    PenInfo getPenInfo();

    PenInfo getSettingPenInfo();

    ViewGroup getSettingViewGroup();

    boolean createSettingView(Context context, HashMap<String, Integer> mDrawableMap, HashMap<String, String> mTextMap);

    void setSettingVisibilityListener(SCanvasView.SettingVisibilityAdapter settingViewListener);

    boolean isSettingViewVisible(int penTypeInt);

    boolean showSettingView(int toolType, boolean isHoveringSettingViewEnabled);

    boolean attachSettingView(ViewGroup viewGroup);

    boolean changeEraserSizeOption(int eraserSizeType);

    void enableEraserCursor(boolean enable);

    void enableCustomClearAll(boolean customClearAll);

    boolean isCustomClearAllEnabled();
}

/*
 * Default HoverController that HoverPointerController starts with: each query returns false or
 * null and each setter does nothing.
 */
package hover;

import android.content.Context;
import android.view.ViewGroup;

import com.samsung.spensdk.SCanvasView;

import java.util.HashMap;

import control.HoverController;
import info.FillingInfo;
import info.PenInfo;
import info.TextInfo;
import listener.IntChangeListener;
import listener.TextEventListener;

public final class NoOpHoverController implements HoverController {
    /**
     * Returning false means setup, when given no container, never asks for one, so nothing is
     * added to the host view.
     */
    @Override
    public final boolean initialize(Context context, HashMap<String, Integer> resourceIds, HashMap<String, String> resourceNames) { return false; }

    /**
     * Reached from setup only after initialize succeeds, which never happens here.
     */
    @Override
    public final ViewGroup createCanvasContainer() { return null; }

    @Override
    public final boolean attachContainer(ViewGroup targetContainer) { return false; }

    @Override
    public final boolean isIconEnabled(int mode, boolean isHovering) { return false; }

    @Override
    public final boolean setPointerMode(int mode) { return false; }

    @Override
    public final boolean isModeEnabled(int mode) { return false; }

    /**
     * Listeners built by updateHoverListeners are dropped, so hover events never reach them
     * through this controller.
     */
    @Override
    public final void setHoverListeners(HoverListener hoverListener, PassiveHoverListener passiveHoverListener) { }

    @Override
    public final void setTouchListener(HoverTouchListener onTouchListener) { }

    @Override
    public final void setPenListener(PenListenerForwarder penListener) { }

    @Override
    public final void setTextListener(TextEventListener textListener) { }

    @Override
    public final void setSettingListener(IntChangeListener settingListener) { }

    /**
     * With a null PenInfo, createPenDrawable returns null, so the manager's generated icon becomes
     * null; the same holds for text and filling info.
     */
    @Override
    public final PenInfo getPenInfo() { return null; }

    @Override
    public final TextInfo getTextInfo() { return null; }

    @Override
    public final FillingInfo getFillingInfo() { return null; }

    @Override
    public final void setSpenViewListener(SCanvasView.SpenViewListener spenViewListener) { }

    /**
     * In tool mode 0, updateHoverListeners calls this, and nothing changes.
     */
    @Override
    public final void hide() { }

    @Override
    public final void release() { }
}

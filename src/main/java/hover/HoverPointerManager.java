package hover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationTargetException;

import state.HoverStateProvider;
import control.HoverController;
import device.HoverSupport;
import icon.HoverIconManager;
import info.FillingInfo;
import info.PenInfo;
import info.TextInfo;

/**
 * Manages hover pointer icons for the drawing view.
 * Builds icon drawables for the current tool mode and registers them as hover icons.
 */
public final class HoverPointerManager {

    /** Host reference for accessing host state. */
    public HoverHost host = null;

    /** State provider for hover state queries. */
    public HoverStateProvider stateProvider = null;

    /** Controller interface for view operations. */
    public HoverController controller = null;

    /** Hover icon canvas for rendering drawable icons. */
    public HoverIconCanvas iconCanvas = null;

    /** Current custom hover icon ID registered with the system. */
    public int hoverIconId = -1;

    /** Hover type set in mode 1 when no custom icon drawable is given. */
    public int iconResId = -1;

    /** Hover type set in modes 2 and 3 when no generated icon is available. */
    public int pendingIconType = -1;

    /** Application context for resource access. */
    public Context context;

    /** User-provided custom hover icon drawable. */
    public Drawable customIcon = null;

    /** Generated hover icon drawable for the current tool. */
    public Drawable hoverIcon = null;

    /** Current tool mode (0: none, 1: custom icon, 2 and 3: generated icon). */
    public int toolMode = 0;

    /**
     * Creates a HoverPointerManager with the specified context.
     *
     * @param context the application context
     */
    public HoverPointerManager(Context context) {
        // The icon canvas is built once per manager and shared by every icon this manager
        // generates.
        this.context = context;
        this.iconCanvas = new HoverIconCanvas(this.context);
    }

    /**
     * Logs button state changes during hover and reapplies the hover icon
     * when the button is released.
     *
     * @param manager the hover pointer manager
     * @param view the view receiving hover events
     * @param event the hover motion event
     * @param previousButtonState previous button state
     * @param allowPenModeSwitch whether the hover icon is reapplied on release
     * @return the current button state
     */
    public static int updateHoverState(HoverPointerManager manager, View view, MotionEvent event, int previousButtonState, boolean allowPenModeSwitch) {
        // A null event leaves the tracked state as it was, and previousButtonState is returned
        // unchanged. The caller must store the result, because this method keeps no state of its
        // own.
        if (event != null) {
            int buttonState = event.getButtonState();
            Log.e("HoverPointerManager", "Test Hover Cur=" + buttonState + "Pre=" + previousButtonState);

            // Only the exact states 0 and 2 count. A state with any other bit set is neither a
            // press nor a release, but it still becomes the new previous state.
            if (previousButtonState == 0 && buttonState == 2) {
                // Button pressed: nothing to update
            } else if (previousButtonState == 2 && buttonState == 0) {
                // On release the icon is reapplied only for the active listener; the passive
                // listener passes false.
                if (allowPenModeSwitch) {
                    manager.applyHoverIcon();
                }
            }
            previousButtonState = buttonState;
        }

        return previousButtonState;
    }

    /**
     * Updates the hover icon based on current tool mode and hover state.
     */
    public final void refreshHoverIcon() {
        // This method only stores the drawable. The system icon changes on the next applyHoverIcon
        // call, which happens on hover enter or button release.
        Drawable hoverPointerDrawable = null;

        // Until setup assigns a provider, nothing is rebuilt and hoverIcon keeps its last value.
        if (stateProvider == null) return;

        // Handle hidden hover state
        if (stateProvider.isHoverHidden()) {
            switch (toolMode) {
                case 2:
                case 3:
                    // Clearing the drawable makes applyHoverIcon fall back to hover type 5.
                    // pendingIconType is set nowhere else in this class, so it stays 5 afterwards
                    // and is the fallback whenever a later drawable comes out null.
                    hoverIcon = null;
                    pendingIconType = 5;
                    break;
                default:
                    break;
            }
            return;
        }

        // Create picker hover drawable
        if (stateProvider.isPickerHovering()) {
            switch (toolMode) {
                case 2:
                case 3: {
                    boolean eraserMode = toolMode == 3;
                    // In mode 3 the picker drawable is null, so hoverIcon is cleared.
                    hoverPointerDrawable = (iconCanvas != null) ? iconCanvas.createPickerDrawable(eraserMode) : null;
                    hoverIcon = hoverPointerDrawable;
                    break;
                }
                default:
                    break;
            }
            return;
        }

        // Create drawable for current hover type
        switch (stateProvider.getHoverType()) {
            case 10:
            case 11:
                switch (toolMode) {
                    case 2:
                    case 3:
                        boolean eraserMode = toolMode == 3;
                        // Without a host the previous hoverIcon is kept. host must be a
                        // HoverPointerController or the cast throws ClassCastException; setup
                        // assigns that object. The info comes from the host's controller, not from
                        // this.controller.
                        if (host == null) return;
                        // A null PenInfo, as the no-op controller returns, yields a null drawable.
                        PenInfo sInfo = ((HoverPointerController) host).controller.getPenInfo();
                        hoverPointerDrawable = (iconCanvas != null) ? iconCanvas.createPenDrawable(sInfo, eraserMode) : null;
                        hoverIcon = hoverPointerDrawable;
                        break;
                    default:
                        break;
                }
                break;
            // Types 12 and 14 are handed to the text and filling builders.
            case 12:
                updateTextHoverIcon();
                return;
            case 14:
                updateFillingHoverIcon();
                return;
            // Any other type, including 0 from the no-op provider, gets a plain circle, which is
            // null in mode 3. Modes 0 and 1 leave hoverIcon untouched.
            default:
                switch (toolMode) {
                    case 2:
                    case 3: {
                        boolean eraserMode = toolMode == 3;
                        hoverPointerDrawable = (iconCanvas != null) ? iconCanvas.createDefaultCircleDrawable(eraserMode) : null;
                        hoverIcon = hoverPointerDrawable;
                        break;
                    }
                    default:
                        return;
                }
                break;
        }
    }

    /**
     * Updates the text tool hover icon based on current text info.
     */
    public final void updateTextHoverIcon() {
        // The hover type is not checked here, so a direct caller replaces hoverIcon whatever type
        // is current. Without a host the old icon stays.
        Drawable hoverPointerDrawable = null;

        switch (toolMode) {
            case 2:
            case 3: {
                boolean eraserMode = toolMode == 3;
                if (host == null) return;
                TextInfo tInfo = ((HoverPointerController) host).controller.getTextInfo();
                hoverPointerDrawable = (iconCanvas != null) ? iconCanvas.createTextDrawable(tInfo, eraserMode) : null;
                hoverIcon = hoverPointerDrawable;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Updates hover event listeners based on the current tool mode.
     * Hides the controller's hover handling or registers hover listeners.
     */
    public final void updateHoverListeners() {

        // Without the SDK no listeners are installed and controller.hide() is not called either.
        if (!HoverSupport.isSdkAvailable()) {
            return;
        }

        if (HoverSupport.isHoverSupported(context)) {
            // With no custom drawable, the hover type is reset to 1 and removal is requested for
            // id -1.
            if (customIcon == null) {
                removeCustomIcon(-1);
            }
        }

        // Mode 0 hides unless both a resource type and a custom drawable are set.
        if (toolMode == 0 &&
            (iconResId == -1 || customIcon == null)) {
            if (controller != null) controller.hide();
        } else {
            // New listeners are created on every call, so their tracked button state restarts at
            // 0.
            HoverListener hoverListener = new HoverListener(this);
            PassiveHoverListener passiveHoverListener = new PassiveHoverListener(this);

            if (controller != null) {
                controller.setHoverListeners(hoverListener, passiveHoverListener);
            }
        }
    }

    /**
     * Updates the filling/fill tool hover icon.
     */
    public final void updateFillingHoverIcon() {
        Drawable hoverPointerDrawable = null;

        switch (toolMode) {
            case 2:
            case 3: {
                boolean eraserMode = toolMode == 3;
                if (host == null) return;
                FillingInfo fInfo = ((HoverPointerController) host).controller.getFillingInfo();
                hoverPointerDrawable = (iconCanvas != null) ? iconCanvas.createFillingDrawable(fInfo, eraserMode) : null;
                hoverIcon = hoverPointerDrawable;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Applies the hover icon based on current tool mode.
     * Registers the icon drawable as a custom icon, or sets a predefined hover type
     * when no drawable is available.
     */
    public final void applyHoverIcon() {
        // Mode 1 shows the user's drawable or resource type. Modes 2 and 3 show the generated
        // drawable or pendingIconType. Any other mode changes nothing.
        Drawable icon;
        int iconType;
        switch (toolMode) {
            case 1:
                icon = customIcon;
                iconType = iconResId;
                break;
            case 2:
            case 3:
                icon = hoverIcon;
                iconType = pendingIconType;
                break;
            default:
                return;
        }

        // No drawable: fall back to a predefined hover type
        if (icon == null) {
            if (iconType == -1) return;
            boolean hoverSupport = HoverSupport.isHoverSupported(context);
            if (hoverSupport) {
                // The preset text is the one logged by the InvocationTargetException catch, which
                // does not reassign it.
                String message = "setHoveringIcon() InvocationTargetException";
                try {
                    HoverIconManager.getInstance().setHoverType(iconType);
                } catch (IllegalArgumentException e) {
                    message = "setHoveringIcon() IllegalArgumentException";
                    Log.e("HoverPointerManager", message);
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    message = "setHoveringIcon() NotFoundException";
                    Log.e("HoverPointerManager", message);
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    message = "setHoveringIcon() ClassNotFoundException";
                    Log.e("HoverPointerManager", message);
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    message = "setHoveringIcon() NoSuchMethodException";
                    Log.e("HoverPointerManager", message);
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    message = "setHoveringIcon() IllegalAccessException";
                    Log.e("HoverPointerManager", message);
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    Log.e("HoverPointerManager", message);
                    e.printStackTrace();
                }
            }
            return;
        }

        // Every call with a drawable removes the earlier icon, registers a new one and overwrites
        // hoverIconId. It becomes -1 when hover is unsupported or registration throws. The last
        // id is removed through removeCustomIcon, which HoverListener calls on hover exit.
        if (hoverIconId != -1) {
            removeCustomIcon(hoverIconId);
        }
        int mId = -1;
        boolean hoverSupport = HoverSupport.isHoverSupported(context);
        if (hoverSupport) {
            String message = "setCustomHoveringIcon() InvocationTargetException";
            try {
                mId = HoverIconManager.getInstance().addCustomIcon(icon);
            } catch (IllegalArgumentException e) {
                message = "setCustomHoveringIcon() IllegalArgumentException";
                Log.e("HoverPointerManager", message);
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                message = "setCustomHoveringIcon() NotFoundException";
                Log.e("HoverPointerManager", message);
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                message = "setCustomHoveringIcon() ClassNotFoundException";
                Log.e("HoverPointerManager", message);
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                message = "setCustomHoveringIcon() NoSuchMethodException";
                Log.e("HoverPointerManager", message);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                message = "setCustomHoveringIcon() IllegalAccessException";
                Log.e("HoverPointerManager", message);
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                Log.e("HoverPointerManager", message);
                e.printStackTrace();
            }
        }
        hoverIconId = mId;
    }

    /**
     * Resets the hover type and removes a custom hover icon from the system.
     *
     * @param iconId the icon ID to remove
     */
    public final void removeCustomIcon(int iconId) {
        // The preset text serves the IllegalAccessException catch, which logs it unchanged.
        String message = "removeCustomHoveringIcon() IllegalAccessException";

        boolean hoverSupport = HoverSupport.isHoverSupported(context);

        if (!hoverSupport) return;

        try {
            // The type is reset before removal, so if the reset throws, removal is skipped. An id
            // of -1 is passed on as given.
            HoverIconManager.getInstance().setHoverType(1);
            HoverIconManager.getInstance().removeCustomIcon(iconId);
        } catch (IllegalArgumentException e) {
            message = "removeCustomHoveringIcon() IllegalArgumentException";
            Log.e("HoverPointerManager", message);
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            message = "removeCustomHoveringIcon() ClassNotFoundException";
            Log.e("HoverPointerManager", message);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            message = "removeCustomHoveringIcon() NoSuchMethodException";
            Log.e("HoverPointerManager", message);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("HoverPointerManager", message);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("HoverPointerManager", message);
            e.printStackTrace();
        }
    }
}

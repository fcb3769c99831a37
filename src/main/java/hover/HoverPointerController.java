package hover;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import state.HoverStateProvider;
import control.HoverController;
import listener.IntChangeListener;
import listener.PenEventListener;
import listener.TextEventListener;

/**
 * Places the hover canvas container in a host view and keeps the
 * hover pointer manager that builds the hover icons.
 */
public final class HoverPointerController implements HoverHost {

    /** Flag indicating whether hover mode is enabled. */
    public boolean hoverEnabled;

    /** Application context. */
    public Context context;

    /** Parent view group for the canvas container. */
    public ViewGroup hostView = null;

    /** Resource ID map for canvas container. */
    public HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();

    /** Resource name map for embedded icon paths. */
    public HashMap<String, String> resourceNames = new HashMap<String, String>();

    /** Hover pointer manager for icon management. */
    public HoverPointerManager hoverManager = null;

    /** Canvas container for hover icon rendering. */
    public ViewGroup canvasContainer = null;

    /** External pen event listener. */
    public PenEventListener penListener = null;

    /** External text event listener. */
    public TextEventListener textListener = null;

    /** External setting value listener. */
    public IntChangeListener settingListener = null;

    /** View manager for accessing view state. */
    public HoverController controller = new NoOpHoverController();

    /** Hover state provider for icon state management. */
    public HoverStateProvider stateProvider = new NoOpHoverStateProvider();

    /**
     * Constructs a HoverPointerController with the specified parameters.
     *
     * @param context application context
     * @param isEnabled whether hover is enabled
     */
    public HoverPointerController(Context context, boolean isEnabled) {
        // The manager is wired to its host, provider and controller only in setup. Until then
        // refreshHoverIcon returns at once.
        this.context = context;
        this.hoverEnabled = isEnabled;
        hoverManager = new HoverPointerManager(context);
    }

    /**
     * Sets up the hover pointer controller with all required components.
     *
     * @param hostViewGroup parent view group
     * @param targetContainer container to attach the canvas
     * @param resIds resource ID map
     * @param resNames resource name map for icon paths
     */
    public void setup(ViewGroup hostViewGroup, ViewGroup targetContainer,
                       HashMap resIds, HashMap resNames) {

        // The caller's maps replace the defaults as given, including null, and are used unchecked
        // as String-keyed maps.
        resourceIds = resIds;
        resourceNames = resNames;
        hostView = hostViewGroup;
        canvasContainer = targetContainer;

        if (hoverManager != null) {
            hoverManager.host = this;
            // The manager keeps the objects current at this call; assigning new ones to these
            // fields later does not reach it.
            hoverManager.stateProvider = stateProvider;
            hoverManager.controller = controller;
        }

        if (resNames != null) {
            // A missing key sets the shared path to null, which turns off the prefixed asset
            // lookup for all canvases.
            HoverIconCanvas.sdkResourcePath =
                (String) resNames.get("R.string.sdk_resource_path");
        }

        final int DEFAULT_POINTER = 0;
        final int HOVER_MODE = 1;
        final int EMBEDDED_MODE = 2;

        if (hostViewGroup != null) {
            if (canvasContainer == null) {
                // A container is created only when none was passed and initialize succeeds. The
                // no-op controller returns false, which leaves it null.
                if (controller.initialize(context, resourceIds, resourceNames)) {
                    canvasContainer = controller.createCanvasContainer();
                }
            } else {
                controller.attachContainer(canvasContainer);
            }

            if (hoverEnabled) {
                // isSupportedMode(2) is always true, so the pointer mode is set whenever a host is
                // given: 0 when hover is enabled, 1 when disabled.
                if (isSupportedMode(EMBEDDED_MODE)) {
                    controller.setPointerMode(DEFAULT_POINTER);
                }
            } else {
                if (isSupportedMode(EMBEDDED_MODE)) {
                    controller.setPointerMode(HOVER_MODE);
                }
            }

            // The scan keeps the container from being added to this host twice. addView runs only
            // with a non-null container.
            boolean isChild = false;
            for (int i = 0, count = hostViewGroup.getChildCount(); i < count; i ++) {
                View view = hostViewGroup.getChildAt(i);
                if (view != null && view.equals(canvasContainer)) {
                    isChild = true;
                    break;
                }
            }

            if (!isChild && canvasContainer != null) {
                hostViewGroup.addView(canvasContainer);
            }
        }

        // This also runs without a host view, so a container can be attached without being added
        // to any view.
        if (canvasContainer != null) {
            controller.attachContainer(canvasContainer);
        }
    }

    /**
     * Checks whether the given mode is one of the modes 1 to 4.
     *
     * @param spenActionMode the mode to check
     * @return true if the mode is supported
     */
    public static boolean isSupportedMode(int spenActionMode) {
        // Modes 1 to 4 are accepted; every other value, including 0, is rejected.
        switch (spenActionMode) {
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                return false;
        }
        return true;
    }
}

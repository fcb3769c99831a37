package device;

import android.content.Context;

/**
 * Stand-in for the pen SDK's HoverSupport (the device SDK is not available): only what this project
 * calls.
 */
public class HoverSupport {
    /** The pen SDK's hover feature is never present here. */
    public static boolean isSdkAvailable() {
        return false;
    }

    /** Whether the device reports pen hovering. */
    public static boolean isHoverSupported(Context context) {
        return context != null && context.getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui");
    }
}

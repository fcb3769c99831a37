/*
 * Both handleTouch and the constructor throw a RuntimeException whenever they are called.
 */
package app.touch;

import android.view.MotionEvent;

public final class TouchHandler {

    public static boolean handleTouch(MotionEvent motionEvent) {
        throw new RuntimeException("Stub!");
    }

    public TouchHandler() {
        throw new RuntimeException("Stub!");
    }
}

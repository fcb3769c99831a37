/*
 * Looks up, at class load, a static method a on TouchHandler that takes a MotionEvent, for
 * PalmRejection to invoke.
 */
package app.draw;

import android.view.MotionEvent;

import app.touch.TouchHandler;

import java.lang.reflect.Method;

public final class PalmReflection {

    public static Method checkMethod;
    public static Class<?> eventClass;

    static {
        try {
            // eventClass is set before getMethod, so on failure it is non-null while checkMethod
            // stays null.
            eventClass = TouchHandler.class;
            checkMethod = eventClass.getMethod("a", MotionEvent.class);
        } catch(Exception exception) {}
    }
}

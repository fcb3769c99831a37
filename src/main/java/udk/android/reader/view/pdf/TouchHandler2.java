/*
 * Per-phase touch callbacks, down, up and move, each returning a boolean result.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

/** Mode-specific touch dispatch. */
public interface TouchHandler2 {
    boolean onTouchDown(MotionEvent ev);
    boolean onTouchUp(MotionEvent ev);
    boolean onTouchMove(MotionEvent ev);
}

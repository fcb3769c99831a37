/*
 * Exercises PalmRejection.isPalmTouch with single-pointer events that differ only in action and
 * tool type. Its answers depend on three static values: the palm-rejection switch in
 * LibConfiguration, and the pen-detected flag and active pointer id in DeviceModels. Each test
 * sets the ones it needs, and reset puts all three back after each test, so one test's pointer
 * claim cannot leak into another.
 */
package app.draw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import udk.android.reader.env.LibConfiguration;

@RunWith(RobolectricTestRunner.class)
public class PalmRejectionTest {
    /**
     * Builds a one-pointer event with id 0 at (10, 10); the long obtain overload is used because
     * only it lets the tool type be set.
     */
    private static MotionEvent touch(int action, int toolType) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = 0;
        p.toolType = toolType;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = 10;
        c.y = 10;
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {p},
                new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @After
    public void reset() {
        LibConfiguration.PALM_REJECTION = false;
        DeviceModels.penDetected = false;
        DeviceModels.activePointerId = -1;
    }

    /** With palm rejection on, a finger touch is refused and a pen touch goes through. */
    @Test
    public void refusesFingerAndPassesPen() {
        LibConfiguration.PALM_REJECTION = true;
        assertTrue(PalmRejection.isPalmTouch(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER)));
        assertFalse(PalmRejection.isPalmTouch(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS)));
    }

    /** On a pen device the stylus claims the pointer until it lifts; a finger never claims it. */
    @Test
    public void penDeviceFollowsTheClaimedPointer() {
        LibConfiguration.PALM_REJECTION = true;
        DeviceModels.penDetected = true;
        // Pen detection is on but no stylus has claimed the pointer yet, and the finger is still
        // refused.
        assertTrue(PalmRejection.isPalmTouch(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER)));
        // This stylus down claims pointer id 0.
        assertFalse(PalmRejection.isPalmTouch(touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS)));
        // The stylus lift passes and ends its claim.
        assertFalse(PalmRejection.isPalmTouch(touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS)));
        // After the lift, a finger move on the same id is refused, so the released pointer is not
        // handed to the finger.
        assertTrue(PalmRejection.isPalmTouch(touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER)));
    }
}

/*
 * Filters touches for drawing: isPalmTouch returns true for events to ignore. With rejection off,
 * everything passes. On pen devices, only the pointer latched as the stylus in
 * DeviceModels.activePointerId is accepted. Otherwise the reflected check decides, and failing
 * that, the tool type.
 */
package app.draw;

import android.view.MotionEvent;

import udk.android.reader.env.LibConfiguration;

public final class PalmRejection {

    // Returns true when the touch does not come from the pen and should be ignored.
    public static boolean isPalmTouch(MotionEvent motionevent) {
        boolean flag = false;
        int j = -1;
        if (!LibConfiguration.PALM_REJECTION) {
            return false;
        }
        if (DeviceModels.penDetected) {
            if (DeviceModels.penDetected) {
                // The index comes from the action's pointer-index bits, so action 0x0105 gives
                // pointer 1.
                int i = (motionevent.getAction() & 0xff00) >> 8;
                int k = motionevent.getPointerId(i);
                if (DeviceModels.activePointerId == -1) {
                    // Only a stylus tool type (2, mapped to 512) sets the latch. Fingers, erasers
                    // and other tools leave it unset, so their events are rejected.
                    int l = motionevent.getToolType(i);
                    if (l == 1) {
                        l = 0;
                    } else
                    if (l == 2) {
                        l = 512;
                    } else
                    if (l == 4) {
                        l = 1024;
                    } else {
                        l = 0;
                    }
                    flag = false;
                    if (l == 512 || l == 2560) {
                        flag = true;
                    }
                    if (flag) {
                        DeviceModels.activePointerId = k;
                    }
                }
                flag = false;
                if (k == DeviceModels.activePointerId) {
                    flag = true;
                }
                // A plain ACTION_UP releases the latch for the next stroke. The up event itself is
                // still judged against the old id.
                if (motionevent.getAction() == 1) {
                    DeviceModels.activePointerId = -1;
                }
            }
            return !flag;
        }
        int i1 = j;
        if (PalmReflection.eventClass != null) {
            try {
                // A null checkMethod or a throwing call leaves i1 at -1, so control falls through
                // to the tool-type test.
                i1 = ((Boolean) PalmReflection.checkMethod.invoke(null, new Object[]{
                        motionevent
                })).booleanValue() ? 1 : 0;
            } catch (Exception exception) {
            }
            if (i1 >= 0) {
                return i1 > 0;
            }
        }
        // Stylus, eraser and mouse input are accepted; anything else is rejected.
        i1 = motionevent.getToolType(motionevent.getActionIndex());
        return i1 != 2 && i1 != 4 && i1 != 3;
    }
}

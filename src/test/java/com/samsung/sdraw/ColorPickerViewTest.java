/*
 * Checks that a touch on the colour picker reports the colour under the finger to its listener.
 * The test lays the picker out at a fixed size, then sends two single ACTION_DOWN events. After
 * each one it reads the colour that the listener stored, checking the alpha exactly and each RGB
 * channel within a tolerance.
 */
package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerViewTest {
    /** The picker reports the colour under the finger: the hue at mid height, near-white at the top, always with alpha 0xFE. */
    @Test
    public void touchReportsTheColourUnderTheFinger() {
        ColorPickerView picker = new ColorPickerView(RuntimeEnvironment.getApplication());
        // A height of 101 gives rows 0..100, so y=50 is the exact middle row.
        picker.layout(0, 0, 200, 101);
        final int[] reported = {0};
        picker.listener = color -> reported[0] = color;

        // At x=0 and mid height the expected colour is pure red, within 8 per channel.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 50, 0));
        assertEquals(0xFE, Color.alpha(reported[0]));
        assertEquals(255, Color.red(reported[0]), 8);
        assertEquals(0, Color.green(reported[0]), 8);
        assertEquals(0, Color.blue(reported[0]), 8);

        // At the top row the colour is near white (254 per channel, within 4), whatever x is.
        picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        assertEquals(0xFE, Color.alpha(reported[0]));
        assertEquals(254, Color.red(reported[0]), 4);
        assertEquals(254, Color.green(reported[0]), 4);
        assertEquals(254, Color.blue(reported[0]), 4);
    }
}

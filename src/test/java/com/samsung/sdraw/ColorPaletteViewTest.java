package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPaletteViewTest {
    /** A tap on row 2, column 3 of the 2x8 grid selects colour 10 and tells the listener. */
    @Test
    public void tapSelectsTheColourUnderTheFinger() {
        ColorPaletteView palette = new ColorPaletteView(RuntimeEnvironment.getApplication());
        palette.layout(0, 0, 400, 100);
        final int[] picked = {0, -2};
        palette.listener = (color, index) -> { picked[0] = color; picked[1] = index; };

        // cells are 49 px wide with a 2 px gap, 49 px tall
        palette.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2 * 51 + 10, 49 + 10, 0));

        assertEquals(10, palette.selectedIndex);
        assertEquals(10, picked[1]);
        assertEquals(palette.colors[10], picked[0]);
    }
}

/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, for three colour-picker
 * views: the hue bar, the saturation/value box and the opacity bar. The first two tests build a
 * bare Activity, size the view with explicit layout params and idle the main looper so layout
 * runs. They then check drawn pixels or listener callbacks. The opacity test builds its views
 * directly and checks their visibility and range.
 */
package udk.android.colorpicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import kr.co.obdafen.ebook.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {

    /** The hue bar gets its hues once laid out (red to red along its width) and moving it picks a hue. */
    @Test public void hueBarPicksAHue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HuePicker bar = new HuePicker(activity, null);
        // A 360 px width gives one pixel per degree, so the pixel at x should carry hue x.
        activity.setContentView(bar, new LinearLayout.LayoutParams(360, 40));
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap hues = ((BitmapDrawable) bar.getProgressDrawable()).getBitmap();
        assertEquals(360, hues.getWidth());
        float[] hsv = new float[3];
        // Pixel (120, 20) sits mid-height at x 120; its hue must be 120 within 2 degrees.
        Color.colorToHSV(hues.getPixel(120, 20), hsv);
        assertEquals(120, hsv[0], 2);
        // A one-element array lets the lambda store the value it receives.
        int[] picked = {-1};
        bar.setOnHuePickedListener(hue -> picked[0] = hue);
        // setProgress(200) is expected to report hue 200 to the listener straight away.
        bar.setProgress(200);
        assertEquals(200, picked[0]);
    }

    /** A touch in the saturation/value box picks the colour there: top right is the pure hue, the bottom black. */
    @Test public void satValBoxPicksTheColourTouched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SatValPicker box = new SatValPicker(activity, null);
        activity.setContentView(box, new LinearLayout.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        int[] picked = {0};
        box.setOnColorSelectedListener(color -> picked[0] = color);
        box.setHue(240);
        long t = SystemClock.uptimeMillis();
        // With hue 240 set, a touch at (200, 0), the top-right corner of the 200 by 200 box, means
        // full saturation and value: pure blue.
        box.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 0, 0));
        assertEquals(Color.BLUE, picked[0]);
        // Moving to y 200, the bottom edge, gives zero value, which is black whatever the x.
        box.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertEquals(Color.BLACK, picked[0]);
    }

    /** The opacity bar runs over 256 alpha values and hides when its layout says showOpacity="false". */
    @Test public void opacityBarHidesWhenTold() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(View.VISIBLE, new OpacityPicker(activity, null).getVisibility());
        // The attribute set built here carries showOpacity false, as a layout would.
        OpacityPicker hidden = new OpacityPicker(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.showOpacity, "false").build());
        assertEquals(View.GONE, hidden.getVisibility());
        // A max of 255 covers alpha values 0 to 255, 256 in all.
        assertEquals(255, hidden.getMax());
    }
}

/*
 * Tests the SDK canvas facade inside a real view hierarchy. The shown helper puts a 300x300 canvas
 * into an activity and runs the pending main-looper work. One test draws a stroke and checks that
 * undo becomes possible, then attaches and shows a settings panel. The other writes text settings
 * through the facade and through the attached settings view, then reads them back as TextInfo. In
 * that case the size is clamped into 5..20. Both tests must call createSettingView before
 * attachSettingView, because settingView2 is only read after it.
 */
package com.samsung.spen.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import com.samsung.sdraw.TextSettings;
import info.TextInfo;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasViewWrapperTest {
    /** Through the SDK facade: a stroke can be undone, and the pen settings panel is shown on request. */
    @Test
    public void facadeDrawsAndShowsPenPanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The canvas starts with nothing to undo.
        CanvasViewWrapper canvas = shown(activity);
        assertFalse(canvas.isUndoable());
        // All three events share the down time t, with event times 10 ms apart, so they form a
        // single gesture.
        long t = SystemClock.uptimeMillis();
        // A horizontal stroke at y=50, from x=20 to x=150, inside the 300x300 canvas.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 50, 0));
        assertTrue(canvas.isUndoable());
        assertTrue(canvas.createSettingView(activity, new HashMap<String, Integer>(), new HashMap<String, String>()));
        assertTrue(canvas.attachSettingView(canvas.settingView2));
        // Panel index 1 is shown and must then report as visible.
        assertTrue(canvas.showSettingView(1, true));
        assertTrue(canvas.isSettingViewVisible(1));
    }

    /** The text info hands on the canvas's text style and size (held to 5..20); the settings panel's those of its own settings. */
    @Test
    public void textInfoCarriesTheTextSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CanvasViewWrapper canvas = shown(activity);
        assertTrue(canvas.createSettingView(activity, new HashMap<String, Integer>(), new HashMap<String, String>()));
        assertTrue(canvas.attachSettingView(canvas.settingView2));
        TextSettings text = canvas.getTextSettingInfo();
        text.style = 1;
        // A size of 30 is above the range, so TextInfo reports it as 20.
        text.size = 30;
        TextInfo info = canvas.getTextInfo();
        assertEquals(1, info.style);
        assertEquals(20, info.size);
        // These fields belong to the settings view's own text settings, not the canvas's;
        // getSettingTextInfo reads these.
        canvas.settingView.textSetting.style = 2;
        // A size of 3 is below the range, so TextInfo reports it as 5.
        canvas.settingView.textSetting.size = 3;
        info = canvas.getSettingTextInfo();
        assertEquals(2, info.style);
        assertEquals(5, info.size);
    }

    /**
     * Measures and lays out with EXACTLY 300 px so that the canvas has its final size before any
     * touch. Idling the main looper then runs whatever work was posted during setup.
     */
    private static CanvasViewWrapper shown(Activity activity) {
        RelativeLayout layout = new RelativeLayout(activity);
        CanvasViewWrapper canvas = new CanvasViewWrapper(activity);
        layout.addView(canvas, new RelativeLayout.LayoutParams(300, 300));
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 300);
        ShadowLooper.idleMainLooper();
        return canvas;
    }
}

package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasViewTest {
    private CanvasView canvas;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        canvas = new CanvasView(activity);
        layout.addView(canvas, new RelativeLayout.LayoutParams(200, 200));
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 200);
        ShadowLooper.idleMainLooper();
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    private int pixel(int x, int y) {
        Bitmap bitmap = canvas.createCanvasBitmap(false);
        return bitmap.getPixel(x, y);
    }

    /** A pen stroke drawn by touch shows in the canvas picture. */
    @Test
    public void penStrokeAppears() {
        assertEquals(0, Color.alpha(pixel(100, 50)));
        drag(20, 50, 180, 50);
        assertTrue(Color.alpha(pixel(100, 50)) > 0);
    }

    /** The eraser removes the part of a stroke it crosses and leaves the rest. */
    @Test
    public void eraserRemovesWhatItCrosses() {
        drag(20, 50, 180, 50);
        canvas.setActionMode(2);
        drag(100, 10, 100, 90);
        assertEquals(0, Color.alpha(pixel(100, 50)));
        assertTrue(Color.alpha(pixel(40, 50)) > 0);
    }

    /** Undo hides the last stroke and redo brings it back; the history listener is told what can be done. */
    @Test
    public void undoAndRedoStepThroughHistory() {
        final boolean[] state = new boolean[2];
        canvas.setOnHistoryChangeListener(new CanvasView.DualBooleanCallback() {
            @Override
            public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                state[0] = canUndo;
                state[1] = canRedo;
            }
        });
        drag(20, 50, 180, 50);
        assertTrue(state[0]);
        assertFalse(state[1]);
        assertTrue(canvas.engine.undo());
        assertEquals(0, Color.alpha(pixel(100, 50)));
        assertFalse(state[0]);
        assertTrue(state[1]);
        assertTrue(canvas.engine.redo());
        assertTrue(Color.alpha(pixel(100, 50)) > 0);
        assertFalse(canvas.engine.redo());
    }

    /** getData gives a PNG of the drawing, and setData puts it on another canvas. */
    @Test
    public void getDataAndSetDataRestoreTheDrawing() {
        drag(20, 50, 180, 50);
        byte[] png = canvas.getData();
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        setUp();
        assertEquals(0, Color.alpha(pixel(100, 50)));
        canvas.setData(png);
        assertTrue(Color.alpha(pixel(100, 50)) > 0);
    }

    /** A colour and size picked in the pen panel are used for the next stroke. */
    @Test
    public void penPanelChangesTheNextStroke() {
        SettingView panel = new SettingView(canvas.getContext(), null, null);
        canvas.setSettingView(panel);
        panel.getPenSettingView();
        panel.penSizeBar.setProgress(30);
        panel.penColorPalette.listener.onColorSelected(Color.RED, 3);
        drag(20, 100, 180, 100);
        int red = pixel(100, 100);
        assertEquals(Color.RED, red | 0xFF000000);
        assertTrue(Color.alpha(pixel(100, 110)) > 0);
    }

    /** Bucket fill paints the inside of a closed shape in the fill colour and leaves the outside. */
    @Test
    public void bucketFillFillsAClosedShape() {
        drag(40, 40, 160, 40);
        drag(160, 40, 160, 160);
        drag(160, 160, 40, 160);
        drag(40, 160, 40, 40);
        canvas.brushSettings.setColor(Color.BLUE);
        canvas.setActionMode(5);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(Color.BLUE, pixel(100, 100));
        assertEquals(0, Color.alpha(pixel(10, 10)));
    }

    /** The cache brings the drawing back after the view is detached and attached again. */
    @Test
    public void cacheRestoresDrawingAfterReattach() {
        ShadowStatFs.registerStats("/mnt/sdcard", 100000, 100000, 100000);
        drag(20, 50, 180, 50);
        RelativeLayout layout = (RelativeLayout) canvas.getParent();
        layout.removeView(canvas);
        layout.addView(canvas, new RelativeLayout.LayoutParams(200, 200));
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 200);
        ShadowLooper.idleMainLooper();
        assertEquals(1, canvas.engine.sceneData.objects.size());
        assertTrue(Color.alpha(pixel(100, 50)) > 0);
    }
}

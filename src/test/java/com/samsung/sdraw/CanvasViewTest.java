/*
 * Drives CanvasView end to end under Robolectric with native graphics. Each test puts a 400 by 400
 * canvas in an activity, feeds it synthetic touch events, and then reads pixels from the canvas
 * bitmap or inspects the engine's scene data and history. The helpers build drags, taps and
 * two-finger events and force a measure, a layout and a main-looper idle, so queued work is done
 * before each check. Setting panels are built on the canvas context and attached with
 * setSettingView, and choices made in them must reach the next stroke, text box, eraser or fill.
 */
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
    /**
     * Replaced on every setUp call; one test calls setUp again to get a blank canvas in a new
     * activity.
     */
    private CanvasView canvas;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The RelativeLayout parent is what relayout and the reattach test reach through
        // getParent.
        RelativeLayout layout = new RelativeLayout(activity);
        canvas = new CanvasView(activity);
        layout.addView(canvas, new RelativeLayout.LayoutParams(SIZE, SIZE));
        activity.setContentView(layout);
        relayout();
    }

    /**
     * Used both as the exact layout size and as the bound of the pixel scans, so every coordinate
     * in the tests stays within 0 to 399.
     */
    private static final int SIZE = 400;

    /**
     * Measures and lays out the parent at exactly SIZE by SIZE, then idles the main looper so
     * posted work has run before the next check.
     */
    private void relayout() {
        View layout = (View) canvas.getParent();
        layout.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, SIZE, SIZE);
        ShadowLooper.idleMainLooper();
    }

    /**
     * One down, ten evenly spaced moves and an up: drag(20, 50, 180, 50) moves through x = 36, 52,
     * ..., 180 in steps of 16 at 10 ms intervals, and the up comes 120 ms after the down.
     */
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
        // Calls createCanvasBitmap on every read rather than keeping a bitmap, so each check sees
        // the state at that moment.
        Bitmap bitmap = canvas.createCanvasBitmap(false);
        return bitmap.getPixel(x, y);
    }

    /** A stroke drawn by touch with each pen type (pen, brush, pencil, highlighter, brush pen) shows in the canvas picture. */
    @Test
    public void strokeOfEachPenTypeAppears() {
        // Each pen type draws on its own row, y = 30, 90, 150, 210, 270, so strokes never overlap
        // and the blank check before each drag holds.
        int[] penTypes = {0, 1, 2, 3, 5};
        for (int i = 0; i < penTypes.length; i++) {
            canvas.penSettingInfo.setSelectedIndex(penTypes[i]);
            canvas.penSettingInfo.setThickness(8);
            int y = 30 + i * 60;
            assertEquals(0, Color.alpha(pixel(100, y)));
            drag(20, y, 180, y);
            assertTrue("pen type " + penTypes[i], Color.alpha(pixel(100, y)) > 0);
        }
    }

    /** The eraser removes the part of a stroke it crosses and leaves the rest. */
    @Test
    public void eraserRemovesWhatItCrosses() {
        // The later vertical drag at x = 100 crosses this stroke at (100, 50); the point (40, 50)
        // is 60 px away and keeps its ink.
        drag(20, 50, 180, 50);
        canvas.setActionMode(2);
        drag(100, 10, 100, 90);
        assertEquals(0, Color.alpha(pixel(100, 50)));
        assertTrue(Color.alpha(pixel(40, 50)) > 0);
    }

    /** Undo hides the last stroke and redo brings it back; the history listener is told what can be done. */
    @Test
    public void undoAndRedoStepThroughHistory() {
        // state[0] holds canUndo and state[1] holds canRedo, as the last listener call left them.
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
        // Undoing the only stroke leaves nothing to undo and one step to redo.
        assertTrue(canvas.engine.undo());
        assertEquals(0, Color.alpha(pixel(100, 50)));
        assertFalse(state[0]);
        assertTrue(state[1]);
        assertTrue(canvas.engine.redo());
        assertTrue(Color.alpha(pixel(100, 50)) > 0);
        // After the redo nothing is left to redo, so redo returns false.
        assertFalse(canvas.engine.redo());
    }

    /** A text box opened by a long press and deleted with its delete button stays gone after undoing and redoing everything. */
    @Test
    public void deletedTextBoxStaysGoneAfterUndo() {
        canvas.setActionMode(4);
        // The tap at (30, 30) opens a text box, and the tap at (350, 350) outside it closes the
        // box and keeps the text.
        tap(30, 30);
        canvas.textEditor.setText("WWWW");
        tap(350, 350);
        canvas.setActionMode(1);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
        // A down with no up, held for two seconds of looper time, acts as the long press that
        // reopens the box under (60, 60).
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(canvas.isEditing());
        // A down and an up on the close button through its delete listener delete the box.
        canvas.deleteTouchListener.onTouch(canvas.closeButton, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        canvas.deleteTouchListener.onTouch(canvas.closeButton, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // Everything is undone and then redone; the count stays at zero only if the delete is
        // replayed as well.
        while (canvas.engine.undo()) { }
        while (canvas.engine.redo()) { }
        assertEquals(0, canvas.engine.sceneData.getObjects(TextObject.class).size());
    }

    /** getData gives a PNG of the drawing, and setData puts it on another canvas. */
    @Test
    public void getDataAndSetDataRestoreTheDrawing() {
        drag(20, 50, 180, 50);
        byte[] png = canvas.getData();
        // 0x89 followed by P starts the PNG file signature.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        // setUp builds a new activity and canvas into the same field, so the blank check below
        // runs on the new canvas.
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
        // OR-ing in full alpha compares only the colour channels, so the test holds even if the
        // stroke is not fully opaque.
        assertEquals(Color.RED, red | 0xFF000000);
        // Ink at (100, 110), 10 px off the line's centre, means the stroke is more than about 20
        // px thick.
        assertTrue(Color.alpha(pixel(100, 110)) > 0);
    }

    /** Bucket fill paints the inside of a closed shape in the fill colour and leaves the outside. */
    @Test
    public void bucketFillFillsAClosedShape() {
        // Four drags draw a closed square outline with corners at (40, 40) and (160, 160).
        drag(40, 40, 160, 40);
        drag(160, 40, 160, 160);
        drag(160, 160, 40, 160);
        drag(40, 160, 40, 40);
        canvas.brushSettings.setColor(Color.BLUE);
        canvas.setActionMode(5);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        // Exact equality, so the fill at the centre must be opaque blue.
        assertEquals(Color.BLUE, pixel(100, 100));
        // (10, 10) lies outside the square, so the fill must not leak past the outline.
        assertEquals(0, Color.alpha(pixel(10, 10)));
    }

    /** The cache brings the drawing back after the view is detached and attached again. */
    @Test
    public void cacheRestoresDrawingAfterReattach() {
        // Registers block counts for /mnt/sdcard with Robolectric's StatFs shadow, so a free-space
        // query on that path gets an answer.
        ShadowStatFs.registerStats("/mnt/sdcard", 100000, 100000, 100000);
        drag(20, 50, 180, 50);
        RelativeLayout layout = (RelativeLayout) canvas.getParent();
        // The same view object is detached and added again, and relayout then lays it out afresh.
        layout.removeView(canvas);
        layout.addView(canvas, new RelativeLayout.LayoutParams(SIZE, SIZE));
        relayout();
        // Exactly one object after the reattach, so the drawing came back without being doubled.
        assertEquals(1, canvas.engine.sceneData.objects.size());
        assertTrue(Color.alpha(pixel(100, 50)) > 0);
    }

    /**
     * A down and an up 20 ms apart at one point, then an idle of the main looper.
     */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** In text mode a tap opens a text box that is typed into, moved, resized, and drawn once it closes. */
    @Test
    public void textBoxIsTypedMovedResizedAndDrawn() {
        canvas.setActionMode(4);
        tap(30, 30);
        assertTrue(canvas.isEditing());
        canvas.textEditor.setText("WWWW");
        // Laid out again so the editor's size and position are current before they are read.
        relayout();
        android.graphics.Point before = canvas.getTextBoxPosition();
        long t = SystemClock.uptimeMillis();
        View handle = canvas.handleButton;
        // The handle moves from (100, 100) to (150, 140), a shift of +50 and +40 that the box
        // position must follow exactly.
        canvas.textTouchListener.onTouch(handle, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        canvas.textTouchListener.onTouch(handle, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 140, 0));
        canvas.textTouchListener.onTouch(handle, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 140, 0));
        relayout();
        android.graphics.Point moved = canvas.getTextBoxPosition();
        assertEquals(before.x + 50, moved.x);
        assertEquals(before.y + 40, moved.y);
        int width = canvas.textEditor.getWidth();
        View editor = canvas.textEditor;
        // Edge handles resize a box that is not taking typing touches.
        editor.setFocusableInTouchMode(false);
        // Grabs 5 px inside the right edge at mid-height and pulls 40 px to the right, from width
        // - 5 to width + 35.
        canvas.touchListener.onTouch(editor, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_DOWN, width - 5, editor.getHeight() / 2, 0));
        canvas.touchListener.onTouch(editor, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, width + 35, editor.getHeight() / 2, 0));
        canvas.touchListener.onTouch(editor, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, width + 35, editor.getHeight() / 2, 0));
        relayout();
        assertTrue(canvas.textEditor.getWidth() > width);
        tap(350, 350);
        assertFalse(canvas.isEditing());
        assertEquals(1, canvas.engine.sceneData.getObjects(TextObject.class).size());
        Bitmap bitmap = canvas.createCanvasBitmap(false);
        int inked = 0;
        // Any pixel that is not transparent counts, since this test sets no text colour.
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) inked++;
            }
        }
        assertTrue(inked > 0);
    }

    /**
     * Counts exact ARGB matches only, so blended edge pixels are left out; one exact pixel is
     * enough for the tests that use it.
     */
    private int countPixels(int color) {
        Bitmap bitmap = canvas.createCanvasBitmap(false);
        int count = 0;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                if (bitmap.getPixel(x, y) == color) count++;
            }
        }
        return count;
    }

    /** A text colour picked in the text panel is used for the next text box. */
    @Test
    public void textPanelChangesTheNextText() {
        SettingView panel = new SettingView(canvas.getContext(), null, null);
        canvas.setSettingView(panel);
        panel.getTextSettingView();
        // Picked before the box opens, so it must carry over to the next box.
        panel.textColorPalette.listener.onColorSelected(Color.RED, 3);
        canvas.setActionMode(4);
        tap(30, 30);
        canvas.textEditor.setText("WWWW");
        tap(350, 350);
        // Exact red pixels exist only if the committed text was drawn in the chosen colour.
        assertTrue(countPixels(Color.RED) > 0);
    }

    /** Bold turned on and off again in the text panel leaves the open text box without bold. */
    @Test
    public void textPanelTurnsBoldOffAgain() {
        SettingView panel = new SettingView(canvas.getContext(), null, null);
        canvas.setSettingView(panel);
        panel.getTextSettingView();
        canvas.setActionMode(4);
        tap(30, 30);
        canvas.textEditor.setText("WW");
        relayout();
        // The attribute is read after one more character is typed following each style change.
        panel.textSetting.setStyle(1);
        canvas.textEditor.append("W");
        assertEquals(1, canvas.getTextAttribute());
        panel.textSetting.setStyle(0);
        canvas.textEditor.append("W");
        assertEquals(0, canvas.getTextAttribute());
    }

    /** An eraser size set in the eraser panel is used by the next eraser stroke. */
    @Test
    public void eraserPanelChangesTheNextEraser() {
        // A long stroke from x = 20 to 380, so there is ink on both sides of the later erase.
        drag(20, 50, 380, 50);
        SettingView panel = new SettingView(canvas.getContext(), null, null);
        canvas.setSettingView(panel);
        panel.getEraserSettingView();
        panel.eraserSizeBar.setProgress(60);
        canvas.setActionMode(2);
        drag(200, 10, 200, 90);
        // (222, 50) is 22 px from the eraser path at x = 200 and is cleared, while (260, 50), 60
        // px away, keeps ink; so the chosen size erases at least 22 px but less than 60 px either
        // side of the path.
        assertEquals(0, Color.alpha(pixel(222, 50)));
        assertTrue(Color.alpha(pixel(260, 50)) > 0);
    }

    /** A fill colour picked in the fill panel is used by the next bucket fill. */
    @Test
    public void fillPanelChangesTheNextFill() {
        SettingView panel = new SettingView(canvas.getContext(), null, null);
        canvas.setSettingView(panel);
        panel.getFillingSettingView();
        panel.colorPalette.listener.onColorSelected(Color.GREEN, 9);
        canvas.setActionMode(5);
        // With nothing drawn there is no outline, and the fill must cover the tapped point.
        tap(100, 100);
        assertEquals(Color.GREEN, pixel(100, 100));
    }

    /** A pen saved as a preset is listed, and deleting it takes it off the list. */
    @Test
    public void presetIsSavedListedAndDeleted() {
        SettingView panel = new SettingView(canvas.getContext(), null, null);
        canvas.setSettingView(panel);
        panel.getPenSettingView();
        panel.penSetting.setThickness(20);
        panel.savePreset();
        assertEquals(1, panel.presetAdapter.getCount());
        assertEquals(20, ((PenPreset) panel.presetAdapter.getItem(0)).values.thickness);
        // Deletes the preset at position 0; the view and id arguments of onClick are not needed
        // here.
        new PresetDeleteClickListener(panel, 0).onClick(null, 0);
        assertEquals(0, panel.presetAdapter.getCount());
        // The PRESET key is gone from the stored preferences, not only from the list.
        assertFalse(panel.presetManager.settings.preferences.contains("PRESET"));
    }

    /**
     * Two finger pointers with ids 0 and 1 and full pressure; the long obtain overload is needed
     * to give more than one pointer.
     */
    private MotionEvent twoFingers(long t, int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] xy = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i][0];
            coords[i].y = xy[i][1];
            coords[i].pressure = 1;
        }
        return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Spreading two fingers zooms the canvas in. */
    @Test
    public void pinchZoomsIn() {
        canvas.setZoomEnable(true);
        float before = canvas.getScale();
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        // POINTER_DOWN with pointer index 1 shifted into the action: the second finger lands at
        // (250, 200), 100 px from the first.
        canvas.dispatchTouchEvent(twoFingers(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200));
        // The fingers move to 200 px apart, twice the starting gap, which should raise the scale.
        canvas.dispatchTouchEvent(twoFingers(t + 20, MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
        canvas.dispatchTouchEvent(twoFingers(t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0));
        assertTrue(canvas.getScale() > before);
    }
}

package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The scene of one canvas session: five layer bitmaps (0 strokes over the background, 1 the
 * stroke being drawn, 2 images and text behind, 3 the overlay strokes, 4 images and text in
 * front), the objects drawn on them and the undo/redo history.
 * <p>
 * An undone object stays in {@link #objects}, hidden and moved to the end, and its command moves
 * to {@link #redoItems}; a new object drops what could be redone.
 */
public class BitmapCache {
    /** Told when objects are created, changed or deleted on the canvas. */
    public interface ObjectChangeListener {
        void onObjectCreated(DrawingObject object);

        void onObjectUpdated(DrawingObject object);

        void onObjectDeleted(DrawingObject object, boolean flag);

        /** Asked before a stroke is committed: true takes the stroke off the canvas. */
        default boolean onStroke(StrokeInfo info) {
            return false;
        }
    }

    public static final int LAYER_COUNT = 5;

    public CanvasSession session;
    public ArrayList<ScaledBitmapCanvas> canvases = new ArrayList<ScaledBitmapCanvas>();
    public LinkedList<CanvasObject> objects = new LinkedList<CanvasObject>();
    /** Newest first. */
    public LinkedList<TextSource> undoItems = new LinkedList<TextSource>();
    public LinkedList<TextSource> redoItems = new LinkedList<TextSource>();
    public ObjectChangeListener listener;
    public BitmapCacheWriter cacheWriter;
    /**
     * The fixed pictures of layer 0 and layer 3: drawn under the layer's objects whenever the
     * layer is rebuilt, saved and restored with the memo (setData puts its image in the second).
     */
    public Bitmap fixedStroke;
    public Bitmap fixedStroke2;
    /** The page background and its scaled copy. */
    public Bitmap background;
    public Bitmap backgroundBuffer;
    public Bitmap frameBitmap;
    public Bitmap tempBitmap;
    public Canvas cacheCanvas;
    public BitmapDrawable headerDrawable;
    public BitmapDrawable bodyDrawable;
    public BitmapDrawable footerDrawable;
    public BitmapDrawable pageDrawable;
    public BitmapDrawable overlayDrawable;
    public BitmapDrawable cursorDrawable;
    public BitmapDrawable layerDrawable;
    public BitmapDrawable backgroundDrawable;
    public int drawingLayer = 0;
    public int selectedLayer = 1;

    public BitmapCache(CanvasSession session) {
        this.session = session;
        // Slow strokes have their pixels written to the cache directory in the background.
        if (session != null && session.viewportHelper != null) {
            cacheWriter = new BitmapCacheWriter(session.viewportHelper);
            cacheWriter.setDaemon(true);
            cacheWriter.start();
        }
    }

    /** Makes the five layers at the given size (the first width and height are used). */
    public final void createLayers(int[] counts, int[] widths, int[] heights) {
        int width = Math.max(1, widths[0]);
        int height = Math.max(1, heights[0]);
        ArrayList<ScaledBitmapCanvas> old = canvases;
        canvases = new ArrayList<ScaledBitmapCanvas>();
        for (int i = 0; i < LAYER_COUNT; i++) {
            ScaledBitmapCanvas layer = new ScaledBitmapCanvas(width, height);
            if (i < old.size()) {
                ScaledBitmapCanvas previous = old.get(i);
                layer.scale = previous.scale;
                layer.offset = new PointF(previous.offset);
                layer.updateMatrix();
                layer.canvas.drawBitmap(previous.bitmap, 0, 0, null);
                previous.bitmap.recycle();
            }
            canvases.add(layer);
        }
        fixedStroke = resized(fixedStroke, width, height);
        fixedStroke2 = resized(fixedStroke2, width, height);
    }

    private static Bitmap resized(Bitmap old, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (old != null && !old.isRecycled()) {
            new Canvas(bitmap).drawBitmap(old, 0, 0, null);
            old.recycle();
        }
        return bitmap;
    }

    /** Empties every layer (the fixed pictures stay). */
    public final void releaseBitmap() {
        clearLayers();
    }

    public final void invalidate() {
        if (session != null) {
            session.invalidateView();
        }
    }

    public final void resizeLayers(int[] counts, int[] widths, int[] heights) {
        createLayers(counts, widths, heights);
    }

    public final Bitmap getLayerBitmap(int index) {
        if (index < 0 || index >= canvases.size()) {
            return null;
        }
        return canvases.get(index).bitmap;
    }

    public final Canvas getLayerCanvas(int index) {
        if (index < 0 || index >= canvases.size()) {
            return null;
        }
        return canvases.get(index).canvas;
    }

    /**
     * Readies a layer for drawing. Layers hold the scene at its own size, in scene coordinates
     * (the view applies the session's matrix when it draws them), so their canvases draw
     * untransformed.
     */
    public final void prepareLayer(int index) {
        if (index < 0 || index >= canvases.size()) {
            return;
        }
        canvases.get(index).canvas.setMatrix(null);
    }

    public final void clearLayer(int index) {
        Bitmap bitmap = getLayerBitmap(index);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    public final void clearLayers() {
        for (int i = 0; i < canvases.size(); i++) {
            clearLayer(i);
        }
    }

    /** Draws the visible objects of the list, then extra (if any), into the layer. */
    public final void drawObjects(int index, List<? extends CanvasObject> list, CanvasObject extra) {
        Canvas canvas = getLayerCanvas(index);
        if (canvas == null) {
            return;
        }
        prepareLayer(index);
        RectF viewport = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        if (list != null) {
            for (CanvasObject object : list) {
                if (object.visible) {
                    object.draw(canvas, viewport);
                }
            }
        }
        if (extra != null && extra.visible) {
            extra.draw(canvas, viewport);
        }
    }

    /** Draws one object into the layer. */
    public final void drawSprite(int index, CanvasObject sprite) {
        drawSprite(index, sprite, null);
    }

    /** Draws one object into the layer, only inside clip. */
    public final void drawSprite(int index, CanvasObject sprite, RectF clip) {
        Canvas canvas = getLayerCanvas(index);
        if (canvas == null || sprite == null) {
            return;
        }
        prepareLayer(index);
        canvas.save();
        if (clip != null && !clip.isEmpty()) {
            canvas.clipRect(clip);
        }
        sprite.draw(canvas, clip);
        canvas.restore();
    }

    /** Empties layer 1 (the stroke being drawn) inside rect, so the stroke can be drawn again there. */
    public final void restoreRect(RectF rect) {
        Canvas canvas = getLayerCanvas(1);
        if (canvas == null || rect == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(rect);
        canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        canvas.restore();
    }

    // ---- objects ----

    /** Adds an object on top; with history it can be undone, and whatever could be redone is dropped. */
    public final void addSprite(CanvasObject object, boolean history) {
        if (history) {
            dropRedo();
            undoItems.push(new AddStrokeCommand(object));
        }
        objects.add(object);
    }

    private void dropRedo() {
        for (TextSource item : redoItems) {
            if (item instanceof AddStrokeCommand) {
                objects.remove(((AddStrokeCommand) item).stroke);
            }
        }
        redoItems.clear();
    }

    public final boolean canUndo() {
        return !undoItems.isEmpty();
    }

    public final boolean canRedo() {
        return !redoItems.isEmpty();
    }

    /** Hides the newest added object and moves its command to the redo list. */
    public final boolean undo() {
        if (undoItems.isEmpty()) {
            return false;
        }
        TextSource item = undoItems.pop();
        if (item instanceof AddStrokeCommand) {
            CanvasObject object = ((AddStrokeCommand) item).stroke;
            object.visible = false;
            objects.remove(object);
            objects.add(object);
        }
        redoItems.push(item);
        redraw();
        return true;
    }

    /** Shows the last undone object again. */
    public final boolean redo() {
        if (redoItems.isEmpty()) {
            return false;
        }
        TextSource item = redoItems.pop();
        if (item instanceof AddStrokeCommand) {
            CanvasObject object = ((AddStrokeCommand) item).stroke;
            object.visible = true;
            objects.remove(object);
            objects.add(object);
        }
        undoItems.push(item);
        redraw();
        return true;
    }

    public final void remove(CanvasObject object) {
        objects.remove(object);
        dropCommands(undoItems, object);
        dropCommands(redoItems, object);
        object.release();
    }

    private static void dropCommands(LinkedList<TextSource> items, CanvasObject object) {
        Iterator<TextSource> it = items.iterator();
        while (it.hasNext()) {
            TextSource item = it.next();
            if (item instanceof AddStrokeCommand && ((AddStrokeCommand) item).stroke == object) {
                it.remove();
            }
        }
    }

    public final void clearObjects() {
        for (CanvasObject object : objects) {
            object.release();
        }
        objects.clear();
        undoItems.clear();
        redoItems.clear();
    }

    /** Empties the canvas: every object is hidden (the history still holds them) and the layers cleared. */
    public final void clearEditor() {
        for (CanvasObject object : objects) {
            object.visible = false;
            object.selected = false;
        }
        clearLayers();
    }

    public final void reset() {
        clearObjects();
        clearLayers();
    }

    private static boolean isOverlay(CanvasObject object) {
        return object.layerIndex == 3;
    }

    private static boolean isDrawing(CanvasObject object) {
        return !(object instanceof ImageObject) && !(object instanceof TextObject);
    }

    /** Visible strokes and fills below the overlay (drawn into layer 0). */
    public final LinkedList<CanvasObject> getBaseObjects() {
        LinkedList<CanvasObject> result = new LinkedList<CanvasObject>();
        for (CanvasObject object : objects) {
            if (object.visible && isDrawing(object) && !isOverlay(object)) {
                result.add(object);
            }
        }
        return result;
    }

    /** Visible strokes and fills of the overlay (layer 3). */
    public final LinkedList<CanvasObject> getOverlayObjects() {
        LinkedList<CanvasObject> result = new LinkedList<CanvasObject>();
        for (CanvasObject object : objects) {
            if (object.visible && isDrawing(object) && isOverlay(object)) {
                result.add(object);
            }
        }
        return result;
    }

    /** Visible objects of the type behind the strokes (layer 2). */
    public final LinkedList<CanvasObject> getBaseObjectsOfType(Class<?> type) {
        LinkedList<CanvasObject> result = new LinkedList<CanvasObject>();
        for (CanvasObject object : objects) {
            if (object.visible && type.isInstance(object) && !isOverlay(object)) {
                result.add(object);
            }
        }
        return result;
    }

    /** Visible objects of the type in front of the strokes (layer 4). */
    public final LinkedList<CanvasObject> getOverlayObjectsOfType(Class<?> type) {
        LinkedList<CanvasObject> result = new LinkedList<CanvasObject>();
        for (CanvasObject object : objects) {
            if (object.visible && type.isInstance(object) && isOverlay(object)) {
                result.add(object);
            }
        }
        return result;
    }

    public final ArrayList<CanvasObject> getObjects() {
        ArrayList<CanvasObject> result = new ArrayList<CanvasObject>();
        for (CanvasObject object : objects) {
            if (object.visible) {
                result.add(object);
            }
        }
        return result;
    }

    public final LinkedList<CanvasObject> getObjects(Class<?> type) {
        LinkedList<CanvasObject> result = new LinkedList<CanvasObject>();
        for (CanvasObject object : objects) {
            if (object.visible && type.isInstance(object)) {
                result.add(object);
            }
        }
        return result;
    }

    public final LinkedList<CanvasObject> getUnselectedObjects(Class<?> type) {
        LinkedList<CanvasObject> result = new LinkedList<CanvasObject>();
        for (CanvasObject object : objects) {
            if (object.visible && !object.selected && type.isInstance(object)) {
                result.add(object);
            }
        }
        return result;
    }

    public final ArrayList<CanvasObject> getSelectedObjects() {
        ArrayList<CanvasObject> result = new ArrayList<CanvasObject>();
        for (CanvasObject object : objects) {
            if (object.visible && object.selected) {
                result.add(object);
            }
        }
        return result;
    }

    /** The objects of the type on the canvas. */
    public final <T extends CanvasObject> LinkedList<T> filterObjects(Class<T> type) {
        LinkedList<T> result = new LinkedList<T>();
        for (CanvasObject object : objects) {
            if (object.visible && type.isInstance(object)) {
                result.add(type.cast(object));
            }
        }
        return result;
    }

    /** The undone objects of the type, which redo would bring back. */
    public final <T extends CanvasObject> LinkedList<T> filterReObjects(Class<T> type) {
        LinkedList<T> result = new LinkedList<T>();
        for (TextSource item : redoItems) {
            if (item instanceof AddStrokeCommand && type.isInstance(((AddStrokeCommand) item).stroke)) {
                result.add(type.cast(((AddStrokeCommand) item).stroke));
            }
        }
        return result;
    }

    // ---- layers ----

    /** Rebuilds every layer from the objects through the session's tool. */
    public final void redraw() {
        if (session != null && session.eventListener != null) {
            session.eventListener.onFinish(session, true);
        }
    }

    public final void refreshLayers() {
        redraw();
    }

    /** Redraws one layer from its objects. */
    public final void updateLayer(int index) {
        clearLayer(index);
        if (index == 0) {
            if (fixedStroke != null) {
                getLayerCanvas(0).drawBitmap(fixedStroke, 0, 0, null);
            }
            drawObjects(0, getBaseObjects(), null);
        } else if (index == 3) {
            if (fixedStroke2 != null) {
                getLayerCanvas(3).drawBitmap(fixedStroke2, 0, 0, null);
            }
            drawObjects(3, getOverlayObjects(), null);
        }
    }

    public final void updateLayerBounds(int index) {
        if (session != null) {
            session.invalidateView();
        }
    }

    public final void selectLayer(int index) {
        selectedLayer = index;
    }

    public final void setDrawingLayer(int index) {
        drawingLayer = index;
    }

    public final void clearCaches() {
        if (cacheWriter != null) {
            cacheWriter.interrupt();
            cacheWriter.taskQueue.clear();
        }
    }

    // ---- coordinates ----

    private Matrix viewMatrix() {
        return session == null ? new Matrix() : session.baseMatrix;
    }

    /** A point of the view in scene coordinates. */
    public final android.graphics.PointF toUniversalPoint(android.graphics.PointF point) {
        float[] values = {point.x, point.y};
        if (session != null) {
            session.inverseMatrix.mapPoints(values);
        }
        return new PointF(values[0], values[1]);
    }

    /** A point of the scene in view coordinates. */
    public final android.graphics.PointF mapPoint(android.graphics.PointF point) {
        float[] values = {point.x, point.y};
        viewMatrix().mapPoints(values);
        return new PointF(values[0], values[1]);
    }

    /** A rect of the scene in view coordinates. */
    public final RectF toScreenRect(RectF rect) {
        RectF result = new RectF(rect);
        viewMatrix().mapRect(result);
        return result;
    }

    /** The layer area in view coordinates, rounded out. */
    public final Rect getLayerRect(int index) {
        Bitmap bitmap = getLayerBitmap(index);
        return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}

package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.samsung.spen.lib.canvas.CanvasContainer;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import panel.ClearListener;

public class CanvasView extends View implements EditorHost {
    public ModeChangeListener modeChangeListener;
    public int stateFlags;
    public ImageView imageView;
    public int insertType;
    public HoverListenerCompat hoverHelper;
    public Drawable cursorDrawable;
    public CanvasSession engine;
    public SpannableStringBuilder pendingText;
    public Rect bounds;
    public boolean textChanged;
    public PenSettings penSettingInfo;
    public TextSettings textSettings;
    public IndexHolder activeHandle;
    public ArrayList<StrokeSprite> strokeList;
    public FillingManager brushSettings;
    public ArrayList<StrokeSprite> _redoStrokes;
    public EditText textEditor;
    public ArrayList<CanvasObject> itemList;
    public TextSettings changeListener;
    public LinkedList<DrawingObject> actionHistory;
    public ArrayList<ArrayList<Integer>> pointGroups;
    public PenSettings penSettingBackup;
    public SpannableStringBuilder justReleased;
    public boolean isReleased;
    public int instanceId;
    public CanvasListener canvasListener;
    public ObjectListener listener2;
    public int eraserMetaState;
    public int stylusMetaState;
    public SettingView settingView;
    public CanvasHandler handler;
    public DrawContext zoomController;
    public boolean textSettingsPending = false;
    public int defaultMode = 1;
    public boolean isVisible = true;
    public Object[] spanCache = new Object[7];
    public RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    public boolean isInitialized = false;
    public String assetPath = "";
    public String fontDirectory = "/system/fonts/";
    public int defaultTextSize = 10;
    public int scrollbarAlpha = 0;
    public boolean isSelecting = false;
    public boolean isMoving = false;
    public boolean textBoxViewsCreated = false;
    public DrawContext.ZoomListener zoomListener = new DrawContext.ZoomListener() {};
    public int lastToolType = 0;
    public TextMode.Listener selectionListener = new TextMode.Listener() {};
    public SelectMode.Listener modeListener = new SelectMode.Listener() {};
    public boolean zoomEnabled = true;
    public boolean changed = false;
    public DrawableSelectListener drawableListener = null;

    public static final class HoverListenerCompat {
        public View.OnHoverListener hoverListener;
        /**
         * The dispatcher forwards to whatever hoverListener is set at event time. With none set it
         * returns false, leaving the event unconsumed.
         */
        public View.OnHoverListener dispatcher = new View.OnHoverListener() {
            @Override
            public final boolean onHover(View view, MotionEvent event) {
                View.OnHoverListener listener = HoverListenerCompat.this.hoverListener;
                if (listener != null) {
                    return listener.onHover(view, event);
                }
                return false;
            }
        };
    }

    public interface DualBooleanCallback {
        void onHistoryChanged(boolean canUndo, boolean canRedo);
    }

    public interface ModeChangeListener {}

    public interface ObjectListener {}

    public void setActionMode(int mode) {
        // Does nothing without a tool or when the requested mode is already active. Leaving a
        // selection re-enables zoom.
        if (engine.tool != null && engine.getMode() != mode) {
            if (isSelecting) {
                setZoomEnable(true);
                isSelecting = false;
            }
            if (mode == 1) {
                if (isMoving) {
                    setZoomEnable(true);
                    isMoving = false;
                }
                toggleEraser(false);
                if (isVisible) {
                    engine.setMode(1);
                } else {
                    int previousMode = engine.getMode();
                    engine.setMode(1);
                    // Leaving mode 4 recomputes the minimum zoom, because mode 4 forced it to 1.
                    if (previousMode == 4 && !isVisible) {
                        updateMinZoom(getWidth(), getHeight());
                    }
                }
            } else if (mode == 2) {
                if (isMoving) {
                    setZoomEnable(true);
                    isMoving = false;
                }
                if (getMode() == 1 && penSettingInfo != null) {
                    int penType = penSettingInfo.penType;
                    // Pen type 4 is not remembered as the last tool when switching to mode 2, so
                    // lastToolType keeps the type used before it.
                    if (penType != 4) {
                        lastToolType = penType;
                    }
                }
                toggleEraser(true);
                if (!isVisible) {
                    int previousMode = engine.getMode();
                    engine.setMode(2);
                    if (previousMode == 4 && !isVisible) {
                        updateMinZoom(getWidth(), getHeight());
                    }
                } else {
                    engine.setMode(2);
                }
            } else if (mode == 3) {
                // A locked config refuses modes 3 and 4 outright. The listener is not notified in
                // that case.
                if (engine.config.locked) {
                    return;
                }
                if (isMoving) {
                    setZoomEnable(true);
                    isMoving = false;
                }
                if (getMode() == 1 && penSettingInfo != null) {
                    lastToolType = penSettingInfo.penType;
                }
                if (!isVisible) {
                    int previousMode = engine.getMode();
                    engine.setMode(3);
                    if (previousMode == 4) {
                        updateMinZoom(getWidth(), getHeight());
                    }
                } else {
                    engine.setMode(3);
                }
            } else if (mode == 4) {
                if (engine.config.locked) {
                    return;
                }
                if (!textBoxViewsCreated) {
                    createTextBoxViews();
                    textBoxViewsCreated = true;
                }
                if (settingView != null) {
                    settingView.hide();
                }
                if (getMode() == 1 && penSettingInfo != null) {
                    lastToolType = penSettingInfo.penType;
                }
                engine.setMode(4);
                // Without isVisible, mode 4 pins zoom to 1 and disables zooming. isMoving records
                // that, so every mode except 4 turns zoom back on when it is entered.
                if (!isVisible) {
                    setMinZoom(1.0F);
                    applyZoom(1.0F);
                    if (zoomEnabled) {
                        isMoving = true;
                        setZoomEnable(false);
                    }
                }
            } else if (mode == 5) {
                if (isMoving) {
                    setZoomEnable(true);
                    isMoving = false;
                }
                if (getMode() == 1 && penSettingInfo != null) {
                    lastToolType = penSettingInfo.penType;
                }
                if (!isVisible) {
                    int previousMode = engine.getMode();
                    engine.setMode(5);
                    if (previousMode == 4) {
                        updateMinZoom(getWidth(), getHeight());
                    }
                } else {
                    engine.setMode(5);
                }
            }
            // Reached for every accepted change, after the engine mode has been set.
            if (modeChangeListener != null) {
                ((CanvasContainer.ModeChangeHandler) modeChangeListener).onModeChanged(mode);
            }
        }
    }

    @Override
    public final boolean isEditing() {
        // Editing means the editor exists and is visible. A hidden or absent editor counts as not
        // editing.
        return this.textEditor != null && this.textEditor.getVisibility() == VISIBLE;
    }

    /**
     * When loadPreviousContent is false the stage is wiped and the history listener is told
     * nothing can be undone or redone. Otherwise the clear is recorded in history and the bitmaps
     * are erased in place.
     */
    public final void resetCanvas(boolean loadPreviousContent) {
        if (engine == null) {
            return;
        }
        if (isEditing()) {
            engine.textMode.currentText = null;
            textEditor.setText("");
            hideEditor();
            onEditorHidden();
        }
        if (listener2 != null) {
            // Selected objects are deselected and reported to listener2 before anything is
            // cleared, so it sees each one go. Objects that are not text, image, stroke or fill
            // objects are skipped.
            for (CanvasObject item : engine.stage.objects) {
                if (item.isSelected()) {
                    item.deselect();
                    DrawingObject info;
                    if (item instanceof TextObject) {
                        info = ((TextObject) item).getInfo();
                    } else if (item instanceof ImageObject) {
                        info = ((ImageObject) item).getInfo();
                    } else if (item instanceof StrokeSprite) {
                        info = ((StrokeSprite) item).getInfo();
                    } else {
                        if (!(item instanceof FillObject)) {
                            continue;
                        }
                        info = ((FillObject) item).getInfo();
                    }
                    ((CanvasContainer.ObjectChangeHandler) listener2).onObjectChanged(info, false);
                }
            }
        }

        if (listener2 != null) {
            // cleared is true for a full reset, which also resets the container's undo/redo state.
            // Otherwise that state is only refreshed.
            boolean cleared = !loadPreviousContent;
            CanvasContainer container = ((CanvasContainer.ObjectChangeHandler) listener2).owner;
            if (cleared) {
                container.undoRedoState.reset();
            } else {
                container.undoRedoState.refresh();
            }
            ClearListener clearListener = container.clearListener;
            if (clearListener != null) {
                clearListener.onCanvasCleared(cleared);
            }
        }
        if (!loadPreviousContent) {
            if (engine.tool != null) {
                engine.stage.clearAll();
                engine.tool.invalidate(engine.stage.session, true);
                engine.notifyChanged();
                if (engine.historyListener != null) {
                    engine.historyListener.onHistoryChanged(false, false);
                }
            }
        } else {
            // With undo enabled, or with no session or config to ask, the objects are cleared and
            // a StrokeClearCommand is pushed so the clear itself can be undone. Otherwise the
            // stage objects are left for the erase below.
            if (engine.stage.session == null || engine.stage.session.config == null || engine.stage.session.config.undoEnabled) {
                engine.stage.clearObjects();
                engine.stage.history.push(new StrokeClearCommand(engine.stage));
            }
            if (engine.tool != null) {
                Stage stage = engine.stage;
                LinkedList<HistoryCommand> history = stage.history;
                // keep only the clear commands in the history
                if (history != null) {
                    int size = history.size();
                    // Walks from the end so each removal leaves the indices still to be visited
                    // unchanged.
                    while (--size >= 0) {
                        HistoryCommand command = stage.history.get(size);
                        if (!(command instanceof StrokeClearCommand)) {
                            stage.history.remove(command);
                        }
                    }
                }
                String cacheDirectory = stage.session.config.cacheDirectory;
                if (cacheDirectory != null) {
                    File[] files = new File(cacheDirectory).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // The .nomedia marker created in init survives; every other cached
                            // file for this instance is deleted.
                            if (!file.getName().equalsIgnoreCase(".nomedia")) {
                                file.delete();
                            }
                        }
                    }
                }
                if (stage.background != null && !stage.background.isRecycled()) {
                    stage.background.eraseColor(0);
                }
                if (stage.backgroundBuffer != null && !stage.backgroundBuffer.isRecycled()) {
                    stage.backgroundBuffer.eraseColor(0);
                }
                for (Layer layer : stage.layers) {
                    layer.bitmap.eraseColor(0);
                }
                if (stage.background != null && !stage.background.isRecycled()) {
                    stage.background.eraseColor(0);
                }
                if (stage.backgroundBuffer != null && !stage.backgroundBuffer.isRecycled()) {
                    stage.backgroundBuffer.eraseColor(0);
                }
                stage.redraw();
                engine.tool.invalidate(engine.stage.session, true);
                engine.notifyChanged();
                if (engine.historyListener != null) {
                    engine.historyListener.onHistoryChanged(engine.stage == null ? false : engine.stage.canUndo(), engine.stage != null ? engine.stage.canRedo() : false);
                }
            }
        }
        // The lists always end up non-null and empty, whether or not they existed before.
        if (strokeList == null) {
            strokeList = new ArrayList<StrokeSprite>();
        } else {
            strokeList.clear();
        }
        if (_redoStrokes == null) {
            _redoStrokes = new ArrayList<StrokeSprite>();
        } else {
            _redoStrokes.clear();
        }
        if (itemList == null) {
            itemList = new ArrayList<CanvasObject>();
        } else {
            itemList.clear();
        }
        if (pointGroups == null) {
            pointGroups = new ArrayList<ArrayList<Integer>>();
        } else {
            pointGroups.clear();
        }
    }

    /**
     * Deletes only the first selected image or text object. Returns true if one was removed or an
     * open editor was closed.
     */
    public boolean deleteSelectedObject() {
        for (CanvasObject item : engine.stage.objects) {
            if (item.isSelected()) {
                if (item instanceof ImageObject) {
                    if (listener2 != null) {
                        ImageInfo info = ((ImageObject) item).getInfo();
                        ((CanvasContainer.ObjectChangeHandler) listener2).onObjectChanged(info, false);
                    }
                    engine.stage.remove(item);
                    // Deleting an image returns to defaultMode.
                    setActionMode(defaultMode);
                    engine.notifyChanged();
                    if (engine.historyListener != null) {
                        engine.historyListener.onHistoryChanged(engine.stage.canUndo(), engine.stage.canRedo());
                    }
                    return true;
                } else if (item instanceof TextObject) {
                    // Pending text edits are committed before the object is reported and removed,
                    // so the reported info reflects the edit.
                    engine.textMode.commit(engine);
                    if (listener2 != null) {
                        TextInfo info = ((TextObject) item).getInfo();
                        ((CanvasContainer.ObjectChangeHandler) listener2).onObjectChanged(info, false);
                    }
                    engine.stage.remove(item);
                    item.deselect();
                    hideEditor();
                    onEditorHidden();
                    if (textEditor != null) {
                        textEditor.setText("");
                    }
                    engine.redraw(true);
                    if (engine.historyListener != null) {
                        engine.historyListener.onHistoryChanged(engine.stage.canUndo(), engine.stage.canRedo());
                    }
                    return true;
                }
            }
        }
        if (isEditing()) {
            hideEditor();
            onEditorHidden();
            if (textEditor != null) {
                textEditor.setText("");
            }
            return true;
        }
        return false;
    }

    public void sendTouchEvent(int action, float x, float y, int flags, long downTime, long eventTime) {
        Stage stage = engine.stage;
        if (stage == null) {
            return;
        }
        PointF touchPoint = new PointF(x, y);
        float[] coordinates = new float[2];
        coordinates[0] = touchPoint.x;
        coordinates[1] = touchPoint.y;
        // The point is mapped through the session matrix before dispatch, so callers pass
        // coordinates in the other space.
        stage.session.matrix.mapPoints(coordinates);
        PointF converted = new PointF(coordinates[0], coordinates[1]);
        // 1 = stylus button, 2 = eraser
        int metaState = 0;
        // Flags other than 1 and 2 send meta state 0, marking plain touch input.
        if (flags != 0) {
            if (flags == 1) {
                metaState = stylusMetaState;
            } else if (flags == 2) {
                metaState = eraserMetaState;
            }
        }
        // Only stroke input tools receive the synthetic event. Pressure and size are fixed at 1.0,
        // and the event is recycled right after handling, so the handler must not keep it.
        if (engine.tool instanceof StrokeInputTool) {
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, converted.x, converted.y, 1.0F, 1.0F, metaState, 0.0F, 0.0F, 0, 0);
            handleTouchEvent(event);
            event.recycle();
        }
    }

    public final void init() {
        isReleased = false;
        instanceId = hashCode();
        CanvasConfig config = (engine = new CanvasSession(this)).config;
        int id = instanceId;
        String directory = String.valueOf(config.cacheDirectory);
        // Each instance gets its own cache folder named after its hash code, e.g. "cache" and
        // 12345 give "cache/12345". resetCanvas deletes files from that folder only.
        config.cacheDirectory = new StringBuilder(directory).append("/").append(Integer.toString(id)).toString();
        try {
            String path = String.valueOf(config.cacheDirectory);
            String nomediaPath = new StringBuilder(path).append("/.nomedia").toString();
            // createNewFile leaves an existing marker in place. Failure is ignored because the
            // canvas works without it.
            new File(nomediaPath).createNewFile();
        } catch (IOException e) {
            // the .nomedia marker is optional
        }
        engine.instanceId = instanceId;
        getContext();
        (penSettingInfo = new PenSettings(0)).listener = penSettingsListener;
        int defaultSize = TextSettings.DEFAULT_SIZE;
        getContext();
        textSettings = new TextSettings();
        getContext();
        changeListener = new TextSettings();
        if (textSettings != null) {
            textSettings.listener = textCallback;
        }
        getContext();
        (brushSettings = new FillingManager(0)).listener = fillingListener;
        handler = new CanvasHandler();
        setOnLongClickListener(new LongClickListener());
        // meta state values that mark stylus button and eraser input on each platform version
        String sdkVersion = Build.VERSION.RELEASE;
        // Releases matching none of these prefixes keep both meta states at 0 and isVisible at its
        // default of true.
        if (sdkVersion.startsWith("2.3")) {
            eraserMetaState = 1024;
            stylusMetaState = 512;
            isVisible = false;
            engine.config.hoverSupported = false;
        } else if (sdkVersion.startsWith("3")) {
            eraserMetaState = 67108864;
            stylusMetaState = 33554432;
            isVisible = true;
            engine.config.hoverSupported = true;
        } else if (sdkVersion.startsWith("4")) {
            eraserMetaState = 4;
            stylusMetaState = 2;
            isVisible = true;
            engine.config.hoverSupported = true;
        }
        engine.stage.listener = layerListener;
        // The hover helper is only created on 4.x releases. Elsewhere hoverHelper stays null.
        if (hoverHelper == null && sdkVersion.startsWith("4")) {
            hoverHelper = new HoverListenerCompat();
        }
    }

    @Override
    public final void onEditorHidden() {
        // Returns early while the editor is still visible.
        if (isEditing()) {
            return;
        }
        // Text settings changed while the editor was visible are held until it hides, then applied
        // once.
        if (textSettingsPending && changeListener != null) {
            applySettings(changeListener);
            textSettingsPending = false;
        }
    }

    public final void resizeCanvas() {
        // An OutOfMemoryError while creating layers abandons the resize and keeps the previous
        // bounds and matrix.
        try {
            engine.setViewRect(bounds);
            Rect viewBounds = bounds;
            if (engine.stage != null) {
                engine.config.canvasRect = new Rect(viewBounds);
                engine.stage.createLayers(new int[]{1}, new int[]{engine.config.canvasRect.width()}, new int[]{engine.config.canvasRect.height()});
            }
        } catch (OutOfMemoryError e) {
            return;
        }
        canvasBounds = new RectF(engine.config.getBounds());
        if (engine.tool != null) {
            float newScale = 1.0F;
            if (engine.stage != null) {
                // Assumes at least five layers. Each is reset to scale 1 before the matrix is
                // rebuilt from layer 0.
                Layer clearCanvas = engine.stage.layers.get(0);
                clearCanvas.scale = 1.0F;
                clearCanvas.update();
                Layer mirrorCanvas = engine.stage.layers.get(3);
                mirrorCanvas.scale = 1.0F;
                mirrorCanvas.update();
                Layer previewCanvas = engine.stage.layers.get(2);
                previewCanvas.scale = 1.0F;
                previewCanvas.update();
                Layer saveCanvas = engine.stage.layers.get(4);
                saveCanvas.scale = 1.0F;
                saveCanvas.update();
                Layer tempCanvas = engine.stage.layers.get(1);
                tempCanvas.scale = 1.0F;
                tempCanvas.update();
            }
            if (engine.stage != null) {
                newScale = engine.stage.layers.get(0).scale;
            }
            PointF newOffset;
            if (engine.stage == null) {
                newOffset = new PointF();
            } else {
                newOffset = new PointF(engine.stage.layers.get(0).offset);
            }
            // Scale first, then translate by the negative offset. E.g. scale 1 with offset (10,
            // 20) maps (10, 20) to (0, 0). The inverse is kept in inverseMatrix.
            engine.matrix = new Matrix();
            engine.matrix.setScale(newScale, newScale);
            engine.matrix.postTranslate(-newOffset.x, -newOffset.y);
            engine.matrix.invert(engine.inverseMatrix);
            CanvasTool tool = engine.tool;
            Rect dirty = new Rect();
            tool.onResize(engine);
        }
        engine.updateLayers();
        engine.redraw(true);
        zoomController = new DrawContext(getContext(), bounds, new Rect());
        zoomController.zoomListener = zoomListener;
        if (engine.tool != null) {
            if (engine.stage != null) {
                engine.stage.redraw();
                engine.tool.invalidate(engine, false);
                engine.tool.invalidate(engine, true);
                engine.notifyChanged();
            }
        }
        // The listeners are attached again on every resize.
        engine.textMode.listener = selectionListener;
        engine.selectMode.listener = modeListener;
    }

    public final Bitmap createCanvasBitmap(boolean eraseTopLayer) {
        if (engine == null) {
            return null;
        }
        Bitmap layerBitmap = engine.stage.getLayerBitmap(3);
        // The result is sized from layer 3 and returns null only when there is no engine.
        Bitmap bitmap = Bitmap.createBitmap(layerBitmap.getWidth(), layerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // When locked, only layer 3 is copied. Unlocked, images and texts are composed into layer
        // 4 beneath layer 3.
        if (engine.config.locked) {
            canvas.drawBitmap(engine.stage.getLayerBitmap(3), 0.0F, 0.0F, null);
        } else {
            if (!eraseTopLayer) {
                engine.stage.redraw();
            } else {
                engine.stage.layers.get(4).bitmap.eraseColor(0);
            }
            LinkedList<CanvasObject> images = engine.stage.getObjects(ImageObject.class);
            LinkedList<CanvasObject> unselectedImages = engine.stage.getUnselectedObjects(ImageObject.class);
            engine.stage.getObjects(TextObject.class);
            LinkedList<CanvasObject> unselectedTexts = engine.stage.getUnselectedObjects(TextObject.class);
            ArrayList<CanvasObject> selectedObjects = engine.stage.getSelectedObjects();
            CanvasObject selectedObject;
            // Only the first selected object is considered.
            if (selectedObjects.size() != 0) {
                selectedObject = selectedObjects.get(0);
                selectedObject.selected = true;
            } else {
                selectedObject = null;
            }
            engine.stage.drawObjects(4, unselectedImages, null);
            engine.stage.drawObjects(4, unselectedTexts, null);
            canvas.drawBitmap(engine.stage.getLayerBitmap(4), 0.0F, 0.0F, null);
            canvas.drawBitmap(engine.stage.getLayerBitmap(3), 0.0F, 0.0F, null);
            // Layer 4 was used as scratch space, so it is cleared and redrawn to restore what the
            // view shows, including the selection.
            engine.stage.clearLayer(4);
            engine.stage.redraw();
            // draw the top layer back as it was
            if (selectedObjects.size() == 0) {
                engine.stage.drawObjects(4, unselectedImages, null);
            } else {
                if (selectedObject instanceof TextObject) {
                    engine.stage.drawObjects(4, unselectedImages, null);
                    selectedObject.selected = false;
                    engine.stage.drawObjects(4, unselectedTexts, selectedObject);
                    return bitmap;
                }
                if (!(selectedObject instanceof ImageObject)) {
                    return bitmap;
                }
                engine.stage.drawObjects(4, images, selectedObject);
            }
            engine.stage.drawObjects(4, unselectedTexts, null);
        }
        return bitmap;
    }

    public void hideSoftInput() {
        ((InputMethodManager) getContext().getSystemService("input_method"))
                .hideSoftInputFromWindow(getWindowToken(), 2);
        if (isEditing()) {
            if (engine != null && engine.getMode() == 4) {
                engine.textMode.commit(engine);
            }
        }
    }

    public Bitmap getBackgroundImage() {
        if (engine != null) {
            Stage stage = engine.stage;
            if (stage != null && (stage.background != null || stage.backgroundBuffer != null)) {
                CanvasConfig config = engine.config;
                // A locked config yields no background image. The same happens when neither
                // background bitmap exists.
                if (config.locked) {
                    return null;
                }
                // The output takes the background rect's size, while the drawables are laid out
                // against the background buffer's width and height.
                Bitmap bitmap = Bitmap.createBitmap(config.backgroundRect.width(), engine.config.backgroundRect.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Bitmap background = engine.stage.background;
                int width = engine.stage.backgroundBuffer.getWidth();
                int height = engine.stage.backgroundBuffer.getHeight();
                float headerHeight = 0.0F;
                BitmapDrawable header = engine.stage.headerDrawable;
                if (header != null) {
                    int intrinsicWidth = header.getIntrinsicWidth();
                    // Header, body and footer keep their aspect ratios at the buffer width. E.g. a
                    // 400×100 header at width 800 is 200 tall.
                    headerHeight = engine.stage.headerDrawable.getIntrinsicHeight() * ((float) width / intrinsicWidth);
                    engine.stage.headerDrawable.setBounds(0, 0, width, (int) headerHeight);
                    engine.stage.headerDrawable.draw(canvas);
                }
                BitmapDrawable body = engine.stage.bodyDrawable;
                if (body != null) {
                    int intrinsicWidth = body.getIntrinsicWidth();
                    // The loop stops if a tile's height truncates to 0, since top would then never
                    // advance.
                    float tileHeight = engine.stage.bodyDrawable.getIntrinsicHeight() * ((float) width / intrinsicWidth);
                    int nextTop;
                    // tile the body drawable down to the bottom of the background
                    for (int top = (int) headerHeight; top <= height && (int) tileHeight != 0; top = nextTop) {
                        Drawable tile = engine.stage.bodyDrawable;
                        // Tiles start below the header and continue while top ≤ height, so the
                        // last tile may run past the bottom.
                        nextTop = (int) (top + tileHeight);
                        tile.setBounds(0, top, width, nextTop);
                        engine.stage.bodyDrawable.draw(canvas);
                    }
                }
                BitmapDrawable footer = engine.stage.footerDrawable;
                if (footer != null) {
                    int intrinsicWidth = footer.getIntrinsicWidth();
                    float footerHeight = engine.stage.footerDrawable.getIntrinsicHeight() * ((float) width / intrinsicWidth);
                    // The footer is drawn last, over the bottom tiles, ending exactly at the
                    // buffer height.
                    engine.stage.footerDrawable.setBounds(0, (int) (height - footerHeight), width, height);
                    engine.stage.footerDrawable.draw(canvas);
                }
                return bitmap;
            }
        }
        return null;
    }
}

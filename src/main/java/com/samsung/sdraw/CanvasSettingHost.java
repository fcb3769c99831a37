/*
 * Holds the shared state of a drawing canvas, meaning its view, scene data, viewport helper and a
 * base matrix with its inverse. It forwards touch, enable and reset events to a Renderer listener,
 * passing itself cast to CanvasSession. It turns dirty areas into view invalidations, and keeps
 * the matrices of every scaled canvas in step with the base matrix. saveMemo writes the scene to a
 * numbered cache directory as a binary sprite record, raw image pixel dumps and two PNG layers. It
 * can also move the current objects and undo entries into a HistoryBuffers snapshot.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AndroidRuntimeException;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Vector;

public abstract class CanvasSettingHost {
    public static final Matrix IDENTITY_MATRIX = new Matrix();
    /**
     * Listener slot kept for subclasses; nothing in this class reads it.
     */
    public CanvasView.DualBooleanCallback historyListener = null;
    /**
     * Receiver of forwarded touch, enable and reset events; each of those methods does nothing
     * while it is null.
     */
    public Renderer eventListener;
    /**
     * When false, invalidateRect and invalidateView skip their invalidate calls, while
     * invalidateRect still takes its lock.
     */
    public boolean invalidateEnabled = true;
    public View hostView;
    /**
     * Filled by saveMemo(true) with the objects and undo entries taken out of the scene.
     */
    public HistoryBuffers snapshot = null;
    public BrushSettings pageState;
    public StrokeSettings viewportHelper;
    public CanvasContract renderer;
    /**
     * Maps scene coordinates to view coordinates; inverseMatrix must always be its inverse, and
     * updateMatrix and resetTransform set both together.
     */
    public Matrix baseMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public BitmapCache sceneData;
    /**
     * Used as the name of the cache subdirectory that saveMemo writes into.
     */
    public int saveId = 0;
    public Renderer m_sceneManager;
    /**
     * Reused by every invalidateRect call and also serves as its lock object, so concurrent
     * callers cannot overwrite each other's rectangle.
     */
    public Rect dirtyRect = new Rect();
    /**
     * Objects waiting to join the scene; saveMemo(true) appends them after the snapshot has taken
     * the old objects, then drops the list.
     */
    public LinkedList<CanvasObject> pendingSprites;
    public boolean saveEnabled = true;

    /**
     * Copies the given matrix into each scaled canvas and into baseMatrix, and stores the inverse
     * alongside each copy. A null matrix or a missing scene leaves everything unchanged. If a
     * matrix cannot be inverted, Matrix.invert returns false and leaves the target unchanged, so
     * the stored inverse keeps its old value.
     */
    public final void updateMatrix(final Matrix matrix) {
        if (this.sceneData == null || matrix == null) {
            return;
        }
        final float[] values = new float[10];
        matrix.getValues(values);
        for (final ScaledBitmapCanvas scaledBitmapCanvas : this.sceneData.canvases) {
            scaledBitmapCanvas.matrix.set(matrix);
            scaledBitmapCanvas.matrix.invert(scaledBitmapCanvas.inverseMatrix);
        }
        this.baseMatrix.set(matrix);
        this.baseMatrix.invert(this.inverseMatrix);
        this.baseMatrix.getValues(values);
    }

    public abstract void onDrawArea(final Rect p0);

    /**
     * Converts a float dirty area into view pixels and invalidates only that part of the host
     * view. For example, (10.2, 5.7, 20.1, 8.0) rounds out to (10, 5, 21, 8) and grows to (9, 4,
     * 22, 9). With a viewport at left 100 and top 50 it becomes (109, 54, 122, 59). An
     * AndroidRuntimeException from the view is printed and swallowed, so the caller's drawing
     * carries on.
     */
    public final void invalidateRect(final RectF rectF) {
        if (this.hostView == null) {
            return;
        }
        synchronized (this.dirtyRect) {
            try {
                if (this.invalidateEnabled) {
                    rectF.roundOut(this.dirtyRect);
                    // Grow by one pixel on each side to cover anti-aliased edges
                    this.dirtyRect.left--;
                    this.dirtyRect.right++;
                    this.dirtyRect.top--;
                    this.dirtyRect.bottom++;
                    final Rect viewport = this.viewportHelper.getViewport();
                    // The rectangle is in viewport-relative coordinates, so it is shifted by the
                    // viewport origin before being handed to the view.
                    this.dirtyRect.offset(viewport.left, viewport.top);
                    this.hostView.invalidate(this.dirtyRect);
                }
            } catch (final AndroidRuntimeException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passes the event on with this object cast to CanvasSession, so the runtime subclass must be
     * a CanvasSession or the cast throws.
     */
    public final void onTouchEvent(final MotionEvent motionEvent) {
        if (this.eventListener == null) {
            return;
        }
        this.eventListener.onTouchEvent((CanvasSession) this, motionEvent);
    }

    /**
     * Ignored while viewportHelper is null; otherwise it changes the input method that the stroke
     * settings hold.
     */
    public final void setInputMethod(final StrokeSprite.InputMethod inputMethod) {
        if (this.viewportHelper == null) {
            return;
        }
        this.viewportHelper.inputMethod = inputMethod;
    }

    public final void onEnabledChanged(final boolean enabled) {
        if (this.eventListener == null) {
            return;
        }
        this.eventListener.onEnabledChanged((CanvasSession) this, enabled);
    }

    /**
     * Saves the scene under cacheDirectory/saveId. When createSnapshot is false it writes
     * sprites.raw, a big-endian record of strokes, images, texts and undo/redo links. Every call
     * writes one N.raw pixel file per image and the two fixedStroke PNGs. When createSnapshot is
     * true it skips sprites.raw and instead moves the scene objects into a new snapshot. Nothing
     * is saved when the first undo entry is a StrokeClearCommand.
     */
    public final void saveMemo(final boolean createSnapshot) {
        if (this.sceneData == null) {
            return;
        }
        if (this.sceneData.undoItems.size() != 0 && this.sceneData.undoItems.get(0) instanceof StrokeClearCommand) {
            return;
        }
        final File file = new File(viewportHelper.cacheDirectory, String.valueOf(saveId));
        try {
            // Failures to create the directory are only printed; later file writes then fail on
            // their own and are printed too.
            file.mkdirs();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // An empty .nomedia file is the Android marker that keeps the media scanner from
            // indexing the raw and PNG files.
            new File(file, ".nomedia").createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (!createSnapshot) {
            final LinkedList<CanvasObject> objects = sceneData.objects;
            final LinkedList<TextSource> undoItems = sceneData.undoItems;
            final LinkedList<TextSource> redoItems = sceneData.redoItems;
            // Compute the exact size of the serialized buffer
            int capacity = "smemo ver 1.0".getBytes().length + 40;
            final LinkedList<StrokeSprite> strokes = new LinkedList<StrokeSprite>();
            for (final CanvasObject object : objects) {
                if (object instanceof StrokeSprite) {
                    strokes.add((StrokeSprite) object);
                }
            }
            for (final StrokeSprite stroke : strokes) {
                // A stroke record is ten ints (40 bytes), a double (8) and the point count (4), 52
                // in all; each point then adds three floats, 12 bytes.
                capacity += 52;
                final int size = stroke.points.size();
                if (size > 0) {
                    capacity += size * 12;
                }
            }
            final LinkedList<ImageObject> images = new LinkedList<ImageObject>();
            for (final CanvasObject object : objects) {
                if (object instanceof ImageObject) {
                    images.add((ImageObject) object);
                }
            }
            for (final ImageObject image : images) {
                // An image record is a tag, four floats, four ints, a double and a length int, 48
                // bytes, followed by the extra-data bytes.
                capacity += 48;
                String extraData = image.extraData;
                if (extraData == null) {
                    extraData = "null";
                }
                capacity += extraData.getBytes().length;
            }
            final LinkedList<TextObject> texts = new LinkedList<TextObject>();
            for (final CanvasObject object : objects) {
                if (object instanceof TextObject) {
                    texts.add((TextObject) object);
                }
            }
            for (final TextObject text : texts) {
                // A text record is eleven ints (44), three string length ints (12) and a trailing
                // double (8), 64 bytes plus the three strings.
                capacity += 64;
                String content = text.content.text.toString();
                if (content == null) {
                    content = "null";
                }
                String fontFamily = text.getFontFamily();
                if (fontFamily == null) {
                    fontFamily = "null";
                }
                String alignment = text.getAlignment().toString();
                if (alignment == null) {
                    alignment = "null";
                }
                // Sizes come from getBytes() with the platform default charset, the same call used
                // when writing, so reserved and written lengths match.
                capacity = capacity + content.getBytes().length + fontFamily.getBytes().length + alignment.getBytes().length;
            }
            if (undoItems != null && !undoItems.isEmpty()) {
                // Each undo or redo entry reserves 28 bytes, the size of one link record. Only
                // AddStrokeCommand entries are written, so space reserved for other entries stays
                // as zero bytes at the end of the array.
                capacity += undoItems.size() * 28;
            }
            if (redoItems != null && !redoItems.isEmpty()) {
                capacity += redoItems.size() * 28;
            }
            final Rect viewport = this.viewportHelper.getViewport();
            final LinkedList<CanvasObject> objectList = sceneData.objects;
            final LinkedList<TextSource> undoList = sceneData.undoItems;
            final LinkedList<TextSource> redoList = sceneData.redoItems;
            // ByteBuffer is big-endian by default, so every int, float and double below goes out
            // most significant byte first.
            final ByteBuffer allocate = ByteBuffer.allocate(capacity);
            // Negative constants from -65535 upward act as section tags that mark each part of the
            // record.
            allocate.putInt(-65535);
            allocate.putInt("smemo ver 1.0".getBytes().length);
            allocate.put("smemo ver 1.0".getBytes());
            allocate.putInt(-65534);
            allocate.putInt(viewport.width());
            allocate.putInt(viewport.height());
            allocate.putDouble(0.0);
            // The object-section tag is written only when there are objects, although its 4 bytes
            // are always counted in the capacity.
            if (!objectList.isEmpty()) {
                allocate.putInt(-65533);
            }
            for (final CanvasObject object : objectList) {
                if (object instanceof StrokeSprite) {
                    final StrokeSprite strokeSprite = (StrokeSprite) object;
                    allocate.putInt(-65532);
                    allocate.putInt(strokeSprite.penType.ordinal());
                    allocate.putInt(strokeSprite.paint.getColor());
                    allocate.putInt(strokeSprite.strokeStyle.ordinal());
                    allocate.putInt(strokeSprite.drawMode.ordinal());
                    // Width is doubled and truncated, so 3.75 is stored as 7.
                    allocate.putInt((int) (strokeSprite.paint.getStrokeWidth() * 2.0f));
                    allocate.putInt(strokeSprite.visible ? 1 : 0);
                    allocate.putInt(strokeSprite.erasing ? 1 : 0);
                    allocate.putInt(strokeSprite.layerIndex);
                    allocate.putInt(strokeSprite.groupIndex);
                    allocate.putDouble(0.0);
                    final Vector<StrokePoint> points = strokeSprite.points;
                    final int pointCount = points.size();
                    allocate.putInt(pointCount);
                    for (int i = 0; i < pointCount; ++i) {
                        final StrokePoint strokePoint = points.get(i);
                        allocate.putFloat(strokePoint.x);
                        allocate.putFloat(strokePoint.y);
                        // Pressure is scaled by 255 but kept as a float, so 0.5 is stored as
                        // 127.5.
                        allocate.putFloat(strokePoint.pressure * 255.0f);
                    }
                } else {
                    if (object instanceof ImageObject) {
                        final ImageObject imageObject = (ImageObject) object;
                        allocate.putInt(-65531);
                        final RectF bounds = imageObject.getBounds();
                        allocate.putFloat(bounds.left);
                        allocate.putFloat(bounds.top);
                        allocate.putFloat(bounds.width());
                        allocate.putFloat(bounds.height());
                        allocate.putInt(imageObject.angle);
                        allocate.putInt(imageObject.visible ? 1 : 0);
                        allocate.putInt(imageObject.layerIndex);
                        allocate.putInt(imageObject.groupIndex);
                        allocate.putDouble(0.0);
                        String extraData = imageObject.extraData;
                        if (extraData == null) {
                            extraData = "null";
                        }
                        allocate.putInt(extraData.getBytes().length);
                        allocate.put(extraData.getBytes());
                    } else {
                        if (!(object instanceof TextObject)) {
                            // Objects of any other type write nothing, matching the capacity pass,
                            // which counts only these three types.
                            continue;
                        }
                        final TextObject textObject = (TextObject) object;
                        allocate.putInt(-65530);
                        // Text bounds are truncated to ints here, unlike image bounds, which are
                        // written as floats.
                        allocate.putInt((int) textObject.m_bounds.left);
                        allocate.putInt((int) textObject.m_bounds.top);
                        allocate.putInt((int) textObject.m_bounds.right);
                        allocate.putInt((int) textObject.m_bounds.bottom);
                        allocate.putInt(textObject.getFontSize());
                        allocate.putInt(textObject.getColor());
                        allocate.putInt(textObject.visible ? 1 : 0);
                        allocate.putInt(textObject.getStyle2());
                        allocate.putInt(textObject.layerIndex);
                        allocate.putInt(textObject.groupIndex);
                        String content = textObject.content.text.toString();
                        if (content == null) {
                            content = "null";
                        }
                        allocate.putInt(content.getBytes().length);
                        allocate.put(content.getBytes());
                        String fontFamily = textObject.getFontFamily();
                        if (fontFamily == null) {
                            fontFamily = "null";
                        }
                        allocate.putInt(fontFamily.getBytes().length);
                        allocate.put(fontFamily.getBytes());
                        String alignment = textObject.getAlignment().toString();
                        if (alignment == null) {
                            alignment = "null";
                        }
                        allocate.putInt(alignment.getBytes().length);
                        allocate.put(alignment.getBytes());
                        allocate.putDouble(0.0);
                    }
                }
            }
            allocate.putInt(-65529);
            if (undoList != null && !undoList.isEmpty()) {
                for (final TextSource textSource : undoList) {
                    if (textSource instanceof AddStrokeCommand) {
                        allocate.putInt(-65524);
                        final AddStrokeCommand addStrokeCommand = (AddStrokeCommand) textSource;
                        allocate.putInt(-65528);
                        // Links the command to its stroke by position in the object list; indexOf
                        // gives -1 when the stroke is not in the list.
                        allocate.putInt(objectList.indexOf(addStrokeCommand.stroke));
                        allocate.putDouble(0.0);
                        allocate.putDouble(0.0);
                    }
                }
            }
            if (redoList != null && !redoList.isEmpty()) {
                for (final TextSource textSource : redoList) {
                    if (textSource instanceof AddStrokeCommand) {
                        allocate.putInt(-65523);
                        final AddStrokeCommand addStrokeCommand = (AddStrokeCommand) textSource;
                        allocate.putInt(-65528);
                        allocate.putInt(objectList.indexOf(addStrokeCommand.stroke));
                        allocate.putDouble(0.0);
                        allocate.putDouble(0.0);
                    }
                }
            }
            allocate.putInt(-65522);
            // array() returns the whole backing array, including any reserved bytes that were not
            // written.
            final byte[] bytes = allocate.array();
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(new File(file,
                        "sprites.raw"));
                fileOutputStream.write(bytes);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // Raw pixel dump of each image: width and height followed by the pixels
        final Vector<ImageObject> imageList = new Vector<ImageObject>();
        for (final CanvasObject object : sceneData.objects) {
            if (object instanceof ImageObject) {
                imageList.add((ImageObject) object);
            }
        }
        // Files are numbered by position among images only, in object-list order, so 0.raw is the
        // first image regardless of strokes before it.
        for (int imageIndex = 0; imageIndex < imageList.size(); ++imageIndex) {
            final ImageObject imageObject = imageList.get(imageIndex);
            if (imageObject != null) {
                FileOutputStream fileOutputStream = null;

                try {
                    try {
                        // The file is created even when the bitmap is null, leaving an empty
                        // N.raw.
                        fileOutputStream = new FileOutputStream(new File(file, String.format("%d.raw", imageIndex)));
                        final Bitmap bitmap = imageObject.bitmap;
                        if (bitmap != null) {
                            // Eight header bytes hold width and height, then four bytes per pixel;
                            // a 100 by 50 bitmap gives 20008 bytes.
                            final ByteBuffer pixels = ByteBuffer.allocate(bitmap.getWidth() * bitmap.getHeight() * 4 + 8);
                            // Positions past the header so the pixel copy starts at offset 8.
                            pixels.position(8);
                            bitmap.copyPixelsToBuffer((Buffer) pixels);
                            // After the copy the position sits at the end; rewinding lets width
                            // and height fill the first eight bytes without touching the pixels.
                            pixels.rewind();
                            pixels.putInt(bitmap.getWidth());
                            pixels.putInt(bitmap.getHeight());
                            fileOutputStream.write(pixels.array());
                        }
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        if (createSnapshot) {
            // A fresh HistoryBuffers replaces any previous snapshot on each call.
            this.snapshot = new HistoryBuffers(this);
            if (this.sceneData != null) {
                if (this.snapshot.objects != null) {
                    this.snapshot.objects.clear();
                    this.snapshot.objects = null;
                }
                // Moves every object, not a copy, into the snapshot and then empties the scene
                // list; image objects are released on the way.
                final LinkedList<CanvasObject> objects = this.snapshot.host.sceneData.objects;
                if (objects != null) {
                    this.snapshot.objects = new LinkedList<CanvasObject>();
                    for (final CanvasObject canvasObject : objects) {
                        if (canvasObject instanceof ImageObject) {
                            canvasObject.release();
                        }
                        this.snapshot.objects.add(canvasObject);
                    }
                    objects.clear();
                }
            }
            if (this.snapshot.host.sceneData != null) {
                if (this.snapshot.entries != null) {
                    this.snapshot.entries.clear();
                    this.snapshot.entries = null;
                }
                final LinkedList<TextSource> undoItems = this.snapshot.host.sceneData.undoItems;
                if (undoItems != null) {
                    this.snapshot.entries = new LinkedList<TextSource>();
                    // The snapshot gets its own list, but it holds the same entry objects as the
                    // scene's undo list.
                    for (final TextSource entry : undoItems) {
                        this.snapshot.entries.add(entry);
                    }
                }
            }
            // Runs after the move, so pending objects land in the now-empty scene and are not part
            // of the snapshot.
            if (this.pendingSprites != null) {
                final LinkedList<CanvasObject> objects = this.sceneData.objects;
                for (final CanvasObject pending : this.pendingSprites) {
                    objects.add(pending);
                }
                this.pendingSprites.clear();
                this.pendingSprites = null;
            }
        }
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(new File(file, "fixedStroke.png"));
            // Both fixed stroke layers are written as PNG on every call; PNG is lossless, so the
            // quality argument of 100 has no effect.
            this.sceneData.fixedStroke.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(new File(file, "fixedStroke2.png"));
            this.sceneData.fixedStroke2.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Invalidates the whole host view, unlike invalidateRect. Android runtime failures are printed
     * and swallowed.
     */
    public final void invalidateView() {
        if (this.hostView == null) {
            return;
        }
        try {
            if (this.invalidateEnabled) {
                this.hostView.invalidate();
            }
        } catch (AndroidRuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the view to its unpanned state. It zeroes the offset of each of the five scaled
     * canvases and lets each rebuild its matrix. It then rebuilds baseMatrix from canvas 0's scale
     * and offset before telling the listener. The scene must hold at least five canvases, or
     * get(4) throws.
     */
    public final void resetTransform() {
        if (this.eventListener == null) {
            return;
        }
        final CanvasSession canvasSession = (CanvasSession) this;
        if (canvasSession.sceneData != null) {
            final PointF pointF = new PointF(0.0f, 0.0f);
            ScaledBitmapCanvas canvas = canvasSession.sceneData.canvases.get(2);
            canvas.offset = new com.samsung.sdraw.PointF(pointF);
            canvas.updateMatrix();
            canvas = canvasSession.sceneData.canvases.get(4);
            canvas.offset = new com.samsung.sdraw.PointF(pointF);
            canvas.updateMatrix();
            canvas = canvasSession.sceneData.canvases.get(0);
            canvas.offset = new com.samsung.sdraw.PointF(pointF);
            canvas.updateMatrix();
            canvas = canvasSession.sceneData.canvases.get(3);
            canvas.offset = new com.samsung.sdraw.PointF(pointF);
            canvas.updateMatrix();
            canvas = canvasSession.sceneData.canvases.get(1);
            canvas.offset = new com.samsung.sdraw.PointF(pointF);
            canvas.updateMatrix();
        }
        final BitmapCache sceneData = canvasSession.sceneData;
        float scale;
        if (sceneData == null) {
            scale = 1.0f;
        } else {
            // Without a scene the scale falls back to 1 and the offset to (0, 0).
            scale = sceneData.canvases.get(0).scale;
        }
        final BitmapCache sceneData2 = canvasSession.sceneData;
        PointF offset;
        if (sceneData2 == null) {
            offset = new PointF();
        } else {
            offset = new PointF(sceneData2.canvases.get(0).offset);
        }
        (this.baseMatrix = new Matrix()).setScale(scale, scale);
        this.baseMatrix.postTranslate(-offset.x, -offset.y);
        this.baseMatrix.invert(this.inverseMatrix);
        new Rect();
        this.eventListener.resetTransform((CanvasSession) this);
    }
}

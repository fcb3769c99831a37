/*
 * Turns pointer input into one StrokeSprite at a time and composites the scene's layer bitmaps
 * onto the view. ACTION_DOWN builds and registers the stroke. Each move sample goes through
 * collectPoints and addPoint, which map it to scene coordinates and draw it into layer 1, or into
 * the stroke's own layer for erasers. Release runs finishStroke, which merges layer 1 into layer 0
 * or 3 and notifies listeners. mCurrentStroke, mPointerId, mIsDrawing and mElapsedTime carry state
 * between these calls, so move and release events assume a preceding ACTION_DOWN. onFinish and
 * ACTION_CANCEL rebuild layers from the stored objects when a stroke is committed or discarded.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;


import java.util.LinkedList;
import java.util.Vector;

public class PenBase implements Renderer {
    /**
     * Stroke being drawn. It is set on ACTION_DOWN and reset to null once the stroke is committed,
     * consumed by a listener or discarded on cancel.
     */
    public StrokeSprite mCurrentStroke;
    /**
     * Id of the pointer that began the stroke, or -1 when no pointer is tracked. Move and up
     * events from any other pointer are ignored.
     */
    public int mPointerId = -1;
    /**
     * Used only in onDraw to composite the layer bitmaps, with anti-aliasing, dithering and bitmap
     * filtering enabled.
     */
    public Paint mStrokePaint;
    /**
     * True from ACTION_DOWN until the stroke ends. finishStroke reports history changes only while
     * it is set.
     */
    public boolean mIsDrawing = false;
    /**
     * Milliseconds spent inside drawSprite for the current stroke, reset on ACTION_DOWN.
     * finishStroke compares it with cacheTimeThreshold to decide whether to queue a cached bitmap.
     */
    public long mElapsedTime;
    /**
     * Non-null only when an eraser stroke starts with showEraserCursor on. It also forces
     * restoreRect for offscreen paints while drawing.
     */
    public Paint cursorPaint;
    /**
     * When true, onDraw leaves out the layer 1 bitmap in both layer modes. All other layers are
     * still drawn.
     */
    public boolean suppressLayers = false;

    @Override
    public final int getMode() {
        return 0;
    }

    public PenBase() {
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setDither(true);
        mStrokePaint.setFilterBitmap(true);
    }

    @Override
    public final void setSuppressLayers(boolean suppressLayers) {
        this.suppressLayers = suppressLayers;
    }

    /**
     * Only asks the session to redraw. The current stroke, pointer id and scene objects are left
     * as they are.
     */
    @Override
    public final void cancel(CanvasSession s) {
        s.redraw();
    }

    @Override
    public final void onFinish(CanvasSession s, boolean saveStroke) {
        // Saving rebuilds every layer from the stored objects. Otherwise a stroke still in
        // progress is committed through a synthetic release.
        if (saveStroke) {
            LinkedList strokes = s.sceneData.getBaseObjects();
            LinkedList papers = s.sceneData.getOverlayObjects();
            StrokeSettings settings = s.viewportHelper;
            // Single-layer mode puts all base objects on layer 0. Each fixed bitmap is drawn
            // before the objects, so objects paint over it.
            if (settings != null && settings.singleLayerMode) {
                s.sceneData.clearLayers();
                if (s.sceneData.fixedStroke != null) {
                    s.sceneData.prepareLayer(0);
                    s.sceneData.getLayerCanvas(0).drawBitmap(s.sceneData.fixedStroke, 0, 0, null);
                }
                s.sceneData.drawObjects(0, strokes, null);
                if (s.sceneData.fixedStroke2 != null) {
                    s.sceneData.prepareLayer(3);
                    s.sceneData.getLayerCanvas(3).drawBitmap(s.sceneData.fixedStroke2, 0, 0, null);
                }
            } else {
                // Split mode sends base images and texts to layer 2, overlay images and texts to
                // layer 4, and base objects to layer 0.
                LinkedList<CanvasObject> images = s.sceneData.getBaseObjectsOfType(ImageObject.class);
                LinkedList<CanvasObject> pens = s.sceneData.getOverlayObjectsOfType(ImageObject.class);
                LinkedList<CanvasObject> texts = s.sceneData.getBaseObjectsOfType(TextObject.class);
                LinkedList<CanvasObject> notes = s.sceneData.getOverlayObjectsOfType(TextObject.class);
                s.sceneData.clearLayers();
                if (s.sceneData.fixedStroke != null) {
                    s.sceneData.prepareLayer(0);
                    s.sceneData.getLayerCanvas(0).drawBitmap(s.sceneData.fixedStroke, 0, 0, null);
                }
                s.sceneData.drawObjects(2, images, null);
                s.sceneData.drawObjects(2, texts, null);
                s.sceneData.drawObjects(0, strokes, null);
                if (s.sceneData.fixedStroke2 != null) {
                    s.sceneData.prepareLayer(3);
                    s.sceneData.getLayerCanvas(3).drawBitmap(s.sceneData.fixedStroke2, 0, 0, null);
                }
                s.sceneData.drawObjects(4, pens, null);
                s.sceneData.drawObjects(4, notes, null);
            }
            // Overlay objects go to layer 3 in both modes, above fixedStroke2. Layer 1, the
            // in-progress scratch layer, is then emptied.
            s.sceneData.drawObjects(3, papers, null);
            s.sceneData.clearLayer(1);
            s.redraw();
        } else if (mCurrentStroke != null && !mCurrentStroke.finished && !mCurrentStroke.rawPoints.isEmpty()) {
            PointF p = mCurrentStroke.rawPoints.lastElement();
            // The synthetic ACTION_UP uses pointer index 0 with meta state 0. It is recycled after
            // use to return it to the MotionEvent pool.
            MotionEvent e = MotionEvent.obtain(p.time, p.time, MotionEvent.ACTION_UP, p.x, p.y, 0);
            finishStroke(s, e);
            e.recycle();
        }
    }

    @Override
    public final void onDraw(CanvasSession session, Canvas canvas) {
        // Nothing is drawn until the session has scene data.
        if (session.sceneData == null) return;

        Bitmap images, papers;
        StrokeSettings settings = session.viewportHelper;
        // Draw order is bottom to top. Single-layer mode uses 0, 3, 1. Split mode uses 2, 0, 4, 3,
        // 1. Missing bitmaps are skipped, and layers 0 and 3 get prepareLayer before being drawn.
        if (settings != null && settings.singleLayerMode) {

            Bitmap image = session.sceneData.getLayerBitmap(0);
            images = session.sceneData.getLayerBitmap(3);
            papers = session.sceneData.getLayerBitmap(1);

            if (image != null) {
                session.sceneData.prepareLayer(0);
                canvas.drawBitmap(image, 0, 0, mStrokePaint);
            }

            if (!suppressLayers) {
                if (images != null) {
                    session.sceneData.prepareLayer(3);
                    canvas.drawBitmap(images, 0, 0, mStrokePaint);
                }

                if (papers != null) {
                    canvas.drawBitmap(papers, 0, 0, mStrokePaint);
                }
            } else {
                if (images != null) {
                    session.sceneData.prepareLayer(3);
                    canvas.drawBitmap(images, 0, 0, mStrokePaint);
                }
            }
        } else {
            Bitmap backLayer = session.sceneData.getLayerBitmap(2);
            Bitmap frontLayer = session.sceneData.getLayerBitmap(4);
            Bitmap image = session.sceneData.getLayerBitmap(0);
            images = session.sceneData.getLayerBitmap(3);
            papers = session.sceneData.getLayerBitmap(1);

            if (backLayer != null) {
                canvas.drawBitmap(backLayer, 0, 0, mStrokePaint);
            }

            if (image != null) {
                session.sceneData.prepareLayer(0);
                canvas.drawBitmap(image, 0, 0, mStrokePaint);
            }

            if (!suppressLayers) {
                if (frontLayer != null) {
                    canvas.drawBitmap(frontLayer, 0, 0, mStrokePaint);
                }

                if (images != null) {
                    session.sceneData.prepareLayer(3);
                    canvas.drawBitmap(images, 0, 0, mStrokePaint);
                }

                if (papers != null) {
                    canvas.drawBitmap(papers, 0, 0, mStrokePaint);
                }
            } else {

                if (frontLayer != null) {
                    canvas.drawBitmap(frontLayer, 0, 0, mStrokePaint);
                }

                if (images != null) {
                    session.sceneData.prepareLayer(3);
                    canvas.drawBitmap(images, 0, 0, mStrokePaint);
                }
            }
        }

        // The eraser outline is a circle at the last processed point, with that point's radius. It
        // is shown only while the stroke is unfinished and the session flag is on.
        if (mCurrentStroke != null && session.eraserCursorVisible) {
            Vector<StrokePoint> points = mCurrentStroke.points;
            if (cursorPaint != null && !mCurrentStroke.finished && !points.isEmpty()) {
                StrokePoint last = points.lastElement();
                canvas.drawCircle(last.x, last.y, last.radius, cursorPaint);
            }
        }
    }

    /**
     * Maps one view sample into scene space and draws it. The offset is added, the viewport
     * bounds' top-left is subtracted, then toUniversalPoint is applied. Example: sample (100,50),
     * zero offset, bounds left 20 top 10 gives (80,40) before that conversion. p is changed in
     * place, so callers reset it before each call.
     */
    public final void addPoint(CanvasSession session, RectF dirty, PointF p, android.graphics.PointF offset, float pressure, long timestamp) {
        p.offset(offset.x, offset.y);
        Rect boundary = session.viewportHelper.getBounds();
        p.offset(-boundary.left, -boundary.top);
        android.graphics.PointF scenePoint = session.sceneData.toUniversalPoint(p);
        // Pressure is scaled to the 0–255 range, so 0.5 becomes 127.5. When appendPoint returns
        // false, nothing is drawn and dirty stays unchanged.
        if (mCurrentStroke.appendPoint(scenePoint.x, scenePoint.y, 255.0F * pressure, timestamp, false)) {
            RectF bounds = mCurrentStroke.getDirtyRect(true);
            dirty.union(bounds);

            // Restores the area first unless the paint is offscreen and no eraser cursor is shown.
            if (!mCurrentStroke.paint.offscreen || cursorPaint != null)
                session.sceneData.restoreRect(bounds);

            // Erasers draw straight into their own layer. All other types draw into scratch layer
            // 1, which finishStroke merges later.
            int destination = (mCurrentStroke.type == StrokeSprite.Type.Eraser) ? mCurrentStroke.layerIndex : 1;
            long start = System.currentTimeMillis();
            session.sceneData.drawSprite(destination, mCurrentStroke, bounds);
            mElapsedTime = mElapsedTime + (System.currentTimeMillis() - start);
        }
    }

    /**
     * Returns the scene-space area drawn for this event, which may be empty. It needs
     * mCurrentStroke to be non-null.
     */
    public final RectF collectPoints(CanvasSession session, MotionEvent event) {
        PointF tmpPoint = new PointF();
        android.graphics.PointF mOffset = new PointF();
        // Only tablet input gets the configured offset. Other input uses a zero offset.
        if (session.viewportHelper.inputMethod == StrokeSprite.InputMethod.Tablet) {
            mOffset = session.viewportHelper.tabletOffset;
        }

        RectF dirty = new RectF();

        // Searches the event's pointers for the tracked id to see whether it is still present.
        int downPointerIndex = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);
            if (mPointerId == id) {
                downPointerIndex = i;
                break;
            }
        }
        // When the tracked pointer is absent, the point is only appended to rawPoints, with no
        // offset or bounds shift and no drawing. Its distance from the previous raw point is
        // recorded, e.g. (0,0) to (3,4) gives 5. Vector.lastElement throws if rawPoints is empty.
        if (downPointerIndex == -1) {

            tmpPoint.set(event.getX(), event.getY());
            android.graphics.PointF p = session.sceneData.toUniversalPoint(tmpPoint);
            float distance = (float) Math.sqrt((mCurrentStroke.rawPoints.lastElement().x - p.x) * (mCurrentStroke.rawPoints.lastElement().x - p.x) + (mCurrentStroke.rawPoints.lastElement().y - p.y) * (mCurrentStroke.rawPoints.lastElement().y - p.y));
            mCurrentStroke.rawPoints.add(new PointF(p.x, p.y, event.getPressure(), event.getEventTime(), distance));
            return dirty;
        } else {

            // Historical samples are added oldest first, before the current sample, so points stay
            // in time order. Hand input skips them.
            if (session.viewportHelper.useHistoricalPoints && mCurrentStroke.inputMethod != StrokeSprite.InputMethod.Hand) {
                int historySize = event.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    tmpPoint.set(event.getHistoricalX(i), event.getHistoricalY(i));
                    addPoint(session, dirty, tmpPoint, mOffset, event.getHistoricalPressure(i), event.getHistoricalEventTime(i));
                }
            }

            tmpPoint.set(event.getX(), event.getY());
            float pressure = event.getPressure();
            // A Zenbrush stroke's first sample gets double pressure, e.g. 0.4 becomes 0.8, which
            // scales to 204.
            if (event.getAction() == MotionEvent.ACTION_DOWN && mCurrentStroke.type == StrokeSprite.Type.Zenbrush) {
                pressure *= 2;
            }
            addPoint(session, dirty, tmpPoint, mOffset, pressure, event.getEventTime());
            return dirty;
        }
    }

    /**
     * Returns the scene-space area that changed. The result is empty when there is no stroke or
     * when the action pointer is not the tracked one, and in that second case the stroke stays
     * open.
     */
    public final RectF finishStroke(CanvasSession session, MotionEvent event) {
        if (mCurrentStroke == null) {
            return new RectF();
        }
        boolean consumed = false;
        BitmapCache.ObjectChangeListener changeListener = session.sceneData.listener;
        if (changeListener != null) {
            StrokeInfo info = mCurrentStroke.toInfo();
            // A listener returning true from onStroke takes over the stroke, and the pen then
            // discards its own copy.
            consumed = changeListener.onStroke(info);
        }

        if (consumed) {

            mCurrentStroke.finish();
            mCurrentStroke.finished = true;
            RectF result = new RectF(mCurrentStroke.bounds);
            // Removes the last scene object, which is the sprite registered by addSprite on
            // ACTION_DOWN. The newest undo entry is popped as well.
            session.sceneData.objects.removeLast();
            session.sceneData.clearLayer(1);
            boolean canUndo;
            if (session.sceneData == null) {
                canUndo = false;
            } else {
                canUndo = session.sceneData.canUndo();
            }
            if (canUndo) {
                session.sceneData.undoItems.pop();
            }
            mCurrentStroke = null;
            mPointerId = -1;
            if (mIsDrawing && session.historyListener != null) {

                session.historyListener.onHistoryChanged(session.sceneData.canUndo(), session.sceneData.canRedo());
            }
            mIsDrawing = false;
            return result;
        }
        // pointer index of the action
        int actionIndex = (event.getAction() & 0xFF00) >> 8;
        int pointerIndex = -1;
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);
            if (mPointerId == id) {
                pointerIndex = i;
                break;
            }
        }
        // mPointerId is cleared before collectPoints, so no pointer matches it there. The release
        // position is only appended to rawPoints, and the returned rect is empty.
        if (pointerIndex != -1 && actionIndex == pointerIndex) {
            mPointerId = -1;
            RectF dirty = new RectF(collectPoints(session, event));
            if (!mCurrentStroke.paint.offscreen || cursorPaint != null)
                session.sceneData.restoreRect(dirty);

            int destination = 1;
            if (mCurrentStroke.type == StrokeSprite.Type.Eraser) {
                destination = mCurrentStroke.layerIndex;
            }
            long start = System.currentTimeMillis();
            session.sceneData.drawSprite(destination, mCurrentStroke, dirty);
            mElapsedTime = mElapsedTime + (System.currentTimeMillis() - start);
            // finish() returns an area that is added to dirty before the final redraw.
            dirty.union(mCurrentStroke.finish());
            if (!mCurrentStroke.paint.offscreen || cursorPaint != null)
                session.sceneData.restoreRect(dirty);

            start = System.currentTimeMillis();
            // Solid and Eraser strokes are marked finished and their area restored before the last
            // drawSprite. Other types are marked finished only after it.
            if (mCurrentStroke.type == StrokeSprite.Type.Solid || mCurrentStroke.type == StrokeSprite.Type.Eraser) {
                mCurrentStroke.finished = true;
                session.sceneData.restoreRect(dirty);
            }
            session.sceneData.drawSprite(destination, mCurrentStroke, dirty);
            mElapsedTime = mElapsedTime + (System.currentTimeMillis() - start);
            mCurrentStroke.finished = true;
            // The info is built after finishing, and the id the listener assigns through
            // onObjectCreated is copied back onto the stroke.
            StrokeInfo info = mCurrentStroke.toInfo();

            if (session.sceneData.listener != null) {
                session.sceneData.listener.onObjectCreated(info);
            }

            // If mCurrentStroke is null once the listener returns, the commit is skipped and an
            // empty rect is returned.
            if (mCurrentStroke == null) {
                return new RectF();
            }
            mCurrentStroke.id = info.id;
            long maxSpriteTime = session.viewportHelper.cacheTimeThreshold;
            // Erasers skip the merge below, because their pixels already sit in their target
            // layer.
            if (mCurrentStroke.type != StrokeSprite.Type.Eraser) {
                // Slow offscreen strokes cache the region of layer 1 under their bounds. The crop
                // and the stroke are queued for the cache writer.
                if (mCurrentStroke.paint.offscreen && mElapsedTime > maxSpriteTime) {
                    Bitmap existingbitmap = session.sceneData.getLayerBitmap(1);
                    RectF bounds = mCurrentStroke.bounds;
                    Rect clip = new Rect();
                    // Example: bounds (-3.2,10.5,50.1,20) round out to (-4,10,51,20) and clamp to
                    // (0,10,51,20). With a 40-pixel-wide layer, right becomes 40.
                    bounds.roundOut(clip);
                    clip.left = Math.max(0, clip.left);
                    clip.top = Math.max(0, clip.top);
                    clip.right = Math.min(existingbitmap.getWidth(), clip.right);
                    clip.bottom = Math.min(existingbitmap.getHeight(), clip.bottom);
                    // An empty width or height is widened to one pixel so the crop has a positive
                    // size.
                    if (clip.width() <= 0) {
                        clip.right = clip.left + 1;
                    }
                    if (clip.height() <= 0) {
                        clip.bottom = clip.top + 1;
                    }
                    // The crop origin must lie inside the bitmap, since clamping only limits the
                    // right and bottom edges.
                    if (clip.left < existingbitmap.getWidth() && clip.top < existingbitmap.getHeight()) {
                        Bitmap safebitmap = Bitmap.createBitmap(existingbitmap, clip.left, clip.top, clip.width(), clip.height());
                        BitmapCacheWriter writer = session.sceneData.cacheWriter;
                        try {
                            // put may block. On interruption the pair is not queued and the method
                            // carries on.
                            writer.taskQueue.put(new SpriteBitmapPair(mCurrentStroke, safebitmap));
                        } catch (InterruptedException e) {
                        }
                    }
                }
                Bitmap layerbitmap = session.sceneData.getLayerBitmap(1);
                RectF bounds = mCurrentStroke.bounds;
                Rect clip = new Rect();
                bounds.roundOut(clip);
                clip.left = Math.max(0, clip.left);
                clip.top = Math.max(0, clip.top);
                clip.right = Math.min(layerbitmap.getWidth(), clip.right);
                clip.bottom = Math.min(layerbitmap.getHeight(), clip.bottom);
                if (clip.width() <= 0) {
                    clip.right = clip.left + 1;
                }
                if (clip.height() <= 0) {
                    clip.bottom = clip.top + 1;
                }
                // Layer 1 pixels inside the clip are copied onto layer 0, or onto layer 3 for any
                // other layerIndex. The clip keeps the copy to the stroke's area, and layer 1 is
                // then cleared.
                Canvas safebitmap = (mCurrentStroke.layerIndex == 0) ? session.sceneData.getLayerCanvas(0) : session.sceneData.getLayerCanvas(3);
                safebitmap.save();
                safebitmap.clipRect(clip);
                safebitmap.drawBitmap(layerbitmap, 0, 0, null);
                safebitmap.restore();
                session.sceneData.clearLayer(1);
            }
            // History listeners hear about the committed stroke only if it began with ACTION_DOWN.
            if (mIsDrawing && session.historyListener != null) {
                session.historyListener.onHistoryChanged(session.sceneData.canUndo(), session.sceneData.canRedo());
            }
            mIsDrawing = false;
            mCurrentStroke = null;

            return dirty;

        }
        return new RectF();

    }

    /**
     * Returns true when the event was handled. It returns false only for move and up events from a
     * pointer other than the tracked one.
     */
    @Override
    public final boolean onTouchEvent(CanvasSession session, MotionEvent event) {
        RectF dirty = null;
        // ACTION_POINTER_UP is treated as ACTION_UP when its action index equals mPointerId. Other
        // events keep getAction() with its index bits, so e.g. 0x0105 falls to default.
        int actionMasked = (event.getActionIndex() == mPointerId) && (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) ? MotionEvent.ACTION_UP : event.getAction();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                mPointerId = event.getPointerId(0);
                mElapsedTime = 0;
                mPointerId = event.getPointerId(0);
                StrokeSettings settings = session.viewportHelper;
                StrokeSprite.InputMethod inputMethod = settings.inputMethod;
                StrokeSprite.Type type = settings.type;
                // Erasers always use constant thickness. This change is written back into the
                // shared settings, so it persists.
                if (type == StrokeSprite.Type.Eraser) {
                    settings.thicknessParameter = StrokeSprite.ThicknessParameter.Constant;
                }
                StrokeSprite sprite = new StrokeSprite();
                sprite.init();
                // Zenbrush widths are scaled by 1.1, so width 10 becomes 11.
                sprite.configure(type, settings.thicknessParameter, inputMethod, type == StrokeSprite.Type.Zenbrush ? settings.strokeWidth * 1.1f : settings.strokeWidth, settings.color, 3);
                sprite.setComponents(new SpriteDrawer(sprite), new PathBuilder(), new StrokeEffect());
                mCurrentStroke = sprite;
                sprite.id = -1;
                // Hand input uses the hand factor and threshold with mode 0. Other input uses mode
                // 2 for erasers and 1 otherwise, with brush-pen factors when the settings type is
                // Zenbrush.
                if (inputMethod == StrokeSprite.InputMethod.Hand) {
                    mCurrentStroke.inputMode = 0;
                    mCurrentStroke.inputFactor = session.viewportHelper.handFactor;
                    mCurrentStroke.inputThreshold = session.viewportHelper.handThreshold;
                } else {
                    if (mCurrentStroke.type == StrokeSprite.Type.Eraser) {
                        mCurrentStroke.inputMode = 2;
                    } else {
                        mCurrentStroke.inputMode = 1;
                    }
                    mCurrentStroke.inputFactor = session.viewportHelper.type == StrokeSprite.Type.Zenbrush ? session.viewportHelper.brushPenFactor : session.viewportHelper.penFactor;
                    mCurrentStroke.inputThreshold = session.viewportHelper.type == StrokeSprite.Type.Zenbrush ? session.viewportHelper.brushPenThreshold : session.viewportHelper.penThreshold;
                }
                // Sets up a 1-pixel black outline paint for the eraser cursor. Without it, onDraw
                // draws no cursor.
                if (mCurrentStroke.type == StrokeSprite.Type.Eraser && session.viewportHelper.showEraserCursor) {
                    cursorPaint = new Paint();
                    cursorPaint.setAntiAlias(true);
                    cursorPaint.setColor(Color.BLACK);
                    cursorPaint.setStyle(Paint.Style.STROKE);
                    cursorPaint.setStrokeWidth(1.0f);
                } else {
                    cursorPaint = null;
                }
                // Registers the sprite in the scene objects. Later finishStroke or cancel removes
                // this entry with removeLast. The first sample is then drawn through
                // collectPoints.
                session.sceneData.addSprite(mCurrentStroke, true);
                mIsDrawing = true;
                dirty = collectPoints(session, event);
                break;
            case MotionEvent.ACTION_MOVE:

                // Only moves whose index-0 pointer is the tracked one extend the stroke.
                if (mPointerId == event.getPointerId(0)) {
                    if (mCurrentStroke == null) {
                        dirty = new RectF();
                    } else {
                        dirty = collectPoints(session, event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPointerId == event.getPointerId(0)) {
                    dirty = finishStroke(session, event);
                    mPointerId = -1;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Tablet strokes are committed as if released. Other strokes are discarded, and
                // the layers they touched are rebuilt from the stored objects.
                if (mCurrentStroke == null) {
                    dirty = new RectF();
                } else if (mCurrentStroke.inputMethod == StrokeSprite.InputMethod.Tablet) {
                    dirty = finishStroke(session, event);
                } else {
                    mCurrentStroke.finish();
                    mCurrentStroke.finished = true;
                    dirty = new RectF(mCurrentStroke.bounds);
                    session.sceneData.objects.removeLast();
                    // A stroke on layer 3 needs only layer 3 rebuilt. Any other layer triggers the
                    // full rebuild also done in onFinish.
                    if (mCurrentStroke.layerIndex == 3) {
                        LinkedList papers = session.sceneData.getOverlayObjects();
                        session.sceneData.clearLayer(3);
                        if (session.sceneData.fixedStroke2 != null) {
                            session.sceneData.prepareLayer(3);
                            session.sceneData.getLayerCanvas(3).drawBitmap(session.sceneData.fixedStroke2, 0, 0, null);
                        }
                        session.sceneData.drawObjects(3, papers, null);
                    } else {
                        LinkedList strokes = session.sceneData.getBaseObjects();
                        LinkedList papers = session.sceneData.getOverlayObjects();
                        StrokeSettings s = session.viewportHelper;
                        if (s != null && s.singleLayerMode) {
                            session.sceneData.clearLayers();
                            if (session.sceneData.fixedStroke != null) {
                                session.sceneData.prepareLayer(0);
                                session.sceneData.getLayerCanvas(0).drawBitmap(session.sceneData.fixedStroke, 0, 0, null);
                            }
                            session.sceneData.drawObjects(0, strokes, null);
                            if (session.sceneData.fixedStroke2 != null) {
                                session.sceneData.prepareLayer(3);
                                session.sceneData.getLayerCanvas(3).drawBitmap(session.sceneData.fixedStroke2, 0, 0, null);
                            }
                        } else {
                            LinkedList<CanvasObject> images = session.sceneData.getBaseObjectsOfType(ImageObject.class);
                            LinkedList<CanvasObject> pens = session.sceneData.getOverlayObjectsOfType(ImageObject.class);
                            LinkedList<CanvasObject> texts = session.sceneData.getBaseObjectsOfType(TextObject.class);
                            LinkedList<CanvasObject> notes = session.sceneData.getOverlayObjectsOfType(TextObject.class);
                            session.sceneData.clearLayers();
                            if (session.sceneData.fixedStroke != null) {
                                session.sceneData.prepareLayer(0);
                                session.sceneData.getLayerCanvas(0).drawBitmap(session.sceneData.fixedStroke, 0, 0, null);
                            }
                            session.sceneData.drawObjects(2, images, null);
                            session.sceneData.drawObjects(2, texts, null);
                            session.sceneData.drawObjects(0, strokes, null);
                            if (session.sceneData.fixedStroke2 != null) {
                                session.sceneData.prepareLayer(3);
                                session.sceneData.getLayerCanvas(3).drawBitmap(session.sceneData.fixedStroke2, 0, 0, null);
                            }
                            session.sceneData.drawObjects(4, pens, null);
                            session.sceneData.drawObjects(4, notes, null);
                        }
                        session.sceneData.drawObjects(3, papers, null);
                    }
                    session.sceneData.clearLayer(1);
                    boolean canUndo;
                    if (session.sceneData == null) {
                        canUndo = false;
                    } else {
                        canUndo = session.sceneData.canUndo();
                    }
                    if (canUndo) {
                        session.sceneData.undoItems.pop();
                    }
                    // Unlike finishStroke, a cancel reports history changes even when mIsDrawing
                    // is false.
                    if (session.historyListener != null) {
                        session.historyListener.onHistoryChanged(session.sceneData.canUndo(), session.sceneData.canRedo());
                    }
                    mCurrentStroke = null;
                    mPointerId = -1;
                    mIsDrawing = false;
                }
                break;
            default:
                dirty = new RectF();
                break;
        }
        // A null dirty rect means the event was ignored, and false is returned.
        if (dirty != null) {
            if (!dirty.isEmpty()) {
                dirty = session.sceneData.toScreenRect(dirty);
                if (mCurrentStroke != null) {
                    // Each side grows by half of max(5, stroke width). A 12-pixel stroke therefore
                    // widens the rect by 12 on each axis. After a release mCurrentStroke is null,
                    // so the rect is not grown.
                    dirty.inset((-0.5f) * Math.max(5.0f, mCurrentStroke.paint.getStrokeWidth()), (-0.5f) * Math.max(5.0f, mCurrentStroke.paint.getStrokeWidth()));
                }
                session.invalidateRect(dirty);
            }

            return true;
        }
        return false;
    }
}

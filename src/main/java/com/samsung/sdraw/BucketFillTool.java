/*
 * Implements a bucket-fill Renderer. onTouchEvent waits for a single-pointer press and release,
 * samples the visible colour at the touch point by blending the fixed overlay picture with layer
 * 3, and, when that differs from the fill colour, adds a FillSprite to the scene and redraws its
 * layer. onDraw composites the cached layer bitmaps onto the view canvas from bottom to top, and
 * onFinish rebuilds those layers from the fixed pictures and object lists when restructure is
 * requested. The pressed and multiTouch flags carry state between the touch events of one gesture.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.LinkedList;


public final class BucketFillTool implements Renderer {
    /**
     * Set through setSuppressLayers; when true, onDraw stops after layer 3 and never draws layer
     * 1.
     */
    public boolean skipUpperLayers = false;
    /**
     * Shared by every drawBitmap call in onDraw; anti-aliasing, dithering and bitmap filtering are
     * switched on once in the constructor.
     */
    public Paint paint;
    /**
     * True between ACTION_DOWN and the matching release; a release without it is ignored.
     */
    public boolean pressed = false;
    /**
     * Set once any event of the gesture reports more than one pointer; a multi-touch gesture never
     * fills.
     */
    public boolean multiTouch = false;
    /**
     * The most recent fill sprite; its layerIndex decides which layer is selected and redrawn
     * after the fill.
     */
    public FillSprite lastSprite;

    public BucketFillTool() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Draws the layers in single-layer mode as 0, 3, then 1, and otherwise as 2, 0, 4, 3, then 1.
     * A missing bitmap is skipped, except that a missing layer 1 simply ends the method.
     */
    @Override
    public void onDraw(CanvasSession session, final Canvas canvas) {
        final BitmapCache cache = session.sceneData;
        if (cache == null) {
            return;
        }

        final Bitmap drawings;
        final Bitmap drawingsBack;
        final Bitmap drawingsFront;

        final StrokeSettings settings = session.viewportHelper;
        if (settings != null && settings.singleLayerMode) {
            drawingsBack = cache.getLayerBitmap(0);
            drawingsFront = cache.getLayerBitmap(3);
            drawings = cache.getLayerBitmap(1);

            if (drawingsBack != null) {
                cache.prepareLayer(0);
                canvas.drawBitmap(drawingsBack, 0, 0, paint);
            }
            if (skipUpperLayers) {
                if (drawingsFront == null) {
                    return;
                }
                cache.prepareLayer(3);
                canvas.drawBitmap(drawingsFront, 0, 0, paint);
                return;
            }
            if (drawingsFront != null) {
                cache.prepareLayer(3);
                canvas.drawBitmap(drawingsFront, 0, 0, paint);
            }
            if (drawings == null) {
                return;
            }
        } else {
            // Layers 2 and 4 receive images and text in onFinish; unlike layers 0 and 3 they are
            // drawn without a prepareLayer call.
            final Bitmap objectsBelow = cache.getLayerBitmap(2);
            final Bitmap objectsAbove = cache.getLayerBitmap(4);
            drawingsBack = cache.getLayerBitmap(0);
            drawingsFront = cache.getLayerBitmap(3);
            drawings = cache.getLayerBitmap(1);

            if (objectsBelow != null) {
                canvas.drawBitmap(objectsBelow, 0, 0, paint);
            }
            if (drawingsBack != null) {
                cache.prepareLayer(0);
                canvas.drawBitmap(drawingsBack, 0, 0, paint);
            }
            if (skipUpperLayers) {
                if (objectsAbove != null) {
                    canvas.drawBitmap(objectsAbove, 0, 0, paint);
                }
                if (drawingsFront == null) {
                    return;
                }
                cache.prepareLayer(3);
                canvas.drawBitmap(drawingsFront, 0, 0, paint);
                return;
            }
            if (objectsAbove != null) {
                canvas.drawBitmap(objectsAbove, 0, 0, paint);
            }
            if (drawingsFront != null) {
                cache.prepareLayer(3);
                canvas.drawBitmap(drawingsFront, 0, 0, paint);
            }
            if (drawings == null) {
                return;
            }
        }
        // Layer 1 goes last, over every other layer.
        canvas.drawBitmap(drawings, 0, 0, paint);
    }

    /**
     * Does nothing unless restructure is true. Otherwise it calls clearLayers and repaints the
     * layers: fixedStroke into layer 0 with the base objects over it, then fixedStroke2 into layer
     * 3; in multi-layer mode, base images and text also go to layer 2 and overlay images and text
     * to layer 4.
     */
    @Override
    public void onFinish(final CanvasSession session, final boolean restructure) {
        if (restructure) {
            final BitmapCache cache = session.sceneData;
            // Despite the variable names, base objects are painted into layer 0 and overlay
            // objects into layer 3.
            final LinkedList objectsOnFront = cache.getBaseObjects();
            final LinkedList objectsOnBack = cache.getOverlayObjects();

            StrokeSettings settings = session.viewportHelper;
            if (settings != null && settings.singleLayerMode) {
                cache.clearLayers();

                if (cache.fixedStroke != null) {
                    cache.prepareLayer(0);
                    cache.getLayerCanvas(0).drawBitmap(cache.fixedStroke, 0, 0, null);
                }
                cache.drawObjects(0, objectsOnFront, null);
                if (cache.fixedStroke2 != null) {
                    cache.prepareLayer(3);
                    cache.getLayerCanvas(3).drawBitmap(cache.fixedStroke2, 0, 0, null);
                }
            } else {
                final LinkedList<CanvasObject> imagesOnFront = cache.getBaseObjectsOfType(ImageObject.class);
                final LinkedList<CanvasObject> imagesOnBack = cache.getOverlayObjectsOfType(ImageObject.class);
                final LinkedList<CanvasObject> textOnFront = cache.getBaseObjectsOfType(TextObject.class);
                final LinkedList<CanvasObject> textOnBack = cache.getOverlayObjectsOfType(TextObject.class);
                cache.clearLayers();

                if (cache.fixedStroke != null) {
                    cache.prepareLayer(0);
                    cache.getLayerCanvas(0).drawBitmap(cache.fixedStroke, 0, 0, null);
                }
                // Images are drawn before text in both layer 2 and layer 4, so text lands on top.
                cache.drawObjects(2, imagesOnFront, null);
                cache.drawObjects(2, textOnFront, null);
                cache.drawObjects(0, objectsOnFront, null);
                if (cache.fixedStroke2 != null) {
                    cache.prepareLayer(3);
                    cache.getLayerCanvas(3).drawBitmap(cache.fixedStroke2, 0, 0, null);
                }
                cache.drawObjects(4, imagesOnBack, null);
                cache.drawObjects(4, textOnBack, null);
            }
            // In both modes the overlay objects are drawn into layer 3 after fixedStroke2, so they
            // sit above it.
            cache.drawObjects(3, objectsOnBack, null);
            // Layer 1 becomes the selected layer again once the rebuild is done, and the whole
            // view is repainted.
            cache.selectLayer(1);
            session.invalidateView();
        }

    }

    /**
     * Returns false for ACTION_DOWN and for a release that ends a multi-touch gesture, because
     * updatedRegion stays null on those paths; every other path returns true. A non-empty region
     * is mapped to screen coordinates and invalidated.
     */
    @Override
    public boolean onTouchEvent(final CanvasSession activeSession, final MotionEvent motionEvent) {
        // If there is an object in the selection don't fill
        if (!activeSession.sceneData.getSelectedObjects().isEmpty()) {
            return true;
        }

        final int action = motionEvent.getAction();
        final int actionType = motionEvent.getActionMasked();

        if (motionEvent.getPointerCount() > 1) {
            multiTouch = true;
        }

        RectF updatedRegion = null;
        // ACTION_POINTER_UP is treated as ACTION_UP, so lifting any finger ends the gesture; moves
        // and other actions fall to default.
        switch (actionType == MotionEvent.ACTION_POINTER_UP ? MotionEvent.ACTION_UP : action) {
            case MotionEvent.ACTION_DOWN:
                // A fresh press clears the multi-touch flag left over from the previous gesture.
                multiTouch = false;
                pressed = true;
                break;

            case MotionEvent.ACTION_UP:
                if (!pressed) {
                    return true;
                }
                if (!multiTouch) {
                    // The touch position is converted to scene coordinates and then truncated to
                    // whole pixels before sampling.
                    android.graphics.PointF universalPos = activeSession.sceneData.toUniversalPoint(
                            new PointF(motionEvent.getX(), motionEvent.getY()));

                    final int width = activeSession.viewportHelper.bounds.width();
                    int pixels[] = new int[activeSession.viewportHelper.bounds.height() * width];
                    activeSession.sceneData.getLayerBitmap(3).getPixels(
                            pixels, 0, activeSession.viewportHelper.bounds.width(),
                            0, 0, activeSession.viewportHelper.bounds.width(), activeSession.viewportHelper.bounds.height());

                    final float touchX = (int) universalPos.x;
                    final float touchY = (int) universalPos.y;
                    int touchedColor;
                    if (activeSession.sceneData != null) {
                        android.graphics.PointF touchPoint = new PointF(touchX, touchY);
                        Bitmap mixed = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                        Canvas mixCanvas = new Canvas(mixed);
                        // The bounds come from fixedStroke2 (layer 3's fixed picture), and layer 3 is read at the same
                        // point, so layer 3 must be at least as large. An out-of-range point
                        // yields color 0.
                        if (activeSession.sceneData.fixedStroke2 != null
                                && !(touchPoint.x >= activeSession.sceneData.fixedStroke2.getWidth()) && !(touchPoint.x < 0)
                                && !(touchPoint.y >= activeSession.sceneData.fixedStroke2.getHeight())
                                && !(touchPoint.y < 0)) {
                            // Blend the overlay pixel and the front layer pixel to get the visible color
                            int overlayColor = activeSession.sceneData.fixedStroke2.getPixel((int) touchPoint.x, (int) touchPoint.y);
                            Paint overlayPaint = new Paint();
                            overlayPaint.setColor(overlayColor);
                            // The overlay colour is drawn first and the layer 3 colour over it
                            // with the default source-over blend. For example, a fully transparent
                            // layer pixel over opaque red gives red, while an opaque blue layer
                            // pixel gives blue.
                            mixCanvas.drawPoint(0, 0, overlayPaint);
                            int layerColor = activeSession.sceneData.getLayerBitmap(3).getPixel((int) touchPoint.x, (int) touchPoint.y);
                            Paint layerPaint = new Paint();
                            layerPaint.setColor(layerColor);
                            mixCanvas.drawPoint(0, 0, layerPaint);
                            touchedColor = mixed.getPixel(0, 0);
                            mixed.recycle();
                        } else {
                            touchedColor = 0;
                        }
                    } else {
                        touchedColor = 0;
                    }

                    // If the sampled colour already equals the fill colour, no sprite is added;
                    // the empty region still makes the method return true without invalidating
                    // anything.
                    if (touchedColor == activeSession.viewportHelper.fillColor) {
                        updatedRegion = new RectF();
                    } else {
                        // Otherwise a FillSprite is started at the view coordinates of the touch
                        // with the current fill colour, wired to its drawer, path builder and
                        // effect, and added to the scene data.
                        final FillSprite bucketFill = new FillSprite();
                        bucketFill.initFill(activeSession, (int) motionEvent.getX(), (int) motionEvent.getY(),
                                activeSession.viewportHelper.fillColor, null, null);
                        bucketFill.setComponents(new SpriteDrawer(bucketFill), new PathBuilder(), new FillEffect());
                        lastSprite = bucketFill;

                        bucketFill.index = -1;
                        activeSession.sceneData.addSprite(bucketFill, true);

                        activeSession.sceneData.selectLayer(lastSprite.layerIndex);
                        // A fill on layer 0 makes layer 0 the drawing layer; any other layer index
                        // makes it layer 3.
                        if (lastSprite.layerIndex == 0) {
                            activeSession.sceneData.setDrawingLayer(0);
                        } else {
                            activeSession.sceneData.setDrawingLayer(3);
                        }
                        activeSession.sceneData.updateLayer(lastSprite.layerIndex);

                        activeSession.invalidateView();
                        // The whole viewport is reported as changed, in scene coordinates, for the
                        // screen mapping below.
                        updatedRegion = new RectF(0, 0, activeSession.viewportHelper.bounds.width(), activeSession.viewportHelper.bounds.height());
                    }
                }
                // Cleared on every release that gets this far, so a second release without a new
                // press is ignored.
                pressed = false;
                break;

            default:
                updatedRegion = new RectF();
                break;
        }
        if (updatedRegion == null) {
            return false;
        } else if (!updatedRegion.isEmpty()) {
            updatedRegion = activeSession.sceneData.toScreenRect(updatedRegion);
            activeSession.invalidateRect(updatedRegion);
        }
        return true;
    }

    @Override
    public void setSuppressLayers(boolean skipUpperLayers) {
        this.skipUpperLayers = skipUpperLayers;
    }

    /**
     * Only repaints the whole view; the pressed and multiTouch flags keep their values.
     */
    @Override
    public void cancel(CanvasSession session) {
        session.invalidateView();
    }

    @Override
    public int getMode() {
        return 0;
    }
}

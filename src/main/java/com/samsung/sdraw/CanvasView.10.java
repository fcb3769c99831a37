package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.samsung.spen.core.canvas.StorageUtil;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Touch entry point for the canvas. Depending on mode and flags, each event goes to the zoom
 * controller, the colour picker, the text-editor resize handles or the drawing session, in that
 * order of precedence.
 */
public class CanvasView extends View implements CanvasContract {
    /**
     * A delay time to trigger a long-press event.
     */
    public final static int longPressTimeout;
    /**
     * Define a tap timeout which is the time interval between down-up events.
     */
    public final static int tapTimeout;

    static {
        // Read once when the class loads, so later changes to the system values are not picked up.
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        tapTimeout = ViewConfiguration.getTapTimeout();
    }

    public DrawContext zoomController;
    public CanvasSession engine;
    public IntBounds gestureCallback;
    public EditText textEditor;
    public SpannableStringBuilder textBuffer;
    public ImageView imageView;
    public Rect bounds;

    public ArrayList<CanvasObject> objectList;
    public LinkedList<DrawingObject> actionHistory;
    public CanvasHandler handler;
    // tool type (Android 4.x) or meta state mask that switches the pen to the eraser
    public int activePointer;
    // tool type (Android 4.x) or meta state mask that marks stylus input
    public int lastAction;

    public boolean changed2;
    // pen size saved while the eraser is temporarily active
    public float scale;

    public int downX;
    public int downY;
    public int defaultMode = 1;
    public boolean isErasing = false;
    public boolean isItalic = false;
    public boolean fadingIn = false;
    public boolean allowResize = false;
    public boolean dragging = false;
    public boolean drawableEnabled = true;
    public ActionListener actionListener = null;
    public boolean changed = false;
    public boolean longPressed = false;
    public boolean colorPickerMode = false;
    public Marker colorPickedListener = null;
    public boolean locked = false;
    public View.OnHoverListener hoverListener = null;
    public boolean hasPendingChanges = false;
    public HandlePosition handlePosition;

    /**
     * Handler's position in the text editor.
     */
    public enum HandlePosition {
        NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
    }

    public interface ActionListener {
    }

    public interface Marker {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ActiveCanvasSession session = engine;
        if (session == null)
            return true;

        // Until the session has a viewportHelper, every event is consumed and ignored.
        if (session.viewportHelper == null) // return if the session isn't ready yet
            return true;

        if (colorPickerMode && drawableEnabled) {
            // In picker mode, multi-touch and finger-up go to the zoom path. Only single-pointer
            // down and move events reach the pixel pick below.
            if ((event.getPointerCount() > 1 || event.getAction() == MotionEvent.ACTION_UP)) {
                {
                    int action = event.getAction();

                    if (locked) {
                        if (zoomController != null && event.getPointerCount() > 1) {
                            if (session.getCurrentMode() != 3) {
                                isErasing = true;
                                fadingIn = true;

                                // A second finger turns a stroke into a zoom gesture. A cancelled
                                // copy goes to the session so the stroke in progress is dropped,
                                // and the unmodified event still goes to the zoom controller.
                                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                                    session.onTouchEvent(cancelEvent);
                                    cancelEvent.recycle();

                                    zoomController.handleTouch(this, event);
                                } else {
                                    zoomController.handleTouch(this, event);
                                }

                                return true;
                            }
                        }

                        if (zoomController != null) {
                            if (action == MotionEvent.ACTION_UP) {
                                // Set before the zoom controller sees the up event.
                                allowResize = true;
                                zoomController.handleTouch(this, event);
                            }
                        }

                        return true;
                    } else {
                        if (zoomController != null && event.getPointerCount() > 1 && session.getCurrentMode() != 3 && !longPressed) {
                            gestureHandler.removeMessages(2);
                            isErasing = true;
                            fadingIn = true;

                            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                                MotionEvent cancelEvent = MotionEvent.obtain(event);
                                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                                session.onTouchEvent(cancelEvent);
                                cancelEvent.recycle();

                                zoomController.handleTouch(this, event);
                            } else {
                                zoomController.handleTouch(this, event);
                            }

                            return true;
                        }

                        if (zoomController != null) {
                            if (action == MotionEvent.ACTION_UP) {
                                allowResize = true;
                                zoomController.handleTouch(this, event);
                            }
                        }

                        return true;
                    }
                }
            }

            // Touches outside the view's own rectangle are consumed without picking a colour.
            RectF mRect = new RectF(0, 0, this.getWidth(), this.getHeight());
            if (!mRect.contains(event.getX(), event.getY())) {
                return true;
            }

            float xPos = event.getX();
            float yPos = event.getY();

            BitmapCache sceneCache = session.sceneData;
            if (sceneCache != null) {
                PointF movedPoint = sceneCache.toCanvasPoint(new PointF(xPos, yPos));

                // The picked colour is built by drawing each layer's pixel onto one 1x1 bitmap
                // with a default Paint. Later layers blend over earlier ones, so the result is the
                // colour as composited, not one layer's raw pixel.
                Bitmap pickedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                Canvas pickedCanvas = new Canvas(pickedBitmap);

                // Only the high side is clamped, keeping getPixel inside the bounds rectangle.
                // With bounds.right 800, an x of 812.3 becomes 799.
                if (movedPoint.x > bounds.right - 1) movedPoint.x = bounds.right - 1;
                if (movedPoint.y > bounds.bottom - 1) movedPoint.y = bounds.bottom - 1;

                // With useBitmap set, layer 4 is skipped and only the base layer and layer 3 are
                // combined.
                if (session.viewportHelper != null && session.viewportHelper.useBitmap) {
                    int backgroundColor = sceneCache.layer.getPixel((int) movedPoint.x, (int) movedPoint.y);

                    Paint paint = new Paint();
                    paint.setColor(backgroundColor);
                    pickedCanvas.drawPoint(0, 0, paint);

                    int dashColor = sceneCache.getLayer(3).getPixel((int) movedPoint.x,
                            (int) movedPoint.y);
                    paint = new Paint();
                    paint.setColor(dashColor);
                    pickedCanvas.drawPoint(0, 0, paint);
                } else {
                    int backgroundColor = sceneCache.layer.getPixel((int) movedPoint.x, (int) movedPoint.y);

                    Paint paint = new Paint();
                    paint.setColor(backgroundColor);
                    pickedCanvas.drawPoint(0, 0, paint);

                    int spenSceneColor = sceneCache.getLayer(4).getPixel((int) movedPoint.x,
                            (int) movedPoint.y);
                    paint = new Paint();
                    paint.setColor(spenSceneColor);
                    pickedCanvas.drawPoint(0, 0, paint);

                    int dashColor = sceneCache.getLayer(3).getPixel((int) movedPoint.x,
                            (int) movedPoint.y);
                    paint = new Paint();
                    paint.setColor(dashColor);
                    pickedCanvas.drawPoint(0, 0, paint);
                }

                int pixel = pickedBitmap.getPixel(0, 0);
                pickedBitmap.recycle();

                if (colorPickedListener != null) {
                    // colorPickedListener must be a StorageUtil.ColorPickerMarker, otherwise this
                    // cast throws ClassCastException.
                    Listeners.ColorPickerListener colorPickerListener =
                            ((StorageUtil.ColorPickerMarker) colorPickedListener).owner.colorPickerListener;
                    if (colorPickerListener != null) {
                        colorPickerListener.onColorPicked(pixel);
                    }
                }
            }
            return true;
        }

        int action = event.getAction();

        // While locked, drawing is blocked. Only multi-touch zoom and the finger-up hand-off to
        // the zoom controller are handled.
        if (locked) {
            if (zoomController != null && event.getPointerCount() > 1 && session.getCurrentMode() != 3) {
                isErasing = true;
                fadingIn = true;

                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    session.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                zoomController.handleTouch(this, event);
                return true;
            }

            if (zoomController != null) {
                if (action == MotionEvent.ACTION_UP) {
                    allowResize = true;
                    zoomController.handleTouch(this, event);
                }
            }

            return true;
        } else {
            // On finger-down the parent is told not to intercept. It also gets a synthetic cancel
            // so any gesture it had started is reset before the canvas takes over.
            if (action == MotionEvent.ACTION_DOWN) {
                ViewParent vp = getParent();
                if (vp != null) {
                    if (vp instanceof ViewGroup) {
                        vp.requestDisallowInterceptTouchEvent(true);
                        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                        ((ViewGroup) vp).onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                gestureHandler.removeMessages(2);
                // Any earlier pending message 2 is removed first, so at most one is queued. It
                // fires tapTimeout + 300 ms after the down time; with a tapTimeout of 100 that is
                // 400 ms.
                gestureHandler.sendEmptyMessageAtTime(2, event.getDownTime() + tapTimeout + 300L);
            } else if (action == MotionEvent.ACTION_UP) {
                longPressed = false;
                ViewParent vp = getParent();
                if (vp != null) {
                    if (vp instanceof ViewGroup) {
                        // Interception is handed back to the parent only on finger-up.
                        vp.requestDisallowInterceptTouchEvent(false);
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                longPressed = false;
            }
            // Once a long press has been recognised, extra fingers no longer start zooming.
            // Otherwise the pending message 2 is dropped and the gesture goes to the zoom
            // controller.
            if (zoomController != null && event.getPointerCount() > 1 && session.getCurrentMode() != 3 && !longPressed) {
                gestureHandler.removeMessages(2);
                isErasing = true;
                fadingIn = true;

                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    // The cancel reaches the session only when getDrawable() is true.
                    if (getDrawable()) {
                        session.onTouchEvent(cancelEvent);
                    }
                    cancelEvent.recycle();
                }

                zoomController.handleTouch(this, event);
                return true;
            }

            if (zoomController != null) {
                if (action == MotionEvent.ACTION_UP) {
                    allowResize = true;
                    zoomController.handleTouch(this, event);

                    // fadingIn is set whenever a multi-touch gesture went to the zoom controller.
                    // The next finger-up then reports a long press, and actionListener must be a
                    // StorageUtil.LongPressActionListener for this cast.
                    if (fadingIn && actionListener != null) {
                        Listeners.LongPressListener longPressListener =
                                ((StorageUtil.LongPressActionListener) actionListener).owner.longPressListener;
                        if (longPressListener != null) {
                            longPressListener.onLongPress();
                        }
                    }
                }
            }

            // With drawing disabled, only the zoom handling above applies.
            if (!drawableEnabled) return true;

            // Each new down clears isErasing. It is set again by the multi-touch path or by the 15
            // px move check below.
            if (event.getAction() == MotionEvent.ACTION_DOWN) isErasing = false;

            // In mode 4 with an open editor, the right and bottom edges act as resize handles
            // within a 30 px band.
            if (session.getCurrentMode() == 4 && isEditing()) {
                int deviation = 30;

                int xPos = (textEditor.getRight() - 1);
                int yPos = (textEditor.getBottom() - 1);

                boolean edgeR = ((-1.0f > xPos - deviation) && (-1.0f < xPos + deviation));
                boolean edgeB = ((-1.0f > yPos - deviation) && (-1.0f < yPos + deviation));

                HandlePosition nextPosition = HandlePosition.NONE;

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (edgeR && edgeB) nextPosition = HandlePosition.BOTTOM_RIGHT;
                        else if (edgeR) nextPosition = HandlePosition.RIGHT;
                        else if (edgeB) nextPosition = HandlePosition.BOTTOM;

                        // The handle chosen on down is kept so the following move events resize. A
                        // down on a handle cancels the editor's long-press and consumes the event.
                        handlePosition = nextPosition;

                        if (handlePosition != HandlePosition.NONE) {
                            textEditor.cancelLongPress();
                            return true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        handlePosition = HandlePosition.NONE;
                        // Releasing always clears the handle and restores long-click on the
                        // editor.
                        textEditor.setLongClickable(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (handlePosition != HandlePosition.NONE) {
                            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)
                                    textEditor.getLayoutParams();

                            // right and bottom here hold width and height, not edge coordinates.
                            // They are copied to the layout only if fitTextBounds accepts them,
                            // but the layout params are set again either way.
                            Rect rect = new Rect(layout.leftMargin, layout.topMargin,
                                    layout.width, layout.height);
                            if (handlePosition == HandlePosition.RIGHT ||
                                    handlePosition == HandlePosition.BOTTOM_RIGHT)
                                rect.right = (int) -1.0f - textEditor.getLeft();

                            if (handlePosition == HandlePosition.BOTTOM ||
                                    handlePosition == HandlePosition.BOTTOM_RIGHT)
                                rect.bottom = (int) -1.0f - textEditor.getTop();

                            if (fitTextBounds(rect, false)) {
                                layout.width = rect.right;
                                layout.height = rect.bottom;
                            }

                            textEditor.setLayoutParams(layout);
                            return true;
                        }
                        break;
                }
            }

            // Mode 3 is left for defaultMode as soon as no visible ImageObject of kind 4 remains.
            // The pending message 2 is cancelled and the event consumed.
            if (session.getCurrentMode() == 3) {
                boolean found = false;
                BitmapCache sceneCache = session.sceneData;
                for (CanvasObject mSpenObject : sceneCache.objects) {
                    if (mSpenObject instanceof ImageObject &&
                            mSpenObject.kind == 4 &&
                            mSpenObject.isVisible()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    setActionMode(defaultMode);
                    handler.removeMessages(2);
                    return true;
                }
            }

            // Moving more than 15 px from the last down point on either axis counts as moving. For
            // example, a down at 100 and a move at 116 qualifies.
            if ((event.getAction() == MotionEvent.ACTION_MOVE) && (session.getCurrentMode() != 3)) {
                if (Math.abs((int) event.getX() - downX) > 15 ||
                        Math.abs((int) event.getY() - downY) > 15) {
                    isErasing = true;
                }
            }

            // Only releases starting with "4" read the tool type of pointer 0; other releases test
            // the meta state instead.
            if (Build.VERSION.RELEASE.startsWith("4")) {
                if (session.getCurrentMode() == 1) {
                    if ((event.getToolType(0) & this.activePointer) != 0) {
                        if (!isItalic) {
                            // The switch happens once per stroke and is undone on finger-up. The
                            // current size is saved first, scaled by 1.1 for Zenbrush (10 becomes
                            // 11), then the size is forced to 40.
                            setActionMode(2);

                            scale = session.viewportHelper.type == StrokeSprite.Type.Zenbrush ?
                                    session.viewportHelper.size * 1.1f : session.viewportHelper.size;
                            session.viewportHelper.size = (40.0f);
                            isItalic = true;

                        }
                    }
                }

                // Input counts as tablet only when every bit of the mask is present; any missing
                // bit means hand input.
                if ((event.getToolType(0) & this.lastAction) != this.lastAction) {
                    session.setInputMethod(StrokeSprite.InputMethod.Hand);
                } else {
                    session.setInputMethod(StrokeSprite.InputMethod.Tablet);
                }
            } else {
                if (session.getCurrentMode() == 1) {
                    if ((event.getMetaState() & this.activePointer) != 0) {
                        if (!isItalic) {
                            setActionMode(2);

                            scale = session.viewportHelper.type == StrokeSprite.Type.Zenbrush ?
                                    session.viewportHelper.size * 1.1f : session.viewportHelper.size;
                            session.viewportHelper.size = (40.0f);
                            isItalic = true;

                        }
                    }
                }

                if ((event.getMetaState() & this.lastAction) != this.lastAction) {
                    session.setInputMethod(StrokeSprite.InputMethod.Hand);
                } else {
                    session.setInputMethod(StrokeSprite.InputMethod.Tablet);
                }
            }

            session.onTouchEvent(event); //handling the event

            // The mode-3 check runs again after the session has handled the release, since that
            // may have removed the last matching image.
            if (getMode() == 3 && event.getAction() == MotionEvent.ACTION_UP) {
                boolean found = false;
                BitmapCache sceneCache = session.sceneData;
                for (CanvasObject mSpenObject : sceneCache.objects) {
                    if (mSpenObject instanceof ImageObject &&
                            mSpenObject.kind == 4 &&
                            mSpenObject.isVisible()) {
                        found = true;
                        break;
                    }
                }
                if (!found)
                    setActionMode(defaultMode);
            }

            if (session.getCurrentMode() == 1) {
                if (getPenSettingInfo().selectedIndex == 3 && action == MotionEvent.ACTION_MOVE) {
                    // split an overlong stroke by ending it and starting a new one at the same point
                    StrokeSprite currentStroke = ((PenBase) session.eventListener).currentStroke;
                    // A null current stroke counts as zero points. With maxPoints 500, the split
                    // happens on the move that finds 501 points.
                    int index = currentStroke != null ? currentStroke.points.size() : 0;

                    if (index > session.viewportHelper.maxPoints) {
                        // The synthetic up and down reuse the original down time and position,
                        // with meta state 0.
                        MotionEvent up = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                MotionEvent.ACTION_UP,
                                event.getX(), event.getY(), 0);
                        session.onTouchEvent(up);
                        up.recycle();

                        MotionEvent down = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                                MotionEvent.ACTION_DOWN,
                                event.getX(), event.getY(), 0);
                        session.onTouchEvent(down);
                        down.recycle();
                    }
                }
            }

            // The long-press message is rescheduled on every event with the latest position. Its
            // time is fixed relative to the down time, so moving does not postpone it.
            handler.removeMessages(2);
            Message message = Message.obtain(handler, 2);
            Bundle bundle = new Bundle();

            bundle.putFloat("pos_x", event.getX());
            bundle.putFloat("pos_y", event.getY());
            message.setData(bundle);

            if (action == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY();
            }

            // Due tapTimeout + longPressTimeout after the down time.
            handler.sendMessageAtTime(message, event.getDownTime() + tapTimeout + longPressTimeout);

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // On finger-up the message just queued is removed, so a completed tap or stroke
                // never fires it.
                handler.removeMessages(2);
            }

            if (action == MotionEvent.ACTION_UP) {
                if (isItalic) {
                    isItalic = false;
                    // Restores the size saved when the pen switched modes, then returns to mode 1.
                    session.viewportHelper.size = (scale);
                    setActionMode(1);
                }
            }

            // The event is reported as unhandled while hasPendingChanges is true.
            return !hasPendingChanges;
        }

    }
}

package com.samsung.sdraw;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.samsung.spen.app.canvas.StorageUtil;
import gesture.LongPressHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasContract {

    public GestureListener modeListener;

    public int lastAction;

    public SettingHost engine;

    /** Canvas bounds */
    public Rect bounds;

    public boolean boundsInitialized;

    public PenSettings penSettingInfo;

    public TextSettings textSettings;

    public HandlePosition handlePosition;

    public ArrayList<StrokeSprite> strokeList;

    public FillingManager brushSettings;

    /** Text control used for text input */
    public EditText textEditor;

    public ArrayList<CanvasObject> objectList;

    public TextSettings changeListener;

    public float scale;

    /** Text buffer of the text control */
    public SpannableStringBuilder textBuffer;

    public boolean initialized;

    public int pointerCount;

    public int actionBarHeight;

    public SettingView settingView;

    public int x;

    public int y;

    public DrawContext zoomController;

    public HoverListener gestureCallback;

    public boolean cacheKept = false;

    public int defaultMode = 1;

    public boolean isErasing = false;

    public boolean isVisible = true;

    public boolean dirty = false;

    public boolean colorsApplied = false;

    public int handleWidth = 10;

    public boolean drawEnabled = true;

    public boolean isSelecting = false;

    public boolean textMode = false;

    public boolean zoomEnabled = true;

    public boolean hoverActive = false;

    public int b2 = 0;

    public boolean suspended = false;

    public View.OnHoverListener hoverListener = null;

    public boolean forwardEvents = true;

    public boolean removeLongPressStroke = true;

    /**
     * Copies the given text settings into the canvas and into the setting view.
     */
    public final void applySettings(TextSettings textSettings) {

        // Does nothing unless the argument, the engine, its viewportHelper and this view's own
        // text settings are all present.
        if ((textSettings != null) && (engine != null) && (engine.viewportHelper != null)) {

            if (this.textSettings != null) {

                this.textSettings.setStyle(textSettings.style);

                this.textSettings.setColor(textSettings.color);
                this.textSettings.setSize(textSettings.size);
                this.textSettings.setFontFamily(textSettings.fontFamily);
                this.textSettings.setAlignment(textSettings.alignment);

                // The listener is attached before the callbacks below fire, so each fires once per
                // field in the order style, color, size, font, alignment.
                this.textSettings.listener = textCallback;
                this.textCallback.onStyleChanged();
                this.textCallback.onColorChanged();
                this.textCallback.onSizeChanged();
                this.textCallback.onFontChanged();
                this.textCallback.onAlignmentChanged();

                if (settingView != null) {
                    TextSettings newTextSettings = this.textSettings;
                    TextSettings curTextSettings = settingView.textSetting;

                    if (curTextSettings != null)
                    {
                        // Font is compared by value, and a missing font in the setting view is
                        // always overwritten; the remaining fields use plain inequality.
                        if (curTextSettings.fontFamily == null || !curTextSettings.fontFamily.equals(newTextSettings.fontFamily)) {
                            settingView.textSetting.setFontFamily(newTextSettings.fontFamily);
                        }

                        // The setting view's text settings are read again before each field rather
                        // than held from the font step.
                        curTextSettings = settingView.textSetting;
                        if (curTextSettings.color != newTextSettings.color) {
                            curTextSettings.setColor(newTextSettings.color);
                        }

                        curTextSettings = settingView.textSetting;
                        if (curTextSettings.size != newTextSettings.size) {
                            curTextSettings.setSize(newTextSettings.size);
                        }

                        curTextSettings = settingView.textSetting;
                        if (curTextSettings.style != newTextSettings.style) {
                            curTextSettings.setStyle(newTextSettings.style);
                        }

                        curTextSettings = settingView.textSetting;
                        if (curTextSettings.alignment != newTextSettings.alignment) {
                            curTextSettings.setAlignment(newTextSettings.alignment);
                        }

                        settingView.textSetting.settingsView = settingView.penSettingsCallback;
                        settingView.updateTextSettingViews();
                    }
                }
            }
        }
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it. It never returns, so
     * callers can write "throw rethrow(t)".
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        throw (E) throwable;
    }

    public final class CanvasHandler extends Handler
    {
        @Override
        public final void handleMessage(Message msg)
        {
            // Only message 2 is handled. Any other value throws, so super.handleMessage is reached
            // only after a handled message.
            switch(msg.what)
            {
            case 2 :
                // The text-box and empty-space paths below set isErasing, so further messages are
                // ignored until something clears it.
                if(isErasing)
                    return;

                Bundle stBundle = msg.getData();
                float posX = stBundle.getFloat("pos_x");
                float posY = stBundle.getFloat("pos_y");

                // Synthetic ACTION_DOWN with zero down and event times at the posted point. It is
                // recycled at the end, and the early return above comes before it is obtained.
                MotionEvent humanMotion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, posX, posY, 0);

                int enginMode = engine.getToolMode();

                // Only in tool modes 1 and 2 is the touch hit-tested against objects; every other
                // mode goes straight to long-press handling.
                if (enginMode == 1 || enginMode == 2) {
                    defaultMode = getMode();
                    BitmapCache objectManager = engine.objectCache;
                    PointF touchPoint = new PointF(humanMotion.getX(), humanMotion.getY());
                    // A 1x1 area at the touch point, so the hit test sees a non-empty rectangle.
                    // Touching (10, 20) gives (10, 20, 11, 21) before mapping.
                    RectF touchArea = new RectF(touchPoint.x, touchPoint.y, touchPoint.x + 1.0f, touchPoint.y + 1.0f);
                    final RectF touchRect = new RectF();
                    // Map the touched point into canvas coordinates
                    objectManager.canvas.transform.mapRect(touchRect, touchArea);
                    CanvasObject targetObject = null;

                    // Text objects are searched before images, and each list is walked in reverse.
                    // The first enabled, selected hit wins.
                    Class[] es = { TextObject.class, ImageObject.class };
                    for (Class c : es) {
                        LinkedList<CanvasObject> objects = objectManager.getObjectsOfType(c);
                        Collections.reverse(objects);
                        for (CanvasObject object : objects) {
                            if (object.enabled && object.hitTest(touchRect)) {
                                // A text object is only selected here when text is editable, but
                                // one that is already selected still counts as a hit.
                                if (!(object instanceof TextObject) || objectManager.canvas.settings.textEditable)
                                    object.select();
                                if (object.isSelected()) {
                                    targetObject = object;
                                    break;
                                }
                            }
                        }

                        if (targetObject != null) {
                            break;
                        }
                    }

                    if (targetObject != null) {
                        engine.deselectAll();
                        if (targetObject instanceof TextObject){
                            TextObject clickedObject = (TextObject)targetObject;
                            clickedObject.select();
                            engine.setToolMode(4);

                            // The flag is raised only around this call, so the engine can treat
                            // this touch as synthetic.
                            engine.inputState.simulated = true;
                            engine.onTouch(humanMotion);
                            engine.inputState.simulated = false;

                            if (!isVisible) {
                                setMinZoom(1.0f);
                                applyZoom(1.0f);
                            }
                            // Disabling the object keeps it out of the hit test above while its
                            // text is edited in the text box.
                            clickedObject.enabled = false;

                            final TextBoxInfo info = new TextBoxInfo(clickedObject.getColor(), clickedObject.getFontSize(), clickedObject.layoutState.text.toString(),
                                    clickedObject.updateBounds(), clickedObject.getTextStyle(), clickedObject.getAlignment(), clickedObject.getFontFamily());
                            // The text box is placed using the object's bounds mapped back into
                            // view coordinates.
                            RectF rectf = engine.objectCache.mapToView(clickedObject.bounds);
                            CanvasView.this.createTextBox(rectf, clickedObject.layoutState.text, info);
                            engine.inputState.attach(engine);

                            if (zoomEnabled) {
                                isSelecting = true;
                            }

                            // When not visible, zoom is reset to 1 and then locked while the text
                            // box is open.
                            if (!isVisible) {
                                setZoomEnable(false);
                            }
                            isErasing = true;

                            // modeListener must be a StorageUtil.ModeCallback, or this cast
                            // throws.
                            if(modeListener != null){
                                ((StorageUtil.ModeCallback) modeListener).onModeChanged(4);
                            }
                        } else if (targetObject instanceof ImageObject) {
                            toggleEraser(false);
                            engine.setToolMode(3);

                            // Unlike the text path, this touch is not marked as simulated.
                            engine.onTouch(humanMotion);
                            if(modeListener != null){
                                ((StorageUtil.ModeCallback) modeListener).onModeChanged(3);
                            }
                        }
                    } else {
                        if (gestureCallback != null && forwardEvents) {
                            // gestureCallback must be a StorageUtil.LongPressCallback. The handler
                            // is started first and then given the touch position, and it is
                            // fetched again before the update.
                            LongPressHandler pressHandler = ((StorageUtil.LongPressCallback) gestureCallback).owner.longPressHandler;
                            if (pressHandler != null) {
                                pressHandler.start();
                            }
                            float touchX = humanMotion.getX();
                            float touchY = humanMotion.getY();
                            pressHandler = ((StorageUtil.LongPressCallback) gestureCallback).owner.longPressHandler;
                            if (pressHandler != null) {
                                pressHandler.update(touchX, touchY);
                            }
                            isErasing = true;
                        }
                        // An empty-space long press clears the selection only while
                        // removeLongPressStroke is set.
                        if (removeLongPressStroke) {
                            engine.deselectAll();
                        }
                        engine.refresh();
                    }
                } else {

                    if (gestureCallback != null && forwardEvents) {
                        // The keyboard is hidden before the long press starts when text is being
                        // edited.
                        if (isEditing()) {
                            hideKeyboard();
                        }
                        LongPressHandler pressHandler = ((StorageUtil.LongPressCallback) gestureCallback).owner.longPressHandler;
                        if (pressHandler != null) {
                            pressHandler.start();
                        }
                        float touchX = humanMotion.getX();
                        float touchY = humanMotion.getY();
                        pressHandler = ((StorageUtil.LongPressCallback) gestureCallback).owner.longPressHandler;
                        if (pressHandler != null) {
                            pressHandler.update(touchX, touchY);
                        }
                        isErasing = true;
                    }
                }

                humanMotion.recycle();

                break;

            default :
                throw new RuntimeException("Unknown message " + msg);
            }
            super.handleMessage(msg);
        }
    }

    public enum HandlePosition {
        NONE,
        /** Left side */
        LEFT,
        /** Top side */
        TOP,
        /** Right side */
        RIGHT,
        /** Bottom side */
        BOTTOM,
        /** Top left side */
        TOP_LEFT,
        /** Top right side */
        TOP_RIGHT,
        /** Bottom left side */
        BOTTOM_LEFT,
        /** Bottom right side */
        BOTTOM_RIGHT,
        CENTER
    }

    public static final class HoverHolder {

        public View.OnHoverListener hoverListener;

        /** Forwards hover events to the held listener */
        public View.OnHoverListener hoverForwarder = new View.OnHoverListener() {

            @Override
            public final boolean onHover(View view, MotionEvent ev) {
                // The field is read on every event, so the target can be replaced or cleared at
                // any time. With none set, the event is reported as not handled.
                View.OnHoverListener listener = HoverHolder.this.hoverListener;
                if (listener != null) {
                    return listener.onHover(view, ev);
                }
                return false;
            }
        };
    }

    public interface ActionListener
    {
        void notifyChanged();
    }

    /** Objects types */
    public enum ObjectType {
        /** Object type none */
        None,
        /** Object type stroke */
        Stroke,
        /** Object type image */
        Image,
        /** Object type text box */
        Text
    }

    public interface CanvasListener {
    }

    public interface ContentListener {
    }

    public interface DualBooleanCallback {
        /**
         * @param isUndo
         *            history check for undo
         * @param isRedo
         *            history check for redo
         */
        void onHistoryChanged(boolean isUndo, boolean isRedo);
    }

    public interface SelectionListener {
    }

    public interface HoverListener {
    }

    public interface GestureListener {
    }

    public interface ToolChangeListener {
    }

    public interface SettingViewShowListener {
    }

    public interface CanvasViewExtensible {
    }

    public interface ActionListener2 {
        void notifyChanged();
    }
}

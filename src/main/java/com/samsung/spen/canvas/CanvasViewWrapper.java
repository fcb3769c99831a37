/*
 * Adapts the drawing canvas it extends to the control interfaces it implements. Several getters
 * convert the canvas's pen, text and filling settings into PenInfo, TextInfo and FillingInfo, and
 * mode numbers pass through the PenTypes tables, while most setters just store a client listener
 * in a public field. Each constructor first fills those listener fields and objectList2 with no-op
 * objects, then registerListeners hooks the anonymous callback fields into the base canvas. Those
 * callbacks translate canvas events and forward them to whatever client listener the fields hold
 * at that moment. The setting-panel methods act on settingView2, which createSettingView or
 * attachSettingView must set first, and updateSObjectList and objectListener2 keep objectList2 in
 * step with the canvas's text boxes, images and selection.
 */
package com.samsung.spen.canvas;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.samsung.sdraw.AbstractSettingView;
import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.SettingView;
import com.samsung.sdraw.ColorPickerView;
import com.samsung.sdraw.StrokeSettings;
import com.samsung.sdraw.ColorPaletteView;
import com.samsung.sdraw.CanvasContract;
import com.samsung.sdraw.DrawContext;
import com.samsung.sdraw.CanvasObject;
import com.samsung.sdraw.BitmapCache;
import com.samsung.sdraw.ImageObject;
import com.samsung.sdraw.TextSettings;
import com.samsung.sdraw.TextObject;
import com.samsung.sdraw.CanvasSession;
import com.samsung.sdraw.PenSettings;
import com.samsung.sdraw.FillingManager;
import com.samsung.sdraw.DrawingObject;
import com.samsung.sdraw.TextBoxInfo;
import com.samsung.sdraw.SObjectManager;
import com.samsung.spensdk.SCanvasView;

import control.CanvasControl;
import control.CanvasObjectControl;
import control.CanvasSettingControl;
import control.HoverViewListener;
import control.PenTypes;
import device.HoverSupport;
import hover.HoverListener;
import hover.PassiveHoverListener;
import hover.HoverPointerController;
import hover.HoverTouchListener;
import hover.PenListenerForwarder;
import info.FillingInfo;
import info.PenInfo;
import info.TextInfo;
import listener.ActionEventListener;
import listener.IntChangeListener;
import listener.MatrixChangeListener;
import listener.ModeChangeListener;
import listener.ObjectEventListener;
import listener.ObjectSelectionListener;
import listener.PenEventListener;
import listener.PointListener;
import listener.SettingVisibilityListener;
import listener.StrokeListener;
import listener.TextEventListener;
import objects.ObjectList;
import sobject.SObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class CanvasViewWrapper
        extends CanvasView
        implements CanvasControl, CanvasSettingControl, CanvasObjectControl
{ public MatrixChangeListener matrixListener;
    /**
     * Receives mode changes after modeChangedListener maps them through PenTypes.sdkModes, with
     * values outside 1 to 5 arriving as 0.
     */
    public listener.ModeChangeListener modeListener2;
    /** Whether strokes and scrolling are drawn antialiased. */
    public boolean antialias = true;
    /** While set, canvas objects are mirrored as SObjects in sObjectManager and reported to objectEventListener. */
    public boolean objectSyncEnabled = true;
    public SObjectManager sObjectManager = new SObjectManager();

    /** The canvas's object listener that leads back to this wrapper, for the SObject sync. */
    public static class ListenerAdapter implements CanvasView.ObjectListener {
        public final CanvasViewWrapper wrapper;

        public ListenerAdapter(CanvasViewWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }
    /**
     * First receiver of selections forwarded by objectListener2, called before
     * objectSelectionListener and only after both the SObject lookup and update succeed.
     */
    public ObjectEventListener objectEventListener;
    public boolean zoomEnabled2 = true;
    /**
     * When false, objectListener2 drops every selection callback before looking anything up.
     */
    public boolean objectEventsEnabled = true;
    /**
     * Null until createSettingView or attachSettingView runs; isSettingViewVisible,
     * showSettingView, changeEraserSizeOption, enableCustomClearAll and isCustomClearAllEnabled
     * use it without a null check, so one of those two must be called first.
     */
    public SettingView settingView2 = null;
    /**
     * Maps canvas object ids to SObjects; the default NullObjectList finds nothing and refuses
     * additions, so sync and selection forwarding stop at their first lookup until a real list is
     * assigned.
     */
    public ObjectList objectList2;
    /**
     * Second receiver of each forwarded selection, after objectEventListener, given the same
     * updated SObject.
     */
    public ObjectSelectionListener objectSelectionListener;
    public StrokeListener strokeListener;
    /**
     * Notified by historyChangeListener on each history change; the two flags the canvas reports
     * are not passed on.
     */
    public ActionEventListener actionListener2;
    /**
     * Receives long-press points from longPressListener, in screen or view coordinates depending
     * on hover support.
     */
    public PointListener pointListener;
    /**
     * Receives panel show and hide notices from settingViewShowListener.
     */
    public SettingVisibilityListener settingViewListener;
    /**
     * Receives color, alpha and pen type changes from settingChangedListener2 and dropper colors
     * from dropperColorListener.
     */
    public PenEventListener settingChangedListenerWrapper;
    /**
     * Object count that getCanvasViewObjectNum returns when the canvas has no object list.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Handed to the setting view through settingChangedListener2.getTextEventListener on each
     * call, so replacing it takes effect at the next call there.
     */
    public TextEventListener textListener;
    public IntChangeListener intListener2;

    /**
     * Installs no-op listeners so the forwarding callbacks always have a target before any client
     * sets one, then registers the callbacks with the base canvas. That order works because Java
     * runs the field initializers that build canvasMatrixListener and the other callback fields
     * right after super returns, before the rest of this body.
     */
    public CanvasViewWrapper(Context context)
    {
        super(context);
        this.matrixListener = new NullMatrixListener();
        this.modeListener2 = new NullModeListener();
        this.objectEventListener = new NullObjectEventListener();
        this.objectSelectionListener = new NullObjectSelectionListener();
        this.strokeListener = new NullStrokeListener();
        this.actionListener2 = new NullActionListener();
        this.pointListener = new NullPointListener();
        this.settingViewListener = new NullSettingViewListener();
        this.settingChangedListenerWrapper = new NullSettingChangedListener();
        this.textListener = new NullStringListener();
        this.intListener2 = new NullIntListener();
        this.objectList2 = new NullObjectList();

        registerListeners();
    }

    /**
     * Same setup as the one-argument constructor, for views inflated from layout attributes.
     */
    public CanvasViewWrapper(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.matrixListener = new NullMatrixListener();
        this.modeListener2 = new NullModeListener();
        this.objectEventListener = new NullObjectEventListener();
        this.objectSelectionListener = new NullObjectSelectionListener();
        this.strokeListener = new NullStrokeListener();
        this.actionListener2 = new NullActionListener();
        this.pointListener = new NullPointListener();
        this.settingViewListener = new NullSettingViewListener();
        this.settingChangedListenerWrapper = new NullSettingChangedListener();
        this.textListener = new NullStringListener();
        this.intListener2 = new NullIntListener();
        this.objectList2 = new NullObjectList();

        registerListeners();
    }

    /**
     * Same setup again, with a default style as well.
     */
    public CanvasViewWrapper(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.matrixListener = new NullMatrixListener();
        this.modeListener2 = new NullModeListener();
        this.objectEventListener = new NullObjectEventListener();
        this.objectSelectionListener = new NullObjectSelectionListener();
        this.strokeListener = new NullStrokeListener();
        this.actionListener2 = new NullActionListener();
        this.pointListener = new NullPointListener();
        this.settingViewListener = new NullSettingViewListener();
        this.settingChangedListenerWrapper = new NullSettingChangedListener();
        this.textListener = new NullStringListener();
        this.intListener2 = new NullIntListener();
        this.objectList2 = new NullObjectList();

        registerListeners();
    }

    /**
     * Sets the inherited scaling flag that isScalingEnabled reads back.
     */
    @Override
    public final void enableScaling(boolean enabled) {
        this.scaling = enabled;
    }

    @Override
    public final void setIntChangeListener(IntChangeListener listener) {
        this.intListener2 = listener;
    }

    @Override
    public final boolean isAntiAliasEnabled() {
        return this.antialias;
    }

    /**
     * Also pushes the flag into the zoom controller for scrolling, but only when that controller
     * already exists at call time.
     */
    @Override
    public final void setAntiAliasEnabled(boolean flag) {
        this.antialias = flag;
        if (this.zoomController != null)
            this.zoomController.supportAntialiasingForScroll = flag;
    }

    /**
     * Returns false when the engine has no scene data yet; the engine itself must already exist,
     * since it is read without a check.
     */
    @Override
    public final boolean isUndoable() {
        BitmapCache sceneData = this.engine.sceneData;
        boolean result = false;
        if (sceneData != null)
            result = sceneData.canUndo();
        return result;
    }

    /**
     * Same rule as isUndoable, asking the scene data about redo instead.
     */
    @Override
    public final boolean isRedoable() {
        BitmapCache sceneData = this.engine.sceneData;
        boolean result = false;
        if (sceneData != null)
            result = this.engine.sceneData.canRedo();
        return result;
    }

    @Override
    public final void setTextEventListener(TextEventListener listener) {
        this.textListener = listener;
    }

    @Override
    public final void enableTouchEventDispatch(boolean flag) {
        super.setTouchEventDispatchMode(flag);
    }

    @Override
    public final boolean isTouchEventDispatchEnabled() {
        return super.getTouchEventDispatchMode();
    }

    /**
     * Registers the hover listener on the canvas and the passive one on the selected text view, so
     * hovering over an edited text box is reported too.
     */
    @Override
    public final void setHoverListeners(hover.HoverListener onHoverListener, hover.PassiveHoverListener onPassiveHoverListener) {
        setOnHoverListener(onHoverListener);
        super.setOnSelectedTextViewHoverListener(onPassiveHoverListener);
    }

    /**
     * Passing null to both setters removes the listeners set by setHoverListeners.
     */
    @Override
    public final void clearHoverListeners() {
        setOnHoverListener(null);
        super.setOnSelectedTextViewHoverListener(null);
    }

    /**
     * One listener serves both the canvas and the selected text view; null removes it from both.
     */
    @Override
    public final void setSPenTouchListener(HoverTouchListener onTouchListener) {
        if (onTouchListener == null)
            onTouchListener = null;
        setOnTouchListener(onTouchListener);
        super.setOnSelectedTextViewTouchListener(onTouchListener);
    }

    /**
     * Reads the inherited zoomEnabled flag, which enableZoom changes through setZoomEnable.
     */
    @Override
    public final boolean isZoomEnabled() {
        return this.zoomEnabled;
    }

    @Override
    public final void enableZoom(boolean flag) {
        super.setZoomEnable(flag);
    }

    /**
     * With flag false the zoom runs in mode 1 at full alpha 255; with flag true it runs in mode 0
     * with the zoom constraint on. Either way it zooms by zoomFactor around focusX. Returns true
     * even when there is no zoom controller and nothing happened.
     */
    @Override
    public final boolean pinchZoom(float zoomFactor, float focusX, boolean flag) {
        if (this.zoomController != null)
        {
            DrawContext zoomController = this.zoomController;
            if (!flag) {
                zoomController.zoomMode = 1;
                zoomController.zoomAlpha = 255;
            } else {
                zoomController.zoomMode = 0;
                zoomController.zoomConstraintEnabled = true;
            }
            zoomController.zoomInAsPinchZoom(zoomFactor, focusX);
        }
        return true;
    }

    /**
     * Prefers the setting view's filling settings and falls back to the canvas brushSettings, but
     * returns null whenever no setting view is attached, even if brushSettings exists. Only the
     * color is copied into the result.
     */
    @Override
    public final FillingInfo getSettingFillingInfo() {
        AbstractSettingView settingView = this.settingView;
        FillingManager brushSettings;

        if (settingView == null)
            brushSettings = null;
        else {
            brushSettings = this.settingView.fillingSetting;
            if (brushSettings == null) {
                brushSettings = this.brushSettings;
            }
        }
        if (brushSettings == null) {
            return null;
        }
        FillingInfo fillingInfo = new FillingInfo();
        fillingInfo.color = brushSettings.getColor();
        return fillingInfo;
    }

    /**
     * Creates the canvas FillingManager on first use and binds it to the engine, so later calls
     * and the fallback in getSettingFillingInfo find it; only its color is returned.
     */
    @Override
    public final FillingInfo getFillingInfo() {
        if (this.brushSettings == null)
        {
            this.brushSettings = new FillingManager();
            this.brushSettings.canvasContext = this.engine;
        }
        if (this.brushSettings == null) {
            return null;
        }
        int fillingColor = this.brushSettings.getColor();
        FillingInfo fillingInfo = new FillingInfo();
        fillingInfo.color = fillingColor;
        return fillingInfo;
    }

    /**
     * Resolves text settings the same way getSettingFillingInfo resolves filling settings, then
     * converts style, size and font into a TextInfo.
     */
    @Override
    public final TextInfo getSettingTextInfo() {
        AbstractSettingView settingView = this.settingView;
        TextSettings textSettings;

        if (settingView == null)
            textSettings = null;
        else {
            textSettings = this.settingView.textSetting;
            if (textSettings == null) {
                textSettings = this.textSettings;
            }
        }
        if (textSettings == null) {
            return null;
        }
        TextInfo textInfo = new TextInfo();

        // The mask 0xFFFFFFF8 tests for any bit above the lowest three, e.g. style 9 sets bit 3
        // and is logged; the value is still stored unchanged.
        int textStyle = PenTypes.toSdkTextStyle(textSettings.style);
        if ((textStyle != 0) && ((textStyle & 0xFFFFFFF8) != 0)) {
            Log.w("SAMMLibrary", "Undefined Text Style : " + textStyle);
        }

        textInfo.style = textStyle;

        // Out-of-range sizes are logged, then clamped to 5 to 20 and truncated, e.g. 3.0 becomes
        // 5, 25.0 becomes 20 and 12.7 becomes 12.
        float textsize = textSettings.size;
        if (textsize < 5.0F) {
            Log.w("SAMMLibrary", "Text size is too small. set to 5");
        } else if (textsize > 20.0F) {
            Log.w("SAMMLibrary", "Text size is too large. set to 20");
        }
        textInfo.size = (int) Math.max(5.0F, Math.min(20.0F, textsize));

        // A null or unavailable font leaves fontFamily unset.
        String fontname = textSettings.fontFamily;
        if (fontname != null && TextSettings.isFontAvailable(fontname))
            textInfo.fontFamily = fontname;

        return textInfo;
    }

    /**
     * Applies the same style check, 5 to 20 clamp and font check as getSettingTextInfo to the
     * canvas's own text settings, returning null when there are none.
     */
    @Override
    public final TextInfo getTextInfo() {
        TextSettings textSettings = getTextSettingInfo();
        if (textSettings == null) {
            return null;
        }
        TextInfo textInfo = new TextInfo();

        int textStyle = PenTypes.toSdkTextStyle(textSettings.style);
        if ((textStyle != 0) && ((textStyle & 0xFFFFFFF8) != 0)) {
            Log.w("SAMMLibrary", "Undefined Text Style : " + textStyle);
        }

        textInfo.style = textStyle;

        float textsize = textSettings.size;
        if (textsize < 5.0F) {
            Log.w("SAMMLibrary", "Text size is too small. set to 5");
        } else if (textsize > 20.0F) {
            Log.w("SAMMLibrary", "Text size is too large. set to 20");
        }
        textInfo.size = (int) Math.max(5.0F, Math.min(20.0F, textsize));

        String fontname = textSettings.fontFamily;
        if (fontname != null && TextSettings.isFontAvailable(fontname))
            textInfo.fontFamily = fontname;

        return textInfo;
    }

    @Override
    public final RectF getSelectedObjectRect() {
        return super.getSelectedObjectBounds();
    }

    /**
     * Packs the color as ARGB: the low 24 bits of getColor with getAlpha in the top byte, e.g.
     * color 0xFF112233 and alpha 0x80 give 0x80112233. Here the local color holds the selected pen
     * index and alpha holds the packed color; the index then goes through PenTypes.toSdkPenType.
     */
    @Override
    public final PenInfo getPenInfo() {
        PenSettings penSettings = super.getPenSettingInfo();
        int textSize;
        if (penSettings == null) {
            return null;
        }
        int color = penSettings.selectedIndex;

        int alpha = penSettings.getColor();
        alpha &= 0xFFFFFF;

        int index = penSettings.getAlpha();
        index <<= 24;

        alpha |= index;

        // the eraser keeps its own size
        if (color == 4)
            textSize = penSettings.eraserSize;

        else

            textSize = penSettings.getThickness();

        int penType = PenTypes.toSdkPenType(color);
        PenInfo penInfo = new PenInfo();
        penInfo.setPenType(penType);
        penInfo.color = alpha;
        penInfo.setSize(textSize);
        return penInfo;
    }

    /**
     * Same packing and size rule as getPenInfo, on the setting view's pen settings with
     * penSettingInfo as fallback; returns null when no setting view is attached.
     */
    @Override
    public final PenInfo getSettingPenInfo() {
        AbstractSettingView settingView = this.settingView;
        PenSettings penSettings;

        if (settingView == null)
            penSettings = null;
        else {
            penSettings = this.settingView.penSetting;
            if (penSettings == null) {
                penSettings = this.penSettingInfo;
            }
        }
        if (penSettings == null) {
            return null;
        }

        int selectedIndex = penSettings.selectedIndex;

        int color = penSettings.getColor();
        color &= 0xFFFFFF;

        int alpha = penSettings.getAlpha();
        alpha <<= 24;

        color |= alpha;

        int size;
        if (selectedIndex == 4)
            size = penSettings.eraserSize;

        else

            size = penSettings.getThickness();

        int selectedPenType = PenTypes.toSdkPenType(selectedIndex);

        PenInfo penInfo = new PenInfo();
        penInfo.setPenType(selectedPenType);
        penInfo.color = color;
        penInfo.setSize(size);
        return penInfo;
    }

    @Override
    public final boolean isColorPickerMode() {
        return this.colorPickerMode;
    }

    /**
     * Only turns invalidation on; without an engine the call does nothing.
     */
    @Override
    public final void enableInvalidate() {
        if (this.engine != null)
            this.engine.invalidateEnabled = true;
    }

    @Override
    public final void refreshCanvas() {
        super.invalidate();
    }

    /**
     * Counts the canvas object infos, returning DEFAULT_VALUE, 0, when the canvas gives no list.
     */
    public int getCanvasViewObjectNum() {
        LinkedList<DrawingObject> objectInfoList = super.getObjectInfos();
        if (objectInfoList == null) {
            return DEFAULT_VALUE;
        }
        return objectInfoList.size();
    }

    @Override
    public final void enableDropperMode(boolean flag) {
        super.setDropperMode(flag);
    }

    @Override
    public final void enableHistoricalEventForStroke(boolean flag) {
        super.setUsingHistoricalEventForStroke(flag);
    }

    @Override
    public final void setActionEventListener(SCanvasView.ActionEventAdapter actionEventListener) {
        this.actionListener2 = actionEventListener;
    }

    @Override
    public final void setPenEventListener(PenListenerForwarder penListenerForwarder) {
        this.settingChangedListenerWrapper = penListenerForwarder;
    }

    // Collects the edited text box and the selected image objects and syncs them into the SObject list.
    @Override
    public final void updateSObjectList() {
        LinkedList<DrawingObject> objInfo = null;
        // Without an engine and scene data objInfo stays null, and the method returns before
        // touching objectList2.
        if ((engine != null) && (engine.sceneData != null))
        {
            objInfo = new LinkedList<DrawingObject>();
            ArrayList<CanvasObject> pointList = this.engine.sceneData.getObjects();
            CanvasContract context = this.engine.renderer;
            // While a text box is being edited, its entries take position, size and text from the
            // renderer, and color, size, style, alignment and font from the canvas textSettings.
            if (context.isEditing())
            {
                // With objects in the scene, one entry is built for every TextObject, each with
                // the same live box geometry and text; only the id comes from that TextObject.
                if (pointList.size() != 0) {
                    for (int i = 0; i < pointList.size(); ++i)
                        if (pointList.get(i) instanceof TextObject)
                        {
                            float textBoxLeft = context.getTextBoxPosition().x;
                            float textBoxTop = context.getTextBoxPosition().y;
                            // Right and bottom are position plus size, e.g. x 40 and width 200
                            // give right 240.
                            float textBoxRight = (context.getTextBoxPosition().x + context.getTextBoxWidth());

                            float textBoxBottom = (context.getTextBoxPosition().y + context.getTextBoxHeight());
                            RectF textBoxRect = new RectF(textBoxLeft, textBoxTop, textBoxRight, textBoxBottom);
                            int color = this.textSettings.color;

                            int size = this.textSettings.size;
                            String text = context.getTextBoxText().toString();

                            int style = this.textSettings.style;
                            Layout.Alignment alignment = this.textSettings.alignment;
                            String fontName = this.textSettings.fontFamily;

                            touchObjectList();

                            TextBoxInfo textObj = new TextBoxInfo(color, size, text, textBoxRect, style, alignment, fontName, 1);

                            textObj.id = ((TextObject)pointList.get(i)).toInfo().id;

                            objInfo.add(textObj);
                        }
                }
                else if (context.getTextBoxText().length() != 0)
                {
                    float textBoxLeft = context.getTextBoxPosition().x;
                    float textBoxTop = context.getTextBoxPosition().y;
                    float textBoxRight = (context.getTextBoxPosition().x + context.getTextBoxWidth());

                    float textBoxBottom = (context.getTextBoxPosition().y + context.getTextBoxHeight());
                    RectF textBoxRect = new RectF(textBoxLeft, textBoxTop, textBoxRight, textBoxBottom);
                    int color = this.textSettings.color;

                    int size = this.textSettings.size;
                    String text = context.getTextBoxText().toString();
                    int style = this.textSettings.style;
                    Layout.Alignment alignment = this.textSettings.alignment;
                    String fontName = this.textSettings.fontFamily;

                    touchObjectList();

                    TextBoxInfo textObj = new TextBoxInfo(color, size, text, textBoxRect, style, alignment, fontName, 1);

                    textObj.id = getObjectID();

                    objInfo.add(textObj);
                }
            }

            // Runs whether or not text is edited: each selected ImageObject adds its snapshot,
            // while other selected types and unselected objects are skipped.
            for (int i = 0; i < pointList.size(); ++i)
            {
                if (pointList.get(i).selected)
                {
                    if (!(pointList.get(i) instanceof ImageObject))
                        continue;
                    ImageObject imageObj = (ImageObject)pointList.get(i);
                    objInfo.add(imageObj.snapshot());
                }
            }
        }

        if (objInfo == null)
            return;

        // A negative id means the entry has no SObject yet: it is converted, added, and the new id
        // written back into the entry. A non-negative id is looked up and updated in place. The
        // first failure ends the whole sync, leaving later entries untouched; with NullObjectList
        // the first new entry gets -1 and the method returns.
        for (int i = 0; i < objInfo.size(); ++i)

        {
            if (objInfo.get(i).id < 0)
            {
                SObject sObject = PenTypes.toSObject(objInfo.get(i));
                if (sObject != null)
                {
                    int objectId = this.objectList2.addObject(sObject);
                    // addObject signals failure with a negative id, and this path returns without
                    // logging.
                    if (objectId < 0) {
                        return;
                    }
                    objInfo.get(i).id = objectId;
                }
                else {
                    Log.e("CanvasViewWrapper", "Fail to create SObject");
                    return;
                }
            }
            else
            {
                SObject sObject = this.objectList2.getObject(objInfo.get(i).id);
                if (sObject == null) {
                    Log.e("CanvasViewWrapper", "Fail to get SObject");
                    return;
                }
                if (!PenTypes.updateSObject(objInfo.get(i), sObject)) {
                    Log.e("CanvasViewWrapper", "Fail to Update SObject List");
                    return;
                }
            }
        }
    }

    @Override
    public final boolean isDrawingEnabled() {
        return super.getDrawable();
    }

    @Override
    public final float getCanvasScale() {
        return super.getScale();
    }

    @Override
    public final void setStrokeListener(SCanvasView.StrokeAdapter objectEventListener) {
        this.strokeListener = objectEventListener;
    }

    @Override
    public final void setPointListener(SCanvasView.PointAdapter objectEventListener) {
        this.pointListener = objectEventListener;
    }

    /**
     * Returns null until a setting view is created or attached.
     */
    @Override
    public final ViewGroup getSettingViewGroup() {
        return this.settingView2;
    }

    /**
     * Builds a SettingView from the given drawable and text maps, wires it up and always returns
     * true; unlike attachSettingView it does not pass the view to super.setSettingView.
     */
    @Override
    public final boolean createSettingView(Context context, HashMap<String, Integer> mDrawableMap, HashMap<String, String> mTextMap) {
        this.settingView2 = new SettingView(context, mDrawableMap, mTextMap);
        initSettingView();
        return true;
    }

    @Override
    public final void enableTextLongClickSelect(boolean flag) {
        super.setTextLongClickSelectOption(flag);
    }

    @Override
    public final boolean isTextLongClickSelectEnabled() {
        return super.getTextLongClickSelectOption();
    }

    /**
     * Returns the canvas content as bytes from the base getData.
     */
    @Override
    public final byte[] getCanvasData() {
        return super.getData();
    }

    @Override
    public final void enableHistoricalOperation(boolean flag) {
        super.setHistoricalOperationSupport(flag);
    }

    @Override
    public final boolean isPanningModeEnabled() {
        return super.getPanningMode();
    }

    @Override
    public final void setSettingVisibilityListener(SCanvasView.SettingVisibilityAdapter settingViewListener) {
        this.settingViewListener = settingViewListener;
    }

    /**
     * Returns false for modes HoverPointerController does not support. Values 1 to 4 index
     * PenTypes.settingViewTypes, and the result picks the pen, eraser, text or filling panel,
     * which counts as visible only if it was created and is VISIBLE. The text panel also needs
     * customClearAllHidden off.
     */
    @Override
    public final boolean isSettingViewVisible(int penTypeInt)
    {
        boolean result = false;
        boolean check = HoverPointerController.isSupportedMode(penTypeInt);

        if (!check) {
            return result;
        }
        int type;
        // The array is indexed only for 1 to 4; e.g. 7 becomes 0, matches no case and gives false.
        if ((penTypeInt >= 1) && (penTypeInt <= 4))
            type = PenTypes.settingViewTypes[penTypeInt];
        else {
            type = 0;
        }
        switch (type)
        {
            case 1:
                if ((settingView2.penViewCreated) && (settingView2.getPenSettingView().getVisibility() == View.VISIBLE)) {
                    result = true;
                }
                break;
            case 2:
                if ((settingView2.eraserViewCreated) && (settingView2.getEraserSettingView().getVisibility() == View.VISIBLE)) {
                    result = true;
                }
                break;
            case 3:
                if ((!AbstractSettingView.customClearAllHidden) &&
                        (settingView2.textViewCreated) && (settingView2.getTextSettingView().getVisibility() == View.VISIBLE)) {
                    result = true;
                }
                break;
            case 4:
                if ((settingView2.fillingViewCreated) && (settingView2.getFillingSettingView().getVisibility() == View.VISIBLE)) {
                    result = true;
                }
                break;
        }
        return result;
    }

    /**
     * With hovering enabled, hides every other visible panel and reports each hide, then shows the
     * requested panel if it is not already visible and reports that. With hovering disabled, every
     * popup is hidden whatever toolType is. Returns false only for an unsupported mode; a type
     * that maps to 0 returns true and changes nothing.
     */
    @Override
    public final boolean showSettingView(int toolType, boolean isHoveringSettingViewEnabled)
    {
        boolean check = HoverPointerController.isSupportedMode(toolType);
        if (!check) {
            return false;
        }

        if (isHoveringSettingViewEnabled) {
            int penType;
            if ((toolType >= 1) && (toolType <= 4))
                penType = PenTypes.settingViewTypes[toolType];
            else {
                penType = 0;
            }
            SettingView view = settingView2;
            if ((penType == 1) || (penType == 2) || (penType == 3) || (penType == 4)) {
                // hide every other visible setting view before showing the requested one
                if (view.penViewCreated && penType != 1 && view.getPenSettingView().getVisibility() == View.VISIBLE) {
                    view.getPenSettingView().setVisibility(View.GONE);
                    CanvasView.SettingViewShowListener popupListener = view.settingVisibilityListener;
                    if (popupListener != null) {
                        popupListener.onPenSettingViewShow(false);
                    }
                }
                if (view.eraserViewCreated && penType != 2 && view.getEraserSettingView().getVisibility() == View.VISIBLE) {
                    view.getEraserSettingView().setVisibility(View.GONE);
                    CanvasView.SettingViewShowListener popupListener = view.settingVisibilityListener;
                    if (popupListener != null) {
                        popupListener.onEraserSettingViewShow(false);
                    }
                }
                if (view.fillingViewCreated && penType != 4 && view.getFillingSettingView().getVisibility() == View.VISIBLE) {
                    view.getFillingSettingView().setVisibility(View.GONE);
                    CanvasView.SettingViewShowListener popupListener = view.settingVisibilityListener;
                    if (popupListener != null) {
                        popupListener.onFillingSettingViewShow(false);
                    }
                }
                if (!AbstractSettingView.customClearAllHidden && view.textViewCreated && penType != 3 && view.getTextSettingView().getVisibility() == View.VISIBLE) {
                    view.getTextSettingView().setVisibility(View.GONE);
                    CanvasView.SettingViewShowListener popupListener = view.settingVisibilityListener;
                    if (popupListener != null) {
                        popupListener.onTextSettingViewShow(false);
                    }
                }
                // Showing the pen panel refreshes it before the listener is told.
                if (penType == 1) {
                    if (view.getPenSettingView().getVisibility() != View.VISIBLE) {
                        view.getPenSettingView().setVisibility(View.VISIBLE);
                        view.refreshPenSettingView();
                        CanvasView.SettingViewShowListener popupListener = view.settingVisibilityListener;
                        if (popupListener != null) {
                            popupListener.onPenSettingViewShow(true);
                        }
                    }
                } else if (penType == 2) {
                    // The eraser size bar is brought in line with the pen settings' eraser size,
                    // e.g. progress 10 and size 25 set the bar to 25, but only when pen settings
                    // exist and the view is shown.
                    if (view.getEraserSettingView().getVisibility() != View.VISIBLE) {
                        view.getEraserSettingView().setVisibility(View.VISIBLE);
                        if (view.penSetting != null && view.isShown()) {
                            ProgressBar eraserSizeBar = view.eraserSizeBar;
                            if (eraserSizeBar != null) {
                                int progress = eraserSizeBar.getProgress();
                                int eraserSize = view.penSetting.eraserSize;
                                if (progress != eraserSize) {
                                    view.eraserSizeBar.setProgress(eraserSize);
                                }
                            }
                        }
                        CanvasView.SettingViewShowListener popupListener = view.settingVisibilityListener;
                        if (popupListener != null) {
                            popupListener.onEraserSettingViewShow(true);
                        }
                    }
                } else if (penType == 3 && !AbstractSettingView.customClearAllHidden) {
                    if (view.getTextSettingView().getVisibility() != View.VISIBLE) {
                        view.getTextSettingView().setVisibility(View.VISIBLE);
                        view.refreshTextSettingView();
                        CanvasView.SettingViewShowListener popupListener = view.settingVisibilityListener;
                        if (popupListener != null) {
                            popupListener.onTextSettingViewShow(true);
                        }
                    }
                } else if (penType == 4 && view.getFillingSettingView().getVisibility() != View.VISIBLE) {
                    view.getFillingSettingView().setVisibility(View.VISIBLE);
                    if (view.fillingSetting != null && view.isShown()) {
                        ColorPaletteView colorPalette = view.colorPalette;
                        if (colorPalette != null) {
                            colorPalette.setSelectedColor(view.fillingSetting.paletteColor);
                            ColorPickerView colorPicker = view.colorPicker;
                            if (colorPicker != null) {
                                // The picker gets the color without its alpha byte, e.g.
                                // 0xFF336699 becomes 0x336699.
                                colorPicker.updateSelectedColor(view.colorPalette, view.fillingSetting.getColor() & 0xffffff);
                            }
                        }
                        CanvasSession settingEngine = view.settingHost;
                        if (settingEngine != null) {
                            // The setting host's view must be a CanvasView, or this cast throws.
                            CanvasView canvasView = (CanvasView) settingEngine.hostView;
                            FillingManager fillingSetting = view.fillingSetting;
                            FillingManager canvasFilling = canvasView.brushSettings;
                            if (canvasFilling != null) {
                                canvasFilling.setColor(fillingSetting.getColor());
                            }
                        }
                    }
                    // The panel is redrawn even when the palette sync above was skipped.
                    view.invalidate();
                    CanvasView.SettingViewShowListener popupListener = view.settingVisibilityListener;
                    if (popupListener != null) {
                        popupListener.onFillingSettingViewShow(true);
                    }
                }
            }
        } else {
            settingView2.hidePopups();
        }
        return true;
    }

    @Override
    public final void enableRemoveLongPressStroke(boolean remove)
    {
        super.setRemoveLongPressStroke(remove);
    }

    @Override
    public final boolean isRemoveLongPressStroke() {
        return super.getRemoveLongPressStroke();
    }

    /**
     * Reads the viewport helper's enabled flag, giving false when the engine or helper is missing.
     */
    @Override
    public final boolean isStrokeActive()
    {
        if (this.engine != null)
        {
            StrokeSettings viewportHelper = this.engine.viewportHelper;
            if (viewportHelper != null) {
                return viewportHelper.enabled;
            }
        }
        return false;
    }

    @Override
    public final boolean enableMultiTouchCancel(boolean useCancel)
    {
        super.setMultiTouchCancel(useCancel);
        return true;
    }

    @Override
    public final boolean isScalingEnabled()
    {
        return this.scaling;
    }

    /**
     * Accepts only modes 1, 2 and 10 to 14, mapping them through PenTypes.actionModes before
     * handing them to the canvas; any other value returns false and leaves the mode alone.
     */
    @Override
    public final boolean setSCanvasMode(int mode)
    {
        boolean result = false;
        if ((mode == 1) || (mode == 2) || (mode == 10) || (mode == 11) || (mode == 12) ||
                (mode == 13) || (mode == 14))
        {
            int canvasViewModeVal;
            result = true;

            if ((mode >= 0) && (mode <= 14))
                canvasViewModeVal = PenTypes.actionModes[mode];
            else {
                canvasViewModeVal = 1;
            }
            super.setActionMode(canvasViewModeVal);
        }
        return result;
    }

    /**
     * Only a SettingView is accepted; any other group returns false and leaves settingView2 as it
     * was. An accepted view is also given to the base canvas and gets the same wiring as in
     * createSettingView.
     */
    @Override
    public final boolean attachSettingView(ViewGroup viewGroup)
    {
        boolean result = false;
        if ((viewGroup instanceof SettingView)) {
            result = true;
            this.settingView2 = ((SettingView)viewGroup);
            super.setSettingView(this.settingView2);
            initSettingView();
        }
        return result;
    }

    /**
     * Needs mode 2 to be supported, else returns false and does nothing. Options 0 to 2 map
     * through PenTypes.eraserSizeOptions; any other is passed on as 0 without a lookup, e.g. 5
     * sends 0. Returns true whenever the mode is supported.
     */
    @Override
    public final boolean changeEraserSizeOption(int eraserSizeType)
    {
        boolean result = false;
        if (HoverPointerController.isSupportedMode(2))
        {
            result = true;
            int tempEraserType;
            if ((eraserSizeType >= 0) && (eraserSizeType <= 2))
                tempEraserType = PenTypes.eraserSizeOptions[eraserSizeType];
            else {
                tempEraserType = 0;
            }
            this.settingView2.setEraserSizeOption(tempEraserType);
        }
        return result;
    }

    /**
     * Uses the same 1 to 5 table as modeChangedListener, so a polled mode matches a reported one;
     * anything else reads as 0.
     */
    @Override
    public final int getSCanvasMode()
    {
        int canvasViewMode = super.getMode();
        int result;
        if ((canvasViewMode >= 1) && (canvasViewMode <= 5))
            result = PenTypes.sdkModes[canvasViewMode];
        else {
            result = 0;
        }
        return result;
    }

    @Override
    public final boolean enablePanningMode(boolean panningModeEnable) {
        super.setPanningMode(panningModeEnable);
        return true;
    }

    @Override
    public final void enableEraserCursor(boolean enable) {
        super.setEraserCursorVisible(enable);
    }

    /**
     * settingView2 must already be set.
     */
    @Override
    public final void enableCustomClearAll(boolean customClearAll) {
        this.settingView2.setCustomClearAll(customClearAll);
    }

    @Override
    public final boolean isCustomClearAllEnabled() {
        return this.settingView2.getCustomClearAll();
    }

    /**
     * Forwards setting-view changes to settingChangedListenerWrapper; the null checks let a client
     * clear that field without the panel's callbacks throwing.
     */
    public AbstractSettingView.SettingChangedListener settingChangedListener2 = new AbstractSettingView.SettingChangedListener() {
        // Gives the setting view the current textListener, read afresh on each call.
        public final TextEventListener getTextEventListener() {
            return textListener;
        }

        // The value is forwarded unchanged.
        public final void onColorChanged(int selectedPenType) {
            if (settingChangedListenerWrapper != null) {
                settingChangedListenerWrapper.onColorChanged(selectedPenType);
            }
        }

        // Converts the panel's pen index to the SDK pen type before forwarding.
        public final void onPenTypeChanged(int penType) { if (settingChangedListenerWrapper != null) {
                int canvasViewPenType = PenTypes.toSdkPenType(penType);
                settingChangedListenerWrapper.onPenTypeChanged(canvasViewPenType);
            } }

        // Resolves pen settings as getSettingPenInfo does, reports the alpha alone and then the
        // packed ARGB color, e.g. alpha 255 and color 0x00AABBCC give 0xFFAABBCC. Nothing is sent
        // without a setting view.
        public final void onPenSettingChanged()
        { if (settingChangedListenerWrapper == null) {
                return;
            }
            AbstractSettingView settingView = CanvasViewWrapper.this.settingView;
            PenSettings penSettings;
            if (settingView == null) {
                penSettings = null;
            }
            else {
                penSettings = settingView.penSetting;
                if (penSettings == null)
                    penSettings = CanvasViewWrapper.this.penSettingInfo;
            }
            if (penSettings == null) {
                return;
            }
            int penSettingColor = penSettings.getColor();
            int penSettingAlpha = penSettings.getAlpha();
            settingChangedListenerWrapper.onAlphaChanged(penSettingAlpha);
            int alphaRGB = penSettingAlpha << 24;
            int colorRGB = (penSettingColor & 0xFFFFFF) | alphaRGB;
            settingChangedListenerWrapper.onColorChanged(colorRGB); }

    };

    /**
     * Logs pen, eraser and text panel changes and forwards all four kinds to settingViewListener;
     * filling changes are not logged.
     */
    public CanvasView.SettingViewShowListener settingViewShowListener = new CanvasView.SettingViewShowListener() {

        public final void onPenSettingViewShow(boolean isShown) {
            StringBuilder sb = new StringBuilder();
            sb.append("PenSettingViewShow : ");
            sb.append(isShown);
            Log.i("CanvasViewWrapper", sb.toString());

            if (settingViewListener != null) {
                settingViewListener.onPenSettingViewShow(isShown);
            }
        }

        public final void onEraserSettingViewShow(boolean isShown) { StringBuilder sb = new StringBuilder();
            sb.append("EraserSettingViewShow : ");
            sb.append(isShown);
            Log.i("CanvasViewWrapper", sb.toString());

            if (settingViewListener != null) {
                settingViewListener.onEraserSettingViewShow(isShown);
            }
        }

        public final void onTextSettingViewShow(boolean isShown) {
            StringBuilder sb = new StringBuilder();
            sb.append("TextSettingViewShow : ");
            sb.append(isShown);
            Log.i("CanvasViewWrapper", sb.toString());

            if (settingViewListener != null) {
                settingViewListener.onTextSettingViewShow(isShown);
            }
        }

        public final void onFillingSettingViewShow(boolean isShown)
        {
            if (settingViewListener != null) {
                settingViewListener.onFillingSettingViewShow(isShown);
            }
        }

    };

    /**
     * Passes matrix updates and the end of a matrix change straight to matrixListener.
     */
    public CanvasView.ActionListener canvasMatrixListener = new CanvasView.ActionListener() {
        public final void onMatrixChanged(Matrix matrix) { if (matrixListener != null)
                matrixListener.onMatrixChanged(matrix); }

        public final void onMatrixChangeFinished()
        { if (matrixListener != null)
                matrixListener.onMatrixChangeFinished(); }

    };

    /**
     * Reports long presses to pointListener, adding the view's screen offset on devices with hover
     * support and using view-local coordinates otherwise.
     */
    public CanvasView.GestureListener longPressListener = new CanvasView.GestureListener() {
        public final void onLongPressed(MotionEvent event) {
            if (pointListener != null)
                if (HoverSupport.isHoverSupported(CanvasViewWrapper.this.getContext()))
                {
                    int globalX;
                    int globalY;

                    // The screen location is read on each long press, so a view that has moved
                    // reports its current offset.
                    int locationOnScreen[] = new int[2];
                    CanvasViewWrapper.this.getLocationOnScreen(locationOnScreen);

                    // The view's screen location is added, e.g. event (10, 20) and screen
                    // location (100, 200) give (110, 220).
                    globalX = locationOnScreen[0];
                    globalY = locationOnScreen[1];
                    pointListener.onLongPressed(event.getX() + globalX, event.getY() + globalY);
                }
                else
                {
                    pointListener.onLongPressed(event.getX(), event.getY());
                }
        }
    };

    /**
     * Hands each callback field to the base canvas. It reads fields built by field initializers,
     * so it must run after them, as the constructors do.
     */
    public final void registerListeners()
    {
        super.setOnCanvasMatrixChangeListener(this.canvasMatrixListener);
        super.setOnModeChangedListener(this.modeChangedListener);
        super.setOnObjectListener(this.objectListener2);
        super.setOnSettingViewShowListener(this.settingViewShowListener);
        super.setOnDropperColorChangeListener(this.dropperColorListener);
        super.setOnHistoryChangeListener(this.historyChangeListener);
        super.setOnLongPressListener(this.longPressListener);
    }

    /**
     * Does nothing without a setting view; otherwise connects settingChangedListener2 and, only on
     * hover-capable devices, a HoverViewListener bound to this wrapper.
     */
    public final void initSettingView()
    {
        AbstractSettingView view = this.settingView2;
        if (view != null) {
            view.setOnSettingChangedListener(this.settingChangedListener2);
            if (!HoverSupport.isHoverSupported(getContext())) {
                return;
            }
            // A new HoverViewListener is made on each call and replaces any earlier hover listener
            // on the panel.
            this.settingView2.setOnHoverListener(new HoverViewListener(this));
        }
    }

    /**
     * Maps canvas modes 1 to 5 through PenTypes.sdkModes and anything else to 0 before forwarding.
     */
    public CanvasView.ModeChangedListener modeChangedListener = new CanvasView.ModeChangedListener() {
        public final void onModeChanged(int mode)
        { if (modeListener2 != null)
            {
                int canvasViewMode;
                if ((mode >= 1) && (mode <= 5))
                    canvasViewMode = PenTypes.sdkModes[mode];
                else
                    canvasViewMode = 0;
                modeListener2.onModeChanged(canvasViewMode);
            } }

    };

    /**
     * A color picked with the dropper goes out through onColorChanged, the same call used for
     * panel color changes.
     */
    public CanvasView.Marker dropperColorListener = new CanvasView.Marker() {
        public final void onDropperColorChanged(int color) { if (settingChangedListenerWrapper != null)
                settingChangedListenerWrapper.onColorChanged(color); }

    };

    /**
     * Turns a canvas selection into an SObject selection: negative ids are logged and ignored,
     * known ids are looked up and updated with the keyboard flag, and the object updateObject
     * returns is what both listeners receive, objectEventListener first. Any lookup or update
     * failure stops before either listener is called.
     */
    public CanvasView.ObjectListener objectListener2 = new ListenerAdapter(this) {
        public final void onObjectSelected(DrawingObject object, boolean softKeyboardShown) { if ((!objectEventsEnabled) || (objectList2 == null)) {
                return;
            }
            SObject fObject = null;

            if (object.id < 0) {
                Log.e("CanvasViewWrapper", "Unknown object selected");
                return;
            }
            fObject = objectList2.getObject(object.id);
            if (fObject == null) {
                Log.e("CanvasViewWrapper", "Fail to get/create SObject");
                return;
            }

            fObject = objectList2.updateObject(fObject, softKeyboardShown);
            if (fObject == null) {
                Log.e("CanvasViewWrapper", "Fail to Update SObject List");
                return;
            }

            if (objectEventListener != null)
            {
                objectEventListener.onObjectSelected(fObject, softKeyboardShown);
            }
            if (objectSelectionListener != null)
            {
                objectSelectionListener.onObjectSelected(fObject, softKeyboardShown);
            } }

    };

    /**
     * Drops both flags and just tells actionListener2 that history changed.
     */
    public CanvasView.DualBooleanCallback historyChangeListener = new CanvasView.DualBooleanCallback() {
        @Override
        public final void onHistoryChanged(boolean result, boolean enabled) { if (actionListener2 != null)
                actionListener2.onHistoryChanged();
        }

    };
}

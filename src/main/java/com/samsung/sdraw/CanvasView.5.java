package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasContract {

    /** Cached ordinal table for {@link Layout.Alignment}. */
    public static int[] alignmentOrdinals;

    public EditText textEditor;
    public Context context;
    public TextSettings textSettings;
    public TextSettings savedTextSettings;
    public boolean colorsApplied = false;
    public boolean selected = false;
    public boolean moving = false;
    public SettingView settingView;
    public int lastTouchX;
    public int lastTouchY;
    public Drawable backgroundDrawable;
    public Drawable pressedDrawable;
    public LabeledTextView resourceLoader;
    public PenSettings penSettingInfo;
    /**
     * The text styles are currently activated or not.
     */
    public int lastRawY = 0;
    /** The text buffer. */
    public SpannableStringBuilder textBuffer;
    /** The text alignment. */
    public Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    /** The text area. */
    public RectF canvasBounds = new RectF(0.0f, 0.0f, 800.0f, 480.0f);
    public boolean colorPickerMode = false;

    public Marker colorPickedListener = null;
    public boolean locked = false;

    /** The object list. */
    public ArrayList<CanvasObject> objectList;
    /** The engine. */
    public CanvasSession engine;
    public float scale;
    public ContextMenu contextMenu;
    public Rect bounds;
    /**
     * Whether the text editor's bounds are initialized or not.
     */
    public boolean boundsInitialized;
    public String assetPath = "";
    public String fontDirectory = "/system/fonts/";
    public boolean cacheKept = false;
    public int defaultTextSize = 10;
    public boolean allowResize = false;

    public float availableTextHeight;
    public boolean editable;
    public int lastToolType = 0;
    public boolean eraserActive = false;
    public boolean isEraserMode = false;
    public ImageView imageView;
    public boolean changed = false;
    public View.OnTouchListener touchListener2;
    public int pendingActionCount = 0;
    public SpannableStringBuilder pendingText;
    public boolean changed2Flag = false;

    public ImageButton handleButton;
    public int handleOffsetX;
    public int handleOffsetY;
    public int handleWidth;
    public int deleteButtonHeight;
    public static enum HandlePosition {
        NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT,
        BOTTOM_RIGHT, CENTER
    }

    ;

    public HandlePosition handlePosition;
    public LinkedList<DrawingObject> actionHistory;
    public ImageButton closeButton;
    public int pageCount;
    public int pickerArrowWidth;
    public int pickerArrowHeight;
    public int popupY;
    public boolean hasPendingChanges = false;
    public boolean scrolling = false;
    public ViewHandler viewHandler = new ViewHandler(this);
    public boolean touchEnabled = true;
    public boolean drawingEnabled = true;
    public View.OnHoverListener hoverListener = null;
    public boolean zoomed = false;

    public boolean buttonsVisible = true;
    public CanvasEventListener eventListener = null;
    public boolean undoEnabled = true;
    public int defaultWidth = 200;
    public int defaultHeight = 200;
    public boolean scrollEnabled = true;
    public boolean zoomEnabled = true;
    public int viewMode = 0;

    public interface Marker {

    }

    ;

    public interface GestureListener {
    }

    ;
    
    /**
     * The text styles are currently activated or not.
     */
    public Object[] spanCache = new Object[7];

    @Override
    public final void invalidate() {
        BaseSession session = this.engine;
        if (session != null && session.invalidationEnabled) {
            super.invalidate();
        }
    }

    @Override
    public final void invalidate(int left, int top, int right, int bottom) {
        BaseSession session = this.engine;
        if (session != null && session.invalidationEnabled) {
            super.invalidate(left, top, right, bottom);
        }
    }

    @Override
    public final void invalidate(Rect rect) {
        BaseSession session = this.engine;
        if (session != null && session.invalidationEnabled) {
            super.invalidate(rect);
        }
    }

    /**
     * @see View#View(Context)
     */
    public CanvasView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * @see View#View(Context, AttributeSet, int)
     */
    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
        initTextSpans();
    }

    /**
     * Fits the given text box bounds to the editor's text and the view bounds.
     * Returns false when the box is narrower than the editor's padding.
     */
    public final boolean fitTextBounds(Rect bounds, boolean shrinkOnly) {
        Editable text = this.textEditor.getText();
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        TextPaint textPaint = new TextPaint();
        android.graphics.PointF newPoint = this.engine.transform.map(new PointF((float) bounds.left, (float) bounds.top));
        this.availableTextHeight = this.bounds.bottom - newPoint.y;
        if (bounds.right - (this.textEditor.getPaddingLeft() + this.textEditor.getPaddingRight()) < 0) {
            return false;
        }
        if (sb.length() <= 0) {
            sb.append((settingView != null ? settingView.textBoxHint : "Insert Text"));
            sb.setSpan(new AbsoluteSizeSpan(40), 0, sb.length(), 18);
        }
        int padding = this.textEditor.getPaddingTop() + this.textEditor.getPaddingBottom();
        int textWidth = bounds.right - (this.textEditor.getPaddingLeft() + this.textEditor.getPaddingRight());
        Layout.Alignment currentAlignment = null;
        if (this.textEditor.getLayout() != null) {
            currentAlignment = this.textEditor.getLayout().getAlignment();
        }
        DynamicLayout layout = new DynamicLayout(sb, textPaint, textWidth,
                currentAlignment, 1.0f, 0.0f, false);
        Rect opBounds = new Rect();
        layout.getLineBounds(layout.getLineCount() - 1, opBounds);
        if (newPoint.x + bounds.right > this.bounds.right) {
            bounds.right = (int) (this.bounds.right - newPoint.x);
        }
        if (opBounds.bottom > bounds.bottom - padding) {
            if (opBounds.bottom < this.availableTextHeight - padding) {
                bounds.bottom = opBounds.bottom + padding;
                return true;
            }
            bounds.bottom = (int) this.availableTextHeight;
            return true;
        }
        if (bounds.bottom > this.availableTextHeight) {
            bounds.bottom = (int) this.availableTextHeight;
        }
        if (!shrinkOnly) {
            return true;
        }
        bounds.bottom = padding + opBounds.bottom;
        return true;
    }

    /** Copies one property, selected by index, from the given settings to the current text settings. */
    public final void applyTextSetting(TextSettings source, int setting) {
        TextSettings settings = this.textSettings;
        if (settings != null) {
            switch (setting) {
                case 0:
                    settings.setColor(source.color);
                    break;
                case 1:
                    settings.setSize(source.size);
                    break;
                case 2:
                    settings.setFont(source.font);
                    break;
                case 3:
                    settings.setStyle(source.style);
                    break;
                case 4:
                    settings.setAlignment(source.alignment);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void hideEditor() {
        if (this.textEditor == null) {
            return;
        }
        this.textEditor.setVisibility(INVISIBLE);
        if (!this.buttonsVisible) {
            if (this.closeButton != null) {
                this.closeButton.setVisibility(this.textEditor
                        .getVisibility());
            }
        }
        if (this.handleButton != null) {
            this.handleButton.setVisibility(this.textEditor.getVisibility());
        }
        if (this.imageView != null) {
            this.imageView.setVisibility(this.textEditor.getVisibility());
        }
        if (this.contextMenu != null) {
            this.contextMenu.close();
            this.contextMenu = null;
        }
    }
    /**
     * Create bitmap of current pen setting info
     *
     * @param pena
     *            current pen setting info
     * @return Final bitmap to show current pen info
     */
    public final Bitmap createToolIcon(PenSettings pena) {
        Bitmap rBitmap = null;
        Bitmap penTypeImage = null;
        if (pena != null) {
            if (pena.selectedIndex != 4) {
                String[] buttonImagesPath = new String[] {
                        "/snote_popup_btn_03_hover.png",
                        "/snote_popup_btn_04_hover.png",
                        "/snote_popup_btn_02_hover.png",
                        "/snote_popup_btn_01_hover.png", null,
                        "/snote_popup_btn_05_hover.png" };
                String picName = buttonImagesPath[pena.selectedIndex];
                if (picName != null && !picName.isEmpty()) {
                    Bitmap ori = new LabeledTextView(context, assetPath).loadBitmap(picName);
                    if (ori != null) {
                        penTypeImage = Bitmap.createScaledBitmap(ori, 100,
                                100, true);
                    }
                }
                if (penTypeImage != null) {
                    Bitmap strokeBitmap = Bitmap.createBitmap(100, 100,
                            Bitmap.Config.ARGB_8888);
                    Canvas strokeCanvas = new Canvas(strokeBitmap);
                    StrokeSettings strokeSettings = new StrokeSettings(
                            context);
                    StrokeSprite.Type type = PenSettings
                            .indexToType(pena.selectedIndex);
                    StrokeSprite.ThicknessParameter thicknessParameter = StrokeSprite.ThicknessParameter.Constant;
                    StrokeSprite.InputMethod inputMethod = StrokeSprite.InputMethod.Tablet;
                    float thickness = pena.getThickness();
                    int maskInt = 0xFF;
                    int argb = (pena.getAlpha() & maskInt) << 24
                            | (pena.getColor()) & 0xFFFFFF;
                    StrokeSprite stroke = new StrokeSprite();
                    stroke.reset();
                    stroke.configure(type, thicknessParameter,
                            inputMethod, thickness, argb);
                    stroke.setCallbacks(new sprites.SpriteCallback(stroke),
                            new SpriteOptions(), new app.ui.styles.ThemeStyleables());
                    stroke.ended = true;

                    stroke.sourceColor = strokeSettings.inkColor;
                    stroke.sourceAlpha = strokeSettings.inkAlpha;
                    PointF[] pointsObject = new PointF[5];
                    float size = 100;
                    float center = size / 2.0f;
                    float baseY = center + 10.0f;
                    float midX = center + 5.0f;
                    float startOffset = midX / 2.0f;
                    pointsObject[0] = new PointF(startOffset + 10.0f, baseY);
                    pointsObject[1] = new PointF(midX * 2.0f / 3.0f, baseY - 1.0f);
                    pointsObject[2] = new PointF(midX, baseY - 2.0f);
                    pointsObject[3] = new PointF(midX * 4.0f / 3.0f, baseY - 1.0f);
                    pointsObject[4] = new PointF(size - startOffset - 10.0f, baseY);
                    if (pena.selectedIndex == 3) {
                        pointsObject[0].offset(-14.0f, -3.0f);
                        pointsObject[1].offset(-7.0f, -3.0f);
                        pointsObject[2].offset(0.0f, -3.0f);
                        pointsObject[3].offset(3.0f, -3.0f);
                        pointsObject[4].offset(7.0f, -3.0f);
                    }

                    for (android.graphics.PointF p : pointsObject) {
                        stroke.addPoint(p.x, p.y);
                        stroke.endStroke(true);

                    }

                    if (pena.selectedIndex != 5 && pena.selectedIndex != 1) {
                        stroke.finish();
                    }

                    stroke.visible = true;
                    stroke.draw(strokeCanvas, stroke.bounds);
                    stroke.release();
                    strokeCanvas.drawBitmap(penTypeImage, 0, 0, null);
                    rBitmap = strokeBitmap;
                }

            } else {
                rBitmap = Bitmap.createBitmap(100, 100,
                        Bitmap.Config.ARGB_8888);
                if (rBitmap != null) {
                    Canvas mCanvasForDrawingView = null;
                    mCanvasForDrawingView = new Canvas(rBitmap);
                    mCanvasForDrawingView.drawColor(Color.TRANSPARENT,
                            android.graphics.PorterDuff.Mode.CLEAR);
                    Paint mPaintForCanvasView = new Paint();
                    mPaintForCanvasView.setAntiAlias(true);
                    mPaintForCanvasView.setColor(Color.BLACK);
                    mPaintForCanvasView.setStyle(Paint.Style.STROKE);
                    mPaintForCanvasView.setStrokeWidth(1);
                    mCanvasForDrawingView.drawCircle(100 / 2.0f,
                            100 / 2.0f, pena.eraserSize / 2.0f,
                            mPaintForCanvasView);
                    mPaintForCanvasView.setColor(Color.WHITE);
                    mPaintForCanvasView.setStyle(Paint.Style.FILL);
                    mCanvasForDrawingView.drawCircle(100 / 2.0f,
                            100 / 2.0f, pena.eraserSize / 2.0f - 1,
                            mPaintForCanvasView);
                }
            }
        }
        return rBitmap;
    }
    public final void applyStyleFlags(int style) {
        this.lastRawY |= style;
        if (!isEditing()) {
            return;
        }
        SpannableStringBuilder builder = (SpannableStringBuilder) this.textEditor
                .getText();
        StyleSpan[] styles = (StyleSpan[]) builder.getSpans(0, builder.length(),
                StyleSpan.class);
        for (int i = 0; i < styles.length; i++) {
            if (styles[i].getStyle() == 1) {
                builder.removeSpan(styles[i]);
            }
        }
        if ((this.lastRawY & 1) == 1) {
            builder.setSpan(this.spanCache[1], 0, builder.length(), 18);
        }
        for (int i2 = 0; i2 < styles.length; i2++) {
            if (styles[i2].getStyle() == 2) {
                builder.removeSpan(styles[i2]);
            }
        }
        if ((this.lastRawY & 2) == 2) {
            builder.setSpan(this.spanCache[2], 0, builder.length(), 18);
        }
        UnderlineSpan[] underlineSpans = (UnderlineSpan[]) builder.getSpans(
                0, builder.length(), UnderlineSpan.class);
        if (underlineSpans.length > 0) {
            builder.removeSpan(underlineSpans[0]);
        }
        if ((this.lastRawY & 4) == 4) {
            builder.setSpan(this.spanCache[3], 0, builder.length(), 18);
        }
        StrikethroughSpan[] strikethroughSpans = (StrikethroughSpan[]) builder
                .getSpans(0, builder.length(), StrikethroughSpan.class);
        if (strikethroughSpans.length > 0) {
            builder.removeSpan(strikethroughSpans[0]);
        }
        if ((this.lastRawY & 8) == 8) {
            builder.setSpan(this.spanCache[4], 0, builder.length(), 18);
        }
        this.textEditor.invalidate();
    }
    public final void setFontSize(int s) {
        // Constrain font size between 5 and 20
        s = (s < 5) ? 5 : ((s > 20) ? 20 : s);
        engine.viewportHelper.fontSize = s;
        spanCache[5] = new AbsoluteSizeSpan(engine.viewportHelper.fontSize * 4);
        if (isEditing()) {
            SpannableStringBuilder builder = (SpannableStringBuilder) this.textEditor
                    .getText();
            AbsoluteSizeSpan[] alignSpans = (AbsoluteSizeSpan[]) builder
                    .getSpans(0, builder.length(), AbsoluteSizeSpan.class);
            if (alignSpans.length > 0)
                builder.removeSpan(alignSpans[0]);
            builder.setSpan(spanCache[5], 0, builder.length(), 18);

            this.textEditor.invalidate();
        }
    }
    public final void toggleEraser(boolean bool) {
        if (engine == null)
            return;
        if (engine.viewportHelper == null)
            return;
        if (this.penSettingInfo!=null) {
            if(settingView!=null) {
                if(settingView.penSetting!=null) {
                    this.penSettingInfo.setSelectedIndex(settingView.penSetting.selectedIndex);

                    this.penSettingInfo.setThickness(settingView.penSetting.getThickness());

                    this.penSettingInfo.setColor(settingView.penSetting.getColor());

                    this.penSettingInfo.setAlpha(settingView.penSetting.getAlpha());

                    if(this.penSettingInfo.selectedIndex == 4){
                        this.penSettingInfo.setEraserSize(settingView.penSetting.eraserSize);
                    }
                }
            }
        }

        if (bool) {
            if (this.penSettingInfo != null) {
                if(this.penSettingInfo.selectedIndex != 4){
                    this.lastToolType = this.penSettingInfo.selectedIndex;
                }

                if (this.penSettingInfo.selectedIndex != 4) {
                    if(settingView!=null) {
                        if(settingView.penSetting!=null) {
                            settingView.penSetting.setSelectedIndex(4);
                        }
                    }
                    this.penSettingInfo.setSelectedIndex(4);
                    if(settingView!=null) {
                        if(settingView.penSetting!=null) {
                            this.penSettingInfo.setEraserSize(settingView.penSetting.eraserSize);
                        }
                    }
                    engine.viewportHelper.eraserSize =
                            this.penSettingInfo.eraserSize;

                    engine.viewportHelper.type = StrokeSprite.Type.Eraser;
                }
            }
        } else if (this.penSettingInfo != null && this.penSettingInfo.selectedIndex == 4) {
            if(settingView!=null) {
                if(settingView.penSetting!=null) {
                    settingView.penSetting.setSelectedIndex(this.lastToolType);
                }
            }
            this.penSettingInfo.setSelectedIndex(this.lastToolType);
            this.penSettingInfo.setThickness(
                    this.penSettingInfo.getThickness());
            engine.viewportHelper.eraserSize =
                    penSettingInfo.getThickness();
        }
    }
    public static int getSelectedTool(CanvasView c){
        return c.pickerArrowWidth;
    }
    public static View.OnTouchListener getTouchListener(CanvasView c){
        return c.touchListener2;
    }
    public static ImageView getPreviewImage(CanvasView c){
        return c.imageView;
    }
    public static boolean fitTextBoundsFor(CanvasView c, Rect bounds, boolean shrinkOnly){
        return c.fitTextBounds(bounds, shrinkOnly);

    }
    public static boolean isEraserActive(CanvasView c){
        return c.eraserActive;
    }
    public static void setEraserActive(CanvasView c, boolean eraserActive){
        c.eraserActive = eraserActive;
    }
    public static int[] getAlignmentOrdinals(){
        int[] iArr = alignmentOrdinals;
        if (iArr != null) {
            return iArr;
        }
        int[] iArr2 = new int[Layout.Alignment.values().length];
        try {
            iArr2[Layout.Alignment.ALIGN_CENTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            iArr2[Layout.Alignment.ALIGN_LEFT.ordinal()] = 4;
        } catch (NoSuchFieldError e2) {
        }
        try {
            iArr2[Layout.Alignment.ALIGN_NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            iArr2[Layout.Alignment.ALIGN_OPPOSITE.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        try {
            iArr2[Layout.Alignment.ALIGN_RIGHT.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        alignmentOrdinals = iArr2;
        return iArr2;
    }
    public static TextSettings getStrokeListener(CanvasView c){
        return c.textSettings;
    }

    public static RectF getTextArea(CanvasView c){
        return c.canvasBounds;
    }
    public static LabeledTextView getBitmapLoader(CanvasView c){
        return c.resourceLoader;
    }
    public static EditText getTextEditor(CanvasView c){
        return c.textEditor;
    }
    public static int getPopupWidth(CanvasView c){
        return c.pageCount;

    }
    public static int getPopupHeight(CanvasView c){
        return c.handleOffsetY;

    }
    public static Drawable getSecondaryDrawable(CanvasView c){
        return c.pressedDrawable;
    }
    public static int getHandleWidth(CanvasView c) {
        return c.handleWidth;
    }
    public static int getPopupX(CanvasView c){
        return c.handleOffsetX;
    }
    public static int getPopupY(CanvasView c){
        return c.popupY;
    }
    public static Rect getViewBounds(CanvasView c) {
        return c.bounds;
    }
    public static CanvasSession getEngine(CanvasView c) {
        return c.engine;
    }
    public static void setPopupWidth(CanvasView c, int w){
        c.pageCount = w;

    }
    public static void setPopupY(CanvasView c, int y){
          c.popupY = y;
    }
    public static HandlePosition getHandlePosition (CanvasView c){
        return c.handlePosition;
    }
    public static void setHandlePosition(CanvasView c, HandlePosition h) {
        c.handlePosition = h;
    }
    public static void setTextStyleActive(CanvasView c, boolean isEraserMode) {
        c.isEraserMode = isEraserMode ;
    }
    public static boolean isTextStyleActive(CanvasView c) {
        return c.isEraserMode;
    }
    public static boolean areButtonsVisible(CanvasView c) {
        return c.buttonsVisible;
    }
    public static SettingView getSettingView(CanvasView c) {
        return  c.settingView;
    }
    public static ImageButton getHoverButton(CanvasView c) {

        return c.closeButton;
    }
    public static ImageButton getUndoButton(CanvasView c) {
        return c.handleButton;
    }
    public static int getStrokeColorIndex(CanvasView c) {
        return c.deleteButtonHeight;
    }
    public static int getToolSize(CanvasView c) {

        return c.pickerArrowHeight;
    }
    /**
     * Applies the stroke type and thickness parameter for the given tool index to the engine.
     */
    static public void setStrokeType(CanvasView c, int tool) {

        StrokeSprite.Type type = PenSettings.indexToType(tool);
        boolean useThicknessNormalization = AbstractSettingView.customClearAllHidden;
        StrokeSprite.ThicknessParameter tsp = StrokeSprite.ThicknessParameter.Constant;

        switch (tool) {
            case 1:
                tsp = StrokeSprite.ThicknessParameter.Pressure;
                break;
            case 0:
            case 2:
            case 5:
                tsp = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                break;
            default:
                tsp = StrokeSprite.ThicknessParameter.Constant;
                break;
        }

        if (c.engine != null && c.engine.viewportHelper != null) {
            c.engine.viewportHelper.type = type;
            if (c.penSettingInfo != null) {
                c.engine.viewportHelper.color = c.penSettingInfo.getArgb();
            }
            c.engine.viewportHelper.thicknessParameter = tsp;

        }
    }

}

package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasContract {
    public ImageButton handleButton;
    public int handleWidth;
    public int handleHeight;
    public ImageButton closeButton;
    public int deleteButtonWidth;
    public int deleteButtonHeight;
    public ImageView pickerArrowView;
    public int pickerArrowWidth;
    public int pickerArrowHeight;
    public ContextMenu contextMenu;
    public HoverHolder hoverHelper;
    public Drawable backgroundDrawable;
    public Drawable pressedDrawable;
    public ResourceLoader resourceLoader;
    public PenSettingStore actionHandler;
    public float availableTextHeight;
    public CanvasSession engine;
    public Rect bounds;
    public boolean dirty;
    public PenSettings penSettingInfo;
    public TextSettings textSettings;
    public CanvasEvent eventListener;
    public EditText textEditor;
    public ArrayList<CanvasObject> objectList;
    public TextSettings textSet;
    public LinkedList<DrawingObject> reObjectInfos;
    public PenSettings currentPenSettings;
    public SpannableStringBuilder textBuffer;
    public int handleOffsetX;
    public int handleOffsetY;
    public SettingView settingView;
    public DrawContext zoomController;
    public int objectId = -1;
    public int defaultMode = 1;
    /** Cached spans: color, bold, italic, underline, strikethrough, size, alignment */
    public Object[] spanCache = new Object[7];
    public int lastRawY = 0;
    public Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    /** Bounds of drawing. Default is Rect(0, 0, 800, 480). */
    public RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    public boolean spansInitialized = false;
    public String assetPath = "";
    public String fontDirectory = "/system/fonts/";
    public int textSize = 10;
    public boolean drawableEnabled = true;
    public boolean zoomEnabled = true;
    public boolean changed = false;
    public int gestureCount = 0;
    public int pendingActionCount = 0;
    public boolean locked = false;
    public boolean hasPendingChanges = false;
    public boolean buttonsVisible = true;
    public int textBoxWidth = 200;
    public int textBoxHeight = 200;
    public boolean removeLongPressStroke = true;
    public Context context;

    public static enum ObjectType {
        None, Stroke, Image, Text
    };

    public interface OnEventListener {
        void onEvent();
    }

    /**
     * Returns null without an engine, and an empty array when no bitmap could be captured. PNG is
     * lossless, so the quality argument 0 has no effect on the output.
     */
    public byte[] getData() {
        if (engine == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = captureBitmap(false);
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        }
        return stream.toByteArray();
    }

    public boolean getDrawable() {
        return drawableEnabled;
    }

    /**
     * Returns the image infos from current generation.
     * 
     * @return the image infos from current generation
     */
    public LinkedList<DrawerListener> getImageInfos() {
        // Selected images from the current objects come first, then those from the re-object list.
        // Requires a non-null engine.
        LinkedList<? extends CanvasObject> imageSpriteInfo = engine.sceneData.filterObjects(ImageObject.class);
        LinkedList<DrawerListener> s = new LinkedList<DrawerListener>();
        for (int i = 0; i < imageSpriteInfo.size(); i++) {
            if (imageSpriteInfo.get(i).selected) {
                s.add(((ImageObject) imageSpriteInfo.get(i)).snapshot());
            }
        }
        imageSpriteInfo = engine.sceneData.filterReObjects(ImageObject.class);
        for (int i = 0; i < imageSpriteInfo.size(); i++) {
            if (imageSpriteInfo.get(i).selected) {
                s.add(((ImageObject) imageSpriteInfo.get(i)).snapshot());
            }
        }
        return s;
    }

    /**
     * Returns the largest text size whose last line still fits above availableTextHeight minus the
     * editor's vertical padding. Returns 20 when no text box is being edited or it is empty.
     */
    public int getMaxTextSize() {
        int maxTextSizeValue = 20;
        if (isEditing() && textEditor.getText().length() > 0) {
            if (textEditor.getLineCount() > 0) {
                SpannableStringBuilder measureText = new SpannableStringBuilder(textEditor.getText());
                Canvas canvas = new Canvas();
                Rect editRegion = new Rect(0, 0, textEditor.getWidth() - textEditor.getPaddingLeft() - textEditor.getPaddingRight(), textEditor.getHeight());
                Rect bufComputeLineRegion = new Rect();
                TextPaint measurePaint = new TextPaint();
                measurePaint.setAntiAlias(true);
                // The layout width is the editor width without horizontal padding, so lines wrap
                // as they do in the editor.
                DynamicLayout measueLayout = new DynamicLayout(measureText, measurePaint, editRegion.width(), textEditor.getLayout() != null ? textEditor.getLayout().getAlignment() : null, 1.0f, 0.0f, false);

                int padding = textEditor.getPaddingTop() + textEditor.getPaddingBottom();
                // The search starts one step above the current size. If that first step already
                // overflows, the result is the current size itself. For example, start 10, 11
                // overflows, result 10.
                int size = engine.viewportHelper.textSize;
                Object[] spans = measureText.getSpans(0, measureText.length(), AbsoluteSizeSpan.class);
                // grow the size until the last line no longer fits into the available height
                if (spans.length > 0) {
                    AbsoluteSizeSpan old = (AbsoluteSizeSpan) spans[0];
                    do {
                        ++size;
                        measureText.removeSpan(old);
                        // Span sizes are stored as four times the text size, so size 11 is
                        // measured as 44.
                        old = new AbsoluteSizeSpan(size * 4);
                        measureText.setSpan(old, 0, measureText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        measueLayout.draw(canvas);
                        measueLayout.getLineBounds(measueLayout.getLineCount() - 1, bufComputeLineRegion);
                    } while (bufComputeLineRegion.bottom < (availableTextHeight - padding));
                    // The loop exits on the first size that overflows, so the previous size is the
                    // largest that fits.
                    maxTextSizeValue = size - 1;
                } else {
                    do {
                        ++size;
                        measureText.setSpan(new AbsoluteSizeSpan(size * 4), 0, measureText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        measueLayout.draw(canvas);
                        measueLayout.getLineBounds(measueLayout.getLineCount() - 1, bufComputeLineRegion);
                    } while (bufComputeLineRegion.bottom < (availableTextHeight - padding));
                    maxTextSizeValue = size - 1;
                }
            }
        }
        return maxTextSizeValue;
    }

    /**
     * Passes engine modes 1 to 5 through unchanged. Any other mode, or a missing engine, gives -1.
     */
    public int getMode() {
        CanvasSession engine = this.engine;
        if (engine != null) {
            if (engine.getMode() == 1) {
                return 1;
            }

            if (this.engine.getMode() == 2) {
                return 2;
            }

            if (this.engine.getMode() == 3) {
                return 3;
            }

            if (this.engine.getMode() == 4) {
                return 4;
            }

            if (this.engine.getMode() == 5) {
                return 5;
            }
        }
        return -1;
    }

    @Override
    public int getObjectID() {
        return objectId;
    }

    /**
     * Snapshots the current pen settings into currentPenSettings before collecting the selected
     * objects.
     */
    public LinkedList<DrawingObject> getObjectInfos() {
        PenSettings copiedInfo = getPenSettingInfo();
        currentPenSettings = new PenSettings();
        currentPenSettings.setSelectedIndex(copiedInfo.selectedIndex);
        currentPenSettings.setThickness(copiedInfo.getThickness());
        currentPenSettings.setColor(copiedInfo.getColor());
        currentPenSettings.setAlpha(copiedInfo.getAlpha());

        LinkedList<CanvasObject> objectInfo = engine.sceneData.objects;

        LinkedList<DrawingObject> s = new LinkedList<DrawingObject>();
        for (int i = 0; i < objectInfo.size(); i++) {
            DrawingObject editInfo;
            if (objectInfo.get(i) instanceof StrokeSprite
                    && (objectInfo.get(i).selected || ((StrokeSprite) objectInfo.get(i)).keepSelected)) {
                editInfo = ((StrokeSprite) objectInfo.get(i)).toInfo();
                s.add(editInfo);
            } else if (objectInfo.get(i) instanceof ImageObject && objectInfo.get(i).selected) {
                editInfo = ((ImageObject) objectInfo.get(i)).snapshot();
                s.add(editInfo);
            } else if (objectInfo.get(i) instanceof TextObject && objectInfo.get(i).selected) {
                editInfo = ((TextObject) objectInfo.get(i)).toInfo();
                s.add(editInfo);
            } else if (objectInfo.get(i) instanceof FillSprite && objectInfo.get(i).selected) {
                editInfo = ((FillSprite) objectInfo.get(i)).toInfo();
                s.add(editInfo);
            }
        }

        return s;
    }

    public boolean getPanningMode() {
        return locked;
    }

    /** Pen 기본 설정 정보 */
    public PenSettings getPenSettingInfo() {
        if (penSettingInfo == null) {
            getContext();
            penSettingInfo = new PenSettings(0);
            penSettingInfo.listener = penCallback;
        }

        return penSettingInfo;
    }

    public LinkedList<DrawingObject> getReObjectInfos() {
        return reObjectInfos;
    }

    public boolean getRemoveLongPressStroke() {
        return removeLongPressStroke;
    }

    /**
     * Returns 0, which is not a usable zoom, while no zoom controller is attached. Callers must
     * handle that case.
     */
    public float getScale() {
        if (zoomController != null) {
            return zoomController.getZoom();
        } else {
            return 0;
        }
    }

    /**
     * Only the first selected object is considered. Its bounds RectF is returned as is, so
     * changing the result changes that object's bounds.
     */
    public RectF getSelectedObjectBounds() {
        RectF boundingRect = new RectF();
        ArrayList<CanvasObject> selectedObjects = engine.sceneData.getSelectedObjects();
        if (selectedObjects.size() != 0) {
            boundingRect = selectedObjects.get(0).bounds;
        } else if (isEditing()) {
            Point p = getTextBoxPosition();
            // While a text box is edited, the rect covers the text content area, positioned at the
            // content origin from getTextBoxPosition.
            boundingRect = new RectF(0, 0, getTextBoxWidth(), getTextBoxHeight());
            boundingRect.offset(p.x, p.y);
        }
        return boundingRect;
    }

    /**
     * Looks only at the first selected object. A type other than stroke, image or text gives None.
     * An open text box counts as Text.
     */
    public ObjectType getSelectedObjectType() {
        ArrayList<CanvasObject> selectedObjects = engine.sceneData.getSelectedObjects();
        if (selectedObjects.size() != 0) {
            CanvasObject obj = selectedObjects.get(0);
            if (obj instanceof StrokeSprite) {
                return ObjectType.Stroke;
            } else if (obj instanceof ImageObject) {
                return ObjectType.Image;
            } else if (obj instanceof TextObject) {
                return ObjectType.Text;
            } else {
                return ObjectType.None;
            }
        } else if (isEditing()) {
            return ObjectType.Text;
        } else {
            return ObjectType.None;
        }
    }

    /**
     * Returns the stroke infos from current generation.
     * 
     * @return the stroke infos from current generation
     */
    public LinkedList<StrokeInfo> getStrokeInfos() {
        LinkedList<? extends CanvasObject> strokeSpriteInfo = engine.sceneData.filterObjects(StrokeSprite.class);
        LinkedList<StrokeInfo> s = new LinkedList<StrokeInfo>();
        for (int i = 0; i < strokeSpriteInfo.size(); i++) {
            if (strokeSpriteInfo.get(i).selected || ((StrokeSprite) strokeSpriteInfo.get(i)).keepSelected) {
                s.add(((StrokeSprite) strokeSpriteInfo.get(i)).toInfo());
            }
        }
        strokeSpriteInfo = engine.sceneData.filterReObjects(StrokeSprite.class);
        for (int i = 0; i < strokeSpriteInfo.size(); i++) {
            if (strokeSpriteInfo.get(i).selected || ((StrokeSprite) strokeSpriteInfo.get(i)).keepSelected) {
                s.add(((StrokeSprite) strokeSpriteInfo.get(i)).toInfo());
            }
        }
        return s;
    }

    /**
     * @return
     *         <ul>
     *         <li>좌측정렬 - Layout.Alignment.ALIGN_NORMAL</li>
     *         <li>가운데 정렬 - Layout.Alignment.ALIGN_CENTER</li>
     *         <li>우측 정렬 - Layout.Alignment.ALIGN_OPPOSITE</li>
     *         </ul>
     *         캐시된 정렬 span이 있으면 그 정렬 상태를 반환하고 <br>
     *         없으면 마지막으로 설정된 정렬 상태를 반환한다.
     */
    public Layout.Alignment getTextLayoutAlignment() {
        // Index 6 of spanCache holds the alignment span set up in initEngine.
        if (spanCache[6] != null)
            return ((AlignmentSpan) spanCache[6]).getAlignment();
        else
            return textAlignment;
    }

    public int getTextAttribute() {
        return lastRawY;
    }

    @Override
    public Layout.Alignment getTextBoxAlignment() {
        return textAlignment;
    }

    @Override
    public int getTextBoxHeight() {
        if (textEditor == null) {
            return 0;
        } else {
            // Content height, excluding the editor's top and bottom padding.
            return (int) (textEditor.getHeight() - textEditor.getPaddingTop() - textEditor.getPaddingBottom());
        }
    }

    @Override
    public Point getTextBoxPosition() {
        // May create the text box views lazily. If that is not possible because the parent is not
        // a RelativeLayout, the result is (0, 0).
        if (textEditor == null) {
            createTextBoxViews();
        }
        Point textPoint;
        if (textEditor == null) {
            textPoint = new Point(0, 0);
            return textPoint;
        }
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
        // Margin plus padding gives the top-left of the text content, not of the editor's
        // background.
        textPoint = new Point(p.leftMargin + textEditor.getPaddingLeft(), p.topMargin + textEditor.getPaddingTop());

        return textPoint;
    }

    @Override
    public Editable getTextBoxText() {
        if (textEditor == null) {
            return new SpannableStringBuilder();
        } else {
            // Returns a copy, so changes to the result do not reach the editor.
            return new SpannableStringBuilder(textEditor.getText());
        }
    }

    @Override
    public int getTextBoxWidth() {
        if (textEditor == null) {
            return 0;
        } else {
            // Before the first layout pass the editor width is 0, so the configured textBoxWidth
            // is reported instead.
            if(textEditor.getWidth() == 0)
                return textBoxWidth;
            else
                return textEditor.getWidth() - textEditor.getPaddingLeft() - textEditor.getPaddingRight();
        }
    }

    public int getTextColor() {
        if (textSettings != null) {
            return textSettings.color;
        }
        return ColorPaletteView.BORDER_COLOR;
    }

    /**
     * Returns the text infos from current generation.
     * 
     * @return the text infos from current generation
     */
    public LinkedList<TextBoxInfo> getTextInfos() {
        LinkedList<? extends CanvasObject> textSpriteInfo = engine.sceneData.filterObjects(TextObject.class);
        LinkedList<TextBoxInfo> s = new LinkedList<TextBoxInfo>();
        for (int i = 0; i < textSpriteInfo.size(); i++) {
            if (textSpriteInfo.get(i).selected) {
                s.add(((TextObject) textSpriteInfo.get(i)).toInfo());
            }
        }
        textSpriteInfo = engine.sceneData.filterReObjects(TextObject.class);
        for (int i = 0; i < textSpriteInfo.size(); i++) {
            if (textSpriteInfo.get(i).selected) {
                s.add(((TextObject) textSpriteInfo.get(i)).toInfo());
            }
        }
        return s;
    }

    public boolean getTextLongClickSelectOption() {
        CanvasSessionBase engine = this.engine;
        if (engine != null) {
            ViewportHelper viewportHelper = engine.viewportHelper;
            if (viewportHelper != null) {
                return viewportHelper.longClickSelectOption;
            }
        }
        // Defaults to true when there is no engine or viewport helper.
        return true;
    }

    /**
     * Returns a text setting information for the TextObject. Defaults are the
     * starting traits of every TextObject that is being created.
     * 
     * @return the TextSettings used when a TextObject is created
     */
    public TextSettings getTextSettingInfo() {
        if (textSettings == null) {
            getContext();
            textSettings = new TextSettings();
            textSettings.listener = textCallback;
        }
        return textSettings;
    }

    public int getTextSize() {
        AbsoluteSizeSpan[] textSizeSpans;
        // 텍스트가 선택된 경우 사이즈 값을 반환한다.
        if (isEditing()) {
        	SpannableStringBuilder selectedText = (SpannableStringBuilder) textEditor.getText();
            textSizeSpans = selectedText.getSpans(0, selectedText.length(),AbsoluteSizeSpan.class);
            if (textSizeSpans.length > 0) {
                // Sizes are stored as four times the text size, so a span of 40 reports 10.
                return textSizeSpans[0].getSize() / 4;
            }
        }

        // 텍스트가 선택되지 않은 경우 캐시된 값을 반환한다.
        if (spanCache[5] == null) {
            // 10 is used when initEngine has not filled the cache yet.
            return 10;
        } else {
            return ((AbsoluteSizeSpan) spanCache[5]).getSize() / 4;
        }
    }

    public boolean getTouchEventDispatchMode() {
        return hasPendingChanges;
    }

    /**
     * Returns the zoom factor.<br>
     * A zoom factor of less than 1 will be used to describe the scaling down of
     * a drawn object. A factor greater than 1 is used to describe the scaling
     * up.
     */
    public float getZoomLevel() {
        // Returns 0 without a zoom controller, the same as getScale.
        return zoomController != null ? zoomController.getZoom() : 0;
    }

    public final void touchObjectList() {
        engine.sceneData.getClass();
    }

    public final void setViewSize(int width, int height) {
        // An open text box is closed first, because its position is tied to the old view size.
        if (isEditing()) {
            closeTextBox();
        }
        Rect rect = bounds = new Rect(0, 0, width, height);
        CanvasSession engine = this.engine;
        if (engine != null) {
            try {
                engine.setBounds(rect);
                CanvasSessionBase session = this.engine;
                Rect viewBounds = bounds;
                if (session.sceneData != null) {
                    ViewportHelper viewportHelper = session.viewportHelper;
                    viewportHelper.bounds = new Rect(viewBounds);
                    session.sceneData.resizeLayers(new int[]{1}, new int[]{session.viewportHelper.bounds.width()}, new int[]{session.viewportHelper.bounds.height()});
                }
            } catch (OutOfMemoryError e) {
                return;
            }

            CanvasSession session = this.engine;
            if (session.transformListener != null) {
                // reset every layer to scale 1 and rebuild the view matrices
                SceneData sceneData = session.sceneData;
                float scale = 1.0F;
                if (sceneData != null) {
                    // The scene must hold at least five layers, indices 0 to 4, or these lookups
                    // throw.
                    Layer layer = sceneData.layers.get(0);
                    layer.scale = 1.0F;
                    layer.update();
                    Layer layer3 = session.sceneData.layers.get(3);
                    layer3.scale = 1.0F;
                    layer3.update();
                    Layer layer2 = session.sceneData.layers.get(2);
                    layer2.scale = 1.0F;
                    layer2.update();
                    Layer layer4 = session.sceneData.layers.get(4);
                    layer4.scale = 1.0F;
                    layer4.update();
                    Layer layer1 = session.sceneData.layers.get(1);
                    layer1.scale = 1.0F;
                    layer1.update();
                }
                SceneData scaleSource = session.sceneData;
                if (scaleSource != null) {
                    // After the reset above, layer 0's scale is 1 whenever sceneData exists, so
                    // baseMatrix ends up as a pure translation by the negated layer-0 offset.
                    scale = scaleSource.layers.get(0).scale;
                }
                SceneData offsetSource = session.sceneData;
                PointF offset;
                if (offsetSource == null) {
                    offset = new PointF();
                } else {
                    offset = new PointF(offsetSource.layers.get(0).offset);
                }
                (session.baseMatrix = new Matrix()).setScale(scale, scale);
                session.baseMatrix.postTranslate(-offset.x, -offset.y);
                // invert writes into the existing inversedMatrix, so that matrix must already be
                // allocated.
                session.baseMatrix.invert(session.inversedMatrix);
                TransformListener transformListener = session.transformListener;
                new Rect();
                transformListener.onTransformChanged(session);
            }

            this.engine.resetTransform();
            // remember the size when the zoom controller is not set yet
            if (zoomController != null) {
                zoomController.viewBounds = bounds;
            } else {
                // Without a zoom controller, the new width and height are kept in gestureCount and
                // pendingActionCount, and changed is set.
                this.changed = true;
                this.gestureCount = width;
                this.pendingActionCount = height;
            }
        }
    }

    public final void createTextBoxViews() {
        // The text box views are only created inside a RelativeLayout parent. Otherwise nothing is
        // built and textEditor stays null.
        if (!(getParent() instanceof RelativeLayout)) {
            return;
        }
        ViewGroup parent = (RelativeLayout) getParent();
        // A new resource loader is made on every call, but each widget below is only created once,
        // while its field is still null.
        resourceLoader = new ResourceLoader(context, assetPath);
        if (textEditor == null) {
            EditText text = textEditor = new EditText(context);
            // setCursorColor is not part of the standard EditText API. Where it is absent, the
            // NoSuchMethodError is caught and the editor is still built.
            try {
                text.setCursorColor(-16777216);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
            textEditor.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                // The last context menu created for the editor is kept in contextMenu.
                @Override
                public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                    CanvasView.this.contextMenu = menu;
                }
            });
            AbstractSettingView hintSource = settingView;
            if (hintSource != null) {
                textEditor.setHint(hintSource.getHintText());
            } else {
                textEditor.setHint("Insert Text");
            }
            textEditor.setRawInputType(147457);
            textEditor.setGravity(48);
            textEditor.addTextChangedListener(textWatcher);
            backgroundDrawable = resourceLoader.loadNinePatchDrawable("/textbox1.9.png");
            Drawable drawable = pressedDrawable = resourceLoader.loadNinePatchDrawable("/textbox2.9.png");
            textEditor.setBackgroundDrawable(drawable);
            // This 40-pixel padding is what the size and position getters subtract to reach the
            // content area.
            textEditor.setPadding(40, 40, 40, 40);
            if (parent != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textBoxWidth, textBoxHeight);
                // Inserting at settingView's index keeps these views below settingView in drawing
                // order. If settingView is not a child, the index is -1 and the view is appended.
                int indexOfChild = parent.indexOfChild(settingView);
                parent.addView(textEditor, indexOfChild, params);
            }
            textEditor.setOnTouchListener(textBoxTouchListener);
            // The hover listener is only attached when the release string begins with "4".
            if (Build.VERSION.RELEASE.startsWith("4")) {
                textEditor.setOnHoverListener(hoverHelper.hoverForwarder);
            }
            textEditor.setOnFocusChangeListener(textBoxFocusChangeListener);
            textEditor.setVisibility(4);
        }
        // The move handle is only created when buttonsVisible is false.
        if (!buttonsVisible && handleButton == null) {
            (handleButton = new ImageButton(context)).setBackgroundColor(0);
            Bitmap bitmap = resourceLoader.loadBitmap("/bt_text_move.png");
            if (bitmap != null) {
                handleButton.setImageBitmap(bitmap);
                // handleWidth and handleHeight stay unchanged when the bitmap fails to load or
                // there is no parent.
                if (parent != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    int indexOfChild = parent.indexOfChild(settingView);
                    parent.addView(handleButton, indexOfChild, params);
                    handleWidth = bitmap.getWidth();
                    handleHeight = bitmap.getHeight();
                }
            }
            handleButton.setOnTouchListener(handleTouchListener);
            handleButton.setVisibility(4);
        }
        if (closeButton == null) {
            (closeButton = new ImageButton(context)).setBackgroundDrawable(resourceLoader.loadDrawable("/ploating_popup_text_n.png"));
            Drawable drawable = resourceLoader.loadDrawable("/ploating_popup_icon_delete_n.png");
            Bitmap bitmap = resourceLoader.loadBitmap("/ploating_popup_text_n.png");
            // The button is only added to the parent when both the icon and the background bitmap
            // load. Its recorded size comes from the background bitmap, not from the icon.
            if (drawable != null && bitmap != null) {
                closeButton.setImageDrawable(drawable);
                if (parent != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    closeButton.setLayoutParams(params);
                    int indexOfChild = parent.indexOfChild(settingView);
                    parent.addView(closeButton, indexOfChild);
                    closeButton.setPadding(0, 0, 0, 0);
                    deleteButtonWidth = bitmap.getWidth();
                    deleteButtonHeight = bitmap.getHeight();
                }
            }
            closeButton.setOnTouchListener(closeButtonTouchListener);
            closeButton.setVisibility(4);
        }
        if (pickerArrowView == null) {
            pickerArrowView = new ImageView(context);
            Drawable drawable = resourceLoader.loadDrawable("/ploating_popup_picker_down.png");
            Bitmap bitmap = resourceLoader.loadBitmap("/ploating_popup_picker_down.png");
            if (drawable != null && bitmap != null) {
                pickerArrowView.setImageDrawable(drawable);
                if (parent != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    int indexOfChild = parent.indexOfChild(settingView);
                    parent.addView(pickerArrowView, indexOfChild, params);
                    pickerArrowView.setPadding(0, 0, 0, 0);
                    pickerArrowWidth = bitmap.getWidth();
                    pickerArrowHeight = bitmap.getHeight();
                }
            }
            pickerArrowView.setVisibility(4);
        }
    }

    /**
     * Requires a non-null engine. Fills spanCache in the index order documented on the field.
     */
    public final void initEngine() {
        setActionMode(engine.getMode());
        spanCache[0] = new ForegroundColorSpan(engine.viewportHelper.textColor);
        spanCache[1] = new StyleSpan(Typeface.BOLD);
        spanCache[2] = new StyleSpan(Typeface.ITALIC);
        spanCache[3] = new UnderlineSpan();
        spanCache[4] = new StrikethroughSpan();
        // Stored at four times the engine's text size, matching the division by 4 in getTextSize.
        spanCache[5] = new AbsoluteSizeSpan(engine.viewportHelper.textSize * 4);
        spanCache[6] = new TextAlignmentSpan(this);
        spansInitialized = true;

        if (actionHandler == null) {
            actionHandler = new PenSettingStore(getContext());
        }
    }

    /**
     * Based on display rotation only. Rotations 0 and 180 count as portrait, whatever the actual
     * width and height.
     */
    public final boolean isPortrait() {
        int or = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        if (or == Surface.ROTATION_0 || or == Surface.ROTATION_180) {
            return true;
        }
        return false;
    }

    /**
     * Ignored while zooming is disabled or no zoom controller is attached.
     */
    public final void applyZoom(float value) {
        if (zoomEnabled && zoomController != null) {
            zoomController.setZoom(value);
        }
    }
}

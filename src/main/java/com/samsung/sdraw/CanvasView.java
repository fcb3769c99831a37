package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * View that holds drawing, object and text-editing state and copies changes from the pen, fill and
 * text settings objects into the setting controller's state. Most fields are public and are read
 * and written directly by collaborating classes.
 */
public class CanvasView extends View implements CanvasContract {
    public boolean initialized = false;
    public Context context;

    public enum HandlePosition {
        NONE,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER
    }

    public static final class HoverHolder {
        public View.OnHoverListener hoverListener;
        // Forwards hover events to whichever listener is currently set.
        public View.OnHoverListener hoverForwarder = new View.OnHoverListener() {
            @Override
            public final boolean onHover(View view, MotionEvent event) {
                // The field is read once into a local, so the null check and the call use the same
                // listener even if the field is replaced in between.
                View.OnHoverListener listener = HoverHolder.this.hoverListener;
                if (listener != null) {
                    return listener.onHover(view, event);
                }
                return false;
            }
        };
    }

    public interface Action2 {
        void execute();
    }

    public interface OnChangeListener {}

    public interface OnDrawListener {}

    public interface OnObjectListener {}

    public interface OnSelectListener {}

    public interface OnHistoryListener {}

    public interface OnInitializeListener {}

    public interface OnSettingListener {}
    public static int[] alignmentOrdinals;
    /**
     * System timeouts are read once, when the class loads, and shared by all instances.
     */
    public static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();
    public OnHistoryListener historyListener;
    public ImageButton closeButton;
    public int bitmapWidth;
    public int bitmapHeight;
    public int handleWidth;
    public int handleHeight;
    public int textboxWidth;
    public int textboxHeight;
    public ImageButton handleButton;
    public int downX;
    public int downY;
    public ImageView imageView;
    public int lastTouchX;
    public int lastTouchY;
    public ContextMenu contextMenu;
    public HoverHolder hoverHelper;
    public Drawable pressedDrawable;
    public Drawable backgroundDrawable;
    public ObjectLayer objectLayer;
    public CanvasModel canvasModel;
    public float scale;
    public CanvasSettingController settingController;
    public SpannableStringBuilder textSnapshot;
    public Rect bounds;
    public boolean textChanged;
    public PenSettings penSettings;
    public TextSettings textSettings;
    public HandlePosition handlePosition;
    public ArrayList<StrokeSprite> strokeList;
    public FillingManager fillingManager;
    public ArrayList<StrokeSprite> redoStrokes;
    public EditText textEditor;
    public ArrayList<CanvasObject> objectList;
    public TextSettings textSettingInfo;
    public LinkedList<DrawingObject> actionHistory;
    public ArrayList<ArrayList<Integer>> pointGroups;
    public PenSettings penSettingInfo;
    public float textHeight;
    public SpannableStringBuilder textBuffer;
    public boolean editing;
    public int pointerCount;
    public OnObjectListener objectListener;
    public OnInitializeListener initializeListener;
    public int minTextSize;
    public OnSettingListener settingListener;
    public int defaultTextSize;
    public boolean selecting;
    public SettingView settingView;
    public TouchHandler handler;
    public View.OnTouchListener touchListener;
    public int x;
    public int y;
    public TextLayer textLayer;
    public OnSelectListener selectListener;
    /**
     * -1 means no mode has been chosen yet. The eraser-type callback treats mode 2 specially.
     */
    public int mode = -1;
    public boolean dragging = false;
    public int pageCount = 1;
    public boolean moving = false;
    public Rect clipRect = new Rect();
    public Rect cropRect = new Rect();
    public boolean resizing = false;
    public boolean rotating = false;
    public boolean drawEnabled = true;
    public boolean erasing = false;
    /**
     * Span cache with seven slots. The font callback reads slots 1 to 5.
     */
    public Object[] spanCache = new Object[7];
    /**
     * Style bit mask. Bits 1, 2, 4 and 8 each select one cached span when the font is reapplied.
     */
    public int textAttribute = 0;
    public Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * Default canvas bounds of 800 by 480, starting at the origin.
     */
    public RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    public boolean dirty = false;
    public String fontName = "";
    public String fontDirectory = "/system/fonts/";
    public boolean deleteArmed = false;
    public boolean outOfBounds = false;
    public int drawLimit = 10;
    public boolean longPressed = false;
    public boolean hasScrollBar = false;
    public int activeTextIndex = 0;
    public boolean showHandles = true;
    public boolean fadingIn = false;
    public boolean cropMode = false;
    public boolean textEditingInitialized = false;
    /**
     * A dedicated object used only as a monitor for synchronized blocks.
     */
    public Object lock = new Object() {};
    /**
     * Each pen callback copies one value from penSettings into the controller state and then
     * refreshes the controller. Every link in the chain is null-checked, so a missing part skips
     * only the copy.
     */
    public PenSettings.PenSettingsListener penCallback = new PenSettings.PenSettingsListener() {
        @Override
        public final void onPenTypeChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    PenSettings pen = view.penSettings;
                    if (pen != null) {
                        state.penType = pen.getPenType();
                    }
                }
            }
            // The field is read again here, and refresh runs whenever a controller exists, even if
            // its state or the pen settings were null above.
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }

        @Override
        public final void onPenSizeChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    PenSettings pen = view.penSettings;
                    if (pen != null) {
                        state.penSize = pen.getPenSize();
                    }
                }
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }

        @Override
        public final void onEraserTypeChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            // The eraser type is stored into penType only in mode 2. In other modes the state
            // keeps the current pen type, but it is still refreshed.
            if (controller != null && controller.state != null && view.penSettings != null && view.getMode() == 2) {
                CanvasView view1 = CanvasView.this;
                view1.settingController.state.penType = view1.penSettings.eraserType;
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }

        @Override
        public final void onEraserSizeChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    PenSettings pen = view.penSettings;
                    if (pen != null) {
                        state.penSize = pen.getPenSize();
                    }
                }
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }
    };
    /**
     * Copies the fill color into the controller state and then refreshes it, with the same null
     * checks as the pen callbacks.
     */
    public FillingManager.FillingListener toolCallback = new FillingManager.FillingListener() {
        @Override
        public final void onFillColorChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    FillingManager filling = view.fillingManager;
                    if (filling != null) {
                        state.fillColor = filling.getFillColor();
                    }
                }
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }
    };
    /**
     * Text callbacks update the controller state and, once an editor exists, the editor's text.
     * Callbacks that find no editor return early and do not refresh the controller.
     */
    public TextSettings.Listener textCallback = new TextSettings.Listener() {
        @Override
        public final void onTextStyleChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    TextSettings settings = view.textSettings;
                    if (settings != null) {
                        // With no editor this returns before the style is stored in the state, and
                        // it also skips the refresh at the end.
                        if (view.textEditor == null) {
                            return;
                        }
                        int style = settings.style;
                        state.textStyle = style;
                        view.textAttribute = style;
                        view.applyStyleFlags(style);
                    }
                }
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }

        @Override
        public final void onFontChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    TextSettings settings = view.textSettings;
                    if (settings != null) {
                        state.fontName = settings.font;
                        // Text editing is initialized once, on the first font, color or size
                        // change. The flag is set afterwards so later callbacks skip it. Style and
                        // alignment changes never initialize it.
                        if (!view.textEditingInitialized) {
                            view.initTextEditing();
                            CanvasView.this.textEditingInitialized = true;
                        }
                        CanvasView view1 = CanvasView.this;
                        if (view1.textEditor == null) {
                            return;
                        }
                        // Typefaces already in FontSpan.typefaces are reused. Otherwise the file
                        // at the font's path is loaded, and any failure while loading falls back
                        // to SANS_SERIF with normal style (0).
                        if (!FontSpan.typefaces.containsKey(view1.textSettings.font)) {
                            try {
                                Typeface typeface = Typeface.createFromFile(FontSpan.fontPaths.get(CanvasView.this.textSettings.font));
                                CanvasView.this.textEditor.setTypeface(typeface);
                            } catch (Exception e) {
                                CanvasView.this.textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
                            }
                        } else {
                            Typeface typeface = FontSpan.typefaces.get(CanvasView.this.textSettings.font);
                            CanvasView.this.textEditor.setTypeface(typeface);
                        }
                        CanvasView view2 = CanvasView.this;
                        Context context = view2.context;
                        String font = view2.textSettings.font;
                        FontSpan fontSpan = new FontSpan(font);
                        CanvasView view3 = CanvasView.this;
                        String text = CanvasView.this.textEditor.getText().toString();
                        // The buffer is rebuilt from the plain string, so it starts with no spans.
                        // That is why font, color, size, alignment and style bits are all
                        // reapplied below over the whole length.
                        view3.textBuffer = new SpannableStringBuilder(text);
                        CanvasView view4 = CanvasView.this;
                        // This call runs before the size span from spanCache[5] is attached.
                        view4.applyTextSize(view4.textSettings.size);
                        SpannableStringBuilder buffer = CanvasView.this.textBuffer;
                        // Flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE, so the span also covers
                        // text typed at either end of the buffer. Every span set below uses it so
                        // they all grow together.
                        buffer.setSpan(fontSpan, 0, buffer.length(), 18);
                        SpannableStringBuilder colorBuffer = CanvasView.this.textBuffer;
                        int color = CanvasView.this.textSettings.color;
                        colorBuffer.setSpan(new ForegroundColorSpan(color), 0, CanvasView.this.textBuffer.length(), 18);
                        CanvasView view5 = CanvasView.this;
                        SpannableStringBuilder sizeBuffer = view5.textBuffer;
                        // The size span is always in slot 5 of spanCache, separate from the style
                        // slots 1 to 4.
                        sizeBuffer.setSpan(view5.spanCache[5], 0, sizeBuffer.length(), 18);
                        CanvasView view6 = CanvasView.this;
                        view6.setTextAlignment(view6.textSettings.alignment);
                        // The selection is captured before setText, because setText replaces the
                        // content and moves the cursor. It is restored after the new buffer is
                        // set.
                        int selectionStart = CanvasView.this.textEditor.getSelectionStart();
                        int selectionEnd = CanvasView.this.textEditor.getSelectionEnd();
                        CanvasView view7 = CanvasView.this;
                        view7.applyStyleFlags(view7.textAttribute);
                        // Each bit of the attribute adds one cached span: 1 adds spanCache[1], 2
                        // adds [2], 4 adds [3] and 8 adds [4]. For example, attribute 5 adds
                        // spanCache[1] and spanCache[3].
                        if ((CanvasView.this.getTextAttribute() & 1) == 1) {
                            CanvasView view8 = CanvasView.this;
                            SpannableStringBuilder styled = view8.textBuffer;
                            styled.setSpan(view8.spanCache[1], 0, styled.length(), 18);
                        }
                        if ((CanvasView.this.getTextAttribute() & 2) == 2) {
                            CanvasView view8 = CanvasView.this;
                            SpannableStringBuilder styled = view8.textBuffer;
                            styled.setSpan(view8.spanCache[2], 0, styled.length(), 18);
                        }
                        if ((CanvasView.this.getTextAttribute() & 4) == 4) {
                            CanvasView view8 = CanvasView.this;
                            SpannableStringBuilder styled = view8.textBuffer;
                            styled.setSpan(view8.spanCache[3], 0, styled.length(), 18);
                        }
                        if ((CanvasView.this.getTextAttribute() & 8) == 8) {
                            CanvasView view8 = CanvasView.this;
                            SpannableStringBuilder styled = view8.textBuffer;
                            styled.setSpan(view8.spanCache[4], 0, styled.length(), 18);
                        }
                        CanvasView view8 = CanvasView.this;
                        view8.textEditor.setText(view8.textBuffer);
                        CanvasView.this.textEditor.setSelection(selectionStart, selectionEnd);
                    }
                }
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }

        @Override
        public final void onAlignmentChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    TextSettings settings = view.textSettings;
                    if (settings != null) {
                        if (view.textEditor == null) {
                            return;
                        }
                        // The alignment is stored in the state and passed on to the view in one
                        // step.
                        view.setTextAlignment(state.textAlignment = settings.alignment);
                    }
                }
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }

        @Override
        public final void onTextColorChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    TextSettings settings = view.textSettings;
                    if (settings != null) {
                        state.textColor = settings.color;
                        if (!view.textEditingInitialized) {
                            view.initTextEditing();
                            CanvasView.this.textEditingInitialized = true;
                        }
                        CanvasView view1 = CanvasView.this;
                        EditText editor = view1.textEditor;
                        if (editor == null) {
                            return;
                        }
                        // This reuses the editor's own text, so its existing spans stay. Only
                        // onFontChanged rebuilds the text without spans.
                        view1.textBuffer = (SpannableStringBuilder) editor.getText();
                        int selectionStart = CanvasView.this.textEditor.getSelectionStart();
                        int selectionEnd = CanvasView.this.textEditor.getSelectionEnd();
                        CanvasView view2 = CanvasView.this;
                        // The same buffer is set again and the selection is put back, so the caret
                        // does not jump.
                        view2.textEditor.setText(view2.textBuffer);
                        CanvasView.this.textEditor.setSelection(selectionStart, selectionEnd);
                    }
                }
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }

        @Override
        public final void onTextSizeChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null && view.textSettings != null) {
                    view.getMaxTextSize();
                    CanvasView view1 = CanvasView.this;
                    view1.settingController.state.textSize = view1.textSettings.size;
                    if (!view1.textEditingInitialized) {
                        view1.initTextEditing();
                        CanvasView.this.textEditingInitialized = true;
                    }
                    CanvasView view2 = CanvasView.this;
                    EditText editor = view2.textEditor;
                    if (editor == null) {
                        return;
                    }
                    view2.textBuffer = (SpannableStringBuilder) editor.getText();
                    int selectionStart = CanvasView.this.textEditor.getSelectionStart();
                    int selectionEnd = CanvasView.this.textEditor.getSelectionEnd();
                    CanvasView view3 = CanvasView.this;
                    view3.textEditor.setText(view3.textBuffer);
                    CanvasView.this.textEditor.setSelection(selectionStart, selectionEnd);
                }
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }
    };
    public int lastAction = 0;
    public boolean allowResize = true;
    public boolean edited = false;
    public boolean eraserActive = false;
}

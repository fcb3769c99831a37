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
import android.graphics.PointF;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.TextPaint;
import android.widget.RelativeLayout;
import util.Sha1Math;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.inputmethod.InputMethodManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.samsung.spen.canvas.CanvasViewWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import com.samsung.spen.core.canvas.CanvasContainer;
import info.TextInfo;
import listener.ObjectEventListener;
import sobject.SObject;
import java.io.File;
import java.io.IOException;
import panel.ClearListener;
import android.graphics.Point;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import java.io.ByteArrayOutputStream;
import android.graphics.BitmapFactory;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import android.os.StatFs;
import com.samsung.spensdk.SCanvasView;
import android.os.Bundle;
import android.view.ViewParent;
import com.samsung.spen.core.canvas.StorageUtil;
import android.text.Spannable;
import android.widget.TextView;
import android.view.Gravity;
import android.content.res.Resources;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;

/**
 * Nearly every field is public and is read or written directly by the nested listeners. Those
 * listeners also reach state through static accessors such as getTextEditor(CanvasView) and
 * getViewBounds, and several of those accessors return fields whose names differ from the
 * accessor's own name, so check the body before relying on a name.
 */
public class CanvasView extends View implements CanvasContract, EditorHost {
    public boolean initialized = false;
    public Context context;

    /**
     * Which edge or corner of the text box the current touch grabbed. NONE means no resize or move
     * is in progress, and CENTER means the whole box is being dragged rather than resized.
     */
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

    /**
     * Keeps a replaceable hover listener behind one fixed forwarder. createTextBoxViews installs
     * the forwarder on the text editor once, and setOnSelectedTextViewHoverListener or onLayout
     * later swap the real listener without touching the editor.
     */
    public static final class HoverHolder {
        public View.OnHoverListener hoverListener;
        // Forwards hover events to whichever listener is currently set.
        public View.OnHoverListener hoverForwarder = new View.OnHoverListener() {
            @Override
            public final boolean onHover(View view, MotionEvent event) {
                // The field is read again on every event, so a listener assigned after
                // installation takes effect at once. With none set, the event is reported as not
                // consumed.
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
    /**
     * Filled lazily by getAlignmentOrdinals. It maps each Layout.Alignment ordinal to the small
     * case number that the alignment switches in setTextAlignment and createTextBox2 test.
     */
    public static int[] alignmentOrdinals;
    /**
     * Both timeouts are read once from the platform configuration. onTouchEvent schedules the
     * long-press message at the down time plus tapTimeout plus longPressTimeout.
     */
    public static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    public static final int tapTimeout = ViewConfiguration.getTapTimeout();
    public OnHistoryListener historyListener;
    /**
     * The delete popup button placed above and left of the text box. It is created in
     * createTextBoxViews, and the placement code only positions it or shows it while
     * buttonsVisible is false.
     */
    public ImageButton closeButton;
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Height of the move-handle bitmap, recorded with handleWidth when the handle is added to the
     * parent. The placement code uses deleteButtonHeight as the handle's height instead.
     */
    public int handleHeight;
    public int textboxWidth;
    public int textboxHeight;
    /**
     * The move handle shown centred above or below the text box. Its touches go to
     * textTouchListener, which drags the editor and everything attached to it.
     */
    public ImageButton handleButton;
    /**
     * View coordinates of the last ACTION_DOWN. A later move more than 15 px away on either axis
     * sets isErasing, so the pending long press is ignored.
     */
    public int downX;
    public int downY;
    /**
     * The arrow image joining the move handle to the text box. It switches between the down
     * picture and the up picture depending on whether the handle ended above or below the box.
     */
    public ImageView imageView;
    /**
     * Raw screen position of the previous handle event. textTouchListener moves the box by the
     * difference from this position and then stores the new one.
     */
    public int lastTouchX;
    public int lastTouchY;
    /**
     * The context menu the editor opened, captured by the listener set in createTextBoxViews so
     * that hideEditor can close it.
     */
    public ContextMenu contextMenu;
    /**
     * Created only on platform releases starting with "4", in init or in
     * setOnSelectedTextViewHoverListener. createTextBoxViews installs its forwarder on those
     * releases.
     */
    public HoverHolder hoverHelper;
    /**
     * Nine-patch background shown while the editor accepts typing: for a freshly created box and
     * after a selected box is tapped. backgroundDrawable is used for a selected box that has not
     * been activated yet.
     */
    public Drawable pressedDrawable;
    public Drawable backgroundDrawable;
    /**
     * The stroke width saved while a stylus button turns the pen into a temporary eraser. It is
     * restored to the viewport's strokeWidth on finger up. It is unrelated to getScale, which
     * reports the zoom.
     */
    public float scale;
    /**
     * Receives setting values mirrored by penCallback, toolCallback and textCallback. Each
     * callback calls refresh() on it afterwards whenever it exists.
     */
    public SettingController settingController;
    public SpannableStringBuilder textSnapshot;
    /**
     * Drawing bounds of the view. onSizeChanged sets them from padding, and setViewSize replaces
     * them. Text box placement clamps against them, and the zoom controller is built from them.
     */
    public Rect bounds;
    public boolean textChanged;
    public PenSettings penSettings;
    /**
     * Current text settings. init, setSettingView and getTextSettingInfo set its listener field to
     * textCallback, and the text box builders copy a TextBoxInfo into it.
     */
    public TextSettings textSettings;
    /**
     * The edge or corner grabbed by the current touch on the text box. It is NONE between gestures
     * and is reset on every finger up.
     */
    public HandlePosition handlePosition;
    /**
     * resetCanvas clears or creates this list together with _redoStrokes, itemList and
     * pointGroups.
     */
    public ArrayList<StrokeSprite> strokeList;
    public FillingManager fillingManager;
    public ArrayList<StrokeSprite> redoStrokes;
    /**
     * The EditText laid over the canvas for typing text objects. It stays null until
     * createTextBoxViews runs inside a RelativeLayout, and onDetachedFromWindow sets it back to
     * null, so callers either check it or call createTextBoxViews first.
     */
    public EditText textEditor;
    public ArrayList<CanvasObject> objectList;
    public TextSettings textSettingInfo;
    public LinkedList<DrawingObject> actionHistory;
    public ArrayList<ArrayList<Integer>> pointGroups;
    public PenSettings penSettingInfo;
    public float textHeight;
    /**
     * Scratch builder that the editor's plain text is copied into. Fresh spans are laid on it and
     * it is then set back into the editor.
     */
    public SpannableStringBuilder textBuffer;
    public boolean editing;
    public int pointerCount;
    public OnInitializeListener initializeListener;
    public int minTextSize;
    public OnSettingListener settingListener;
    public boolean selecting;
    /**
     * Settings panel attached by setSettingView. It supplies the text box hint and the pen
     * settings that toggleEraser mirrors, and its position in the parent is where the text views
     * are inserted.
     */
    public SettingView settingView;
    public int x;
    public int y;
    public OnSelectListener selectListener;
    /**
     * onDraw reads it. A value of 2 hides the scroll bars, 0 draws them with the fading
     * scrollbarAlpha and 1 draws them opaque. Other values keep the paint colour's own alpha.
     */
    public int mode = -1;
    /**
     * Despite its name, this marks that createTextBox2, createTextBox3 or setTextAlignment has
     * already called createTextBoxViews. onAttachedToWindow clears it so the views are rebuilt
     * after a detach.
     */
    public boolean dragging = false;
    /**
     * Holds the raw X of the last touch on the text editor. setPopupWidth writes it and
     * getPopupWidth reads it, and the CENTER drag moves the box by the difference from it.
     */
    public int pageCount = 1;
    public boolean moving = false;
    /**
     * Size of the view at its first layout when that layout was portrait. updateMinZoom uses it as
     * the reference size after a rotation.
     */
    public Rect clipRect = new Rect();
    public Rect cropRect = new Rect();
    public boolean resizing = false;
    public boolean rotating = false;
    /**
     * Allows the scroll bars in onDraw. setScrollDrawing sets it, and setBaseScale clears it.
     */
    public boolean drawEnabled = true;
    public boolean erasing = false;
    /**
     * Cached whole-text spans, filled by initEngine. Slot 0 is colour, 1 bold, 2 italic, 3
     * underline, 4 strikethrough, 5 absolute size and 6 alignment. Slots 5 and 6 are replaced by
     * setFontSize and setTextAlignment.
     */
    public Object[] spanCache = new Object[7];
    /**
     * The style bits last reported by textCallback's onStyleChanged. onFontChanged passes them to
     * applyStyleFlags when it rebuilds the editor's spans.
     */
    public int textAttribute = 0;
    /**
     * The last alignment passed to setTextAlignment. It is stored even while no text is being
     * edited, and the live AlignmentSpan in spanCache[6] reports it.
     */
    public Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * Starts at 800 by 480 until resizeCanvas replaces it with the engine configuration's bounds.
     * It clamps the close button and the dragged text box.
     */
    public RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    /**
     * False until the first onLayout with a changed layout. That pass sizes the view, resets zoom,
     * runs initEngine and then sets this flag, so later layouts only react to rotation.
     */
    public boolean dirty = false;
    public String fontName = "";
    public String fontDirectory = "/system/fonts/";
    /**
     * Set when a finger goes down on the delete popup and cleared when it slides off. Only an
     * armed button deletes on finger up.
     */
    public boolean deleteArmed = false;
    public boolean outOfBounds = false;
    public int drawLimit = 10;
    /**
     * messageHandler sets it when message 2 arrives and multiTouchCancel is false. While it is
     * set, a second finger does not start zooming. Finger up or cancel clears it.
     */
    public boolean longPressed = false;
    public boolean hasScrollBar = false;
    public boolean showHandles = true;
    /**
     * Set whenever a multi-touch gesture is handed to the zoom controller. While it is set and
     * allowResize is false, onDraw raises scrollbarAlpha by 20 per frame up to 255.
     */
    public boolean fadingIn = false;
    public boolean cropMode = false;
    /**
     * Set after textCallback first calls createTextBoxViews. It is a separate guard from dragging
     * and textBoxViewsCreated, which protect the same call elsewhere.
     */
    public boolean textEditingInitialized = false;
    public Object lock = new Object() {};
    /**
     * A CanvasSettingsListener subclass. It keeps the base class's engine updates where super is
     * called and adds mirroring into the setting controller's state.
     */
    public CanvasSettingsListener penCallback = new CanvasSettingsListener(this) {
        @Override
        public final void onPenTypeChanged() {
            // Every handler here follows one pattern. A value is copied into controller.state only
            // when the controller, its state and penSettingInfo all exist, and afterwards the
            // controller is refreshed whenever it exists, even if the copy was skipped.
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    PenSettings pen = view.penSettingInfo;
                    if (pen != null) {
                        state.penType = pen.selectedIndex;
                    }
                }
            }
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
                    PenSettings pen = view.penSettingInfo;
                    if (pen != null) {
                        state.penSize = pen.getThickness();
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
            // The eraser type is copied only while the view is in mode 2, which is the mode
            // setActionMode enters with toggleEraser(true).
            if (controller != null && controller.state != null && view.penSettingInfo != null && view.getMode() == 2) {
                CanvasView view1 = CanvasView.this;
                view1.settingController.state.penType = view1.penSettingInfo.selectedIndex;
            }
            SettingController current = CanvasView.this.settingController;
            if (current != null) {
                current.refresh();
            }
        }

        @Override
        public final void onEraserSizeChanged() {
            // The base method writes the eraser size into the engine's viewport settings, and also
            // into strokeWidth while index 4, the eraser, is selected.
            super.onEraserSizeChanged();
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    PenSettings pen = view.penSettingInfo;
                    if (pen != null) {
                        state.penSize = pen.getThickness();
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
     * Fill settings listener attached to brushSettings. A colour change is mirrored into the
     * controller's state and the controller is refreshed.
     */
    public FillingManager.FillingListener toolCallback = new FillingManager.FillingListener() {
        @Override
        public final void onFillColorChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    // The colour comes from brushSettings, the FillingManager whose listener is
                    // this callback.
                    FillingManager filling = view.brushSettings;
                    if (filling != null) {
                        state.fillColor = filling.getColor();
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
     * Text settings listener. Each handler mirrors one value into the setting controller's state
     * and then rebuilds the editor's text or spans so the box shows the change at once.
     */
    public TextSettings.Listener textCallback = new TextSettings.Listener() {
        @Override
        public final void onStyleChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    TextSettings settings = view.textSettings;
                    if (settings != null) {
                        // Returning here also skips the controller refresh at the end of the
                        // method.
                        if (view.textEditor == null) {
                            return;
                        }
                        // The style bits go to three places: the controller state, textAttribute
                        // and applyStyleFlags, which rewrites the bold, italic, underline and
                        // strikethrough spans of the visible editor.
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
                        state.fontName = settings.fontFamily;
                        // The text views are created lazily before the editor is used.
                        // createTextBoxViews still leaves textEditor null when the parent is not a
                        // RelativeLayout, which is why a null check follows.
                        if (!view.textEditingInitialized) {
                            view.createTextBoxViews();
                            CanvasView.this.textEditingInitialized = true;
                        }
                        CanvasView view1 = CanvasView.this;
                        if (view1.textEditor == null) {
                            return;
                        }
                        // Typefaces already in FontSpan.typefaceCache are reused. Otherwise the file
                        // at the font's path is loaded, and any failure while loading falls back
                        // to SANS_SERIF with normal style (0).
                        if (!FontSpan.typefaceCache.containsKey(view1.textSettings.fontFamily)) {
                            try {
                                Typeface typeface = Typeface.createFromFile(FontSpan.fontPaths.get(CanvasView.this.textSettings.fontFamily));
                                CanvasView.this.textEditor.setTypeface(typeface);
                            } catch (Exception e) {
                                CanvasView.this.textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
                            }
                        } else {
                            Typeface typeface = FontSpan.typefaceCache.get(CanvasView.this.textSettings.fontFamily);
                            CanvasView.this.textEditor.setTypeface(typeface);
                        }
                        CanvasView view2 = CanvasView.this;
                        Context context = view2.context;
                        String font = view2.textSettings.fontFamily;
                        // A FontSpan for the chosen family is laid over the whole rebuilt text
                        // below, alongside the typeface set on the editor itself.
                        FontSpan fontSpan = new FontSpan(font);
                        CanvasView view3 = CanvasView.this;
                        // Only the plain characters are copied, so every earlier span is dropped
                        // and each style is laid again from the current settings.
                        String text = CanvasView.this.textEditor.getText().toString();
                        view3.textBuffer = new SpannableStringBuilder(text);
                        CanvasView view4 = CanvasView.this;
                        // setFontSize must run first, because it replaces spanCache[5] with a span
                        // for the new size, and that span is applied just below.
                        view4.setFontSize(view4.textSettings.size);
                        SpannableStringBuilder buffer = CanvasView.this.textBuffer;
                        // Every span covers the whole text, from 0 to the current length.
                        buffer.setSpan(fontSpan, 0, buffer.length(), 18);
                        SpannableStringBuilder colorBuffer = CanvasView.this.textBuffer;
                        int color = CanvasView.this.textSettings.color;
                        colorBuffer.setSpan(new ForegroundColorSpan(color), 0, CanvasView.this.textBuffer.length(), 18);
                        CanvasView view5 = CanvasView.this;
                        SpannableStringBuilder sizeBuffer = view5.textBuffer;
                        sizeBuffer.setSpan(view5.spanCache[5], 0, sizeBuffer.length(), 18);
                        CanvasView view6 = CanvasView.this;
                        view6.setTextAlignment(view6.textSettings.alignment);
                        // setText replaces the editor's content, so the selection is read first
                        // and put back afterwards.
                        int selectionStart = CanvasView.this.textEditor.getSelectionStart();
                        int selectionEnd = CanvasView.this.textEditor.getSelectionEnd();
                        CanvasView view7 = CanvasView.this;
                        // applyStyleFlags stores textAttribute where getTextAttribute reads it, so
                        // the bit tests below see the same flags. For example, 5 gives bold (bit
                        // 1) and underline (bit 4).
                        view7.applyStyleFlags(view7.textAttribute);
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
                        // Setting the text also fires textWatcher, whose afterTextChanged applies
                        // the colour, style, alignment and size spans again from textSettings.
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
                        // The new alignment is stored in the controller's state and applied to the
                        // editor in one expression.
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
        public final void onColorChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null) {
                    TextSettings settings = view.textSettings;
                    if (settings != null) {
                        state.textColor = settings.color;
                        if (!view.textEditingInitialized) {
                            view.createTextBoxViews();
                            CanvasView.this.textEditingInitialized = true;
                        }
                        CanvasView view1 = CanvasView.this;
                        EditText editor = view1.textEditor;
                        if (editor == null) {
                            return;
                        }
                        // No colour span is set here. Setting the same text back fires
                        // textWatcher, and its afterTextChanged builds a new colour span from
                        // textSettings.color. That step returns early while the editor has no
                        // width yet.
                        view1.textBuffer = (SpannableStringBuilder) editor.getText();
                        int selectionStart = CanvasView.this.textEditor.getSelectionStart();
                        int selectionEnd = CanvasView.this.textEditor.getSelectionEnd();
                        CanvasView view2 = CanvasView.this;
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
        public final void onSizeChanged() {
            CanvasView view = CanvasView.this;
            SettingController controller = view.settingController;
            if (controller != null) {
                SettingState state = controller.state;
                if (state != null && view.textSettings != null) {
                    view.getMaxTextSize();
                    CanvasView view1 = CanvasView.this;
                    view1.settingController.state.textSize = view1.textSettings.size;
                    if (!view1.textEditingInitialized) {
                        view1.createTextBoxViews();
                        CanvasView.this.textEditingInitialized = true;
                    }
                    CanvasView view2 = CanvasView.this;
                    EditText editor = view2.textEditor;
                    if (editor == null) {
                        return;
                    }
                    // As with colour, the size change reaches the editor through textWatcher,
                    // whose afterTextChanged calls setFontSize with textSettings.size.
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
    /**
     * Used as a bit mask against the event's tool type or meta state to choose Hand or Tablet
     * input. With its initial 0 the masked value always equals the mask, so both onTouchEvent and
     * handleTouchEvent choose Tablet.
     */
    public int lastAction = 0;
    public boolean edited = false;
    /**
     * True only while the ACTION_UP branch of touchListener replays a down and an up into the
     * editor. While it is true, touchListener does not forward events to touchListener2.
     */
    public boolean eraserActive = false;


    /**
     * Distance in pixels inside the padding edge that still counts as grabbing that edge of the
     * text box.
     */
    private static final int HANDLE_EDGE_TOUCH_DISTANCE = 5;
    /**
     * Vertical offset subtracted from the box's top margin, together with a fixed 10, to place the
     * close button. getPopupHeight returns it.
     */
    public int handleOffsetY;
    /**
     * Height of the arrow image, read from its bitmap in createTextBoxViews. getToolSize returns
     * it.
     */
    public int pickerArrowHeight;
    /**
     * Height of the close button's background bitmap, recorded in createTextBoxViews. It is also
     * used as the move handle's height, and getStrokeColorIndex returns it.
     */
    public int deleteButtonHeight;
    /**
     * Loads images from assetPath. createTextBoxViews creates a new one on every call.
     */
    public LabeledTextView resourceLoader;
    /**
     * True only while createTextBox3 builds the box. During that time the text watcher does not
     * set changed2.
     */
    public boolean isEditing;
    /**
     * Space left below the text box's top before the canvas ends. It caps how tall fitTextBounds
     * and the text watcher let the box grow, and getMaxTextSize stops increasing the size at this
     * height.
     */
    public float availableTextHeight;
    /**
     * Zoom and scroll state. getScale returns its zoom, or 0 while it is null. The placement
     * helpers multiply by that value, so a missing controller collapses every scaled term to 0.
     */
    public DrawContext zoomController;
    /**
     * Despite its name, this holds the text style bits. applyStyleFlags stores them here and
     * getTextAttribute returns them.
     */
    public int lastRawY = 0;
    /**
     * setViewSize sets it when no zoom controller exists yet. The first layout then takes its size
     * from savedWidth and savedHeight and clears the flag.
     */
    public boolean changed = false;
    /**
     * Set on detach when there was room to save the memo. onAttachedToWindow only restores from
     * the cache folder while it is set, and clears it afterwards.
     */
    public boolean cacheKept = false;
    public boolean editable = false;

    public interface ActionListener2 {
        void notifyChanged();
    }

    /**
     * Touch listener installed on the text editor. It resizes the box from its edges, drags it
     * from the middle, keeps the handle, popup and arrow attached, and activates typing on a plain
     * tap.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // The user's listener from setOnSelectedTextViewTouchListener sees each event first,
            // unless a replayed event is being sent into the editor.
            if (!isEraserActive(CanvasView.this) &&
                    getTouchListener(CanvasView.this) != null) {
                getTouchListener(CanvasView.this).onTouch(view, motionEvent);
            }
            switch (motionEvent.getAction()) {
                // When a drag ends, the box is fitted to its text and to the view, and every
                // helper view is placed again around the final box.
                case MotionEvent.ACTION_UP: {
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) getTextEditor(CanvasView.this).getLayoutParams();
                    // The box's top-left margin is mapped through the scene's mapPoint before it
                    // is compared with the view bounds.
                    PointF pointF = getEngine(CanvasView.this).sceneData.mapPoint(new PointF(layoutParams.leftMargin, layoutParams.topMargin));
                    // This Rect is not a pair of corners: right holds the width and bottom holds
                    // the height. fitTextBounds expects that layout.
                    Rect rect = new Rect(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.width, layoutParams.height);
                    // With shrinkOnly true the height is set to exactly the text's height, so a
                    // box dragged taller than its text snaps back at the end of the gesture.
                    if (fitTextBoundsFor(CanvasView.this, rect, true)) {
                        layoutParams.width = rect.right;
                        layoutParams.height = rect.bottom;
                    }
                    // When the box starts left of the view, it is pinned to margin 0 and its width
                    // absorbs the old margin. For example, a margin of -20 with width 200 becomes
                    // margin 0 with width 180, so the right edge stays where it was.
                    if (pointF.x < 0.0f) {
                        layoutParams.width += layoutParams.leftMargin;
                        layoutParams.leftMargin = 0;
                    }
                    if (pointF.y < 0.0f) {
                        layoutParams.height += layoutParams.topMargin;
                        layoutParams.topMargin = 0;
                    }
                    // The width is cut so the box ends at the view bounds' right edge.
                    if (pointF.x + layoutParams.width > getViewBounds(CanvasView.this).right) {
                        layoutParams.width = getViewBounds(CanvasView.this).right - layoutParams.leftMargin;
                    }
                    if (pointF.y + layoutParams.height > getViewBounds(CanvasView.this).bottom) {
                        layoutParams.height = getViewBounds(CanvasView.this).bottom - layoutParams.topMargin;
                    }
                    getTextEditor(CanvasView.this).setLayoutParams(layoutParams);
                    // The close button is placed above-left of the box, 10 px lower than the
                    // offsets alone give. If it would leave the view on the left or top, it moves
                    // to the box's right or bottom edge instead, and it is then clamped to the
                    // view bounds.
                    if (!areButtonsVisible(CanvasView.this)) {
                        RelativeLayout.LayoutParams layoutParams2 =
                                (RelativeLayout.LayoutParams) getHoverButton(CanvasView.this).getLayoutParams();
                        // getPopupX and getPopupHeight return handleOffsetX and handleOffsetY.
                        layoutParams2.leftMargin = layoutParams.leftMargin - getPopupX(CanvasView.this);
                        layoutParams2.topMargin = layoutParams.topMargin - getPopupHeight(CanvasView.this) + 10;
                        layoutParams2.width = -2;
                        layoutParams2.height = -2;
                        // Worked example: box left 20 with handleOffsetX 40 gives -20, so the
                        // button moves to 20 + width - 30.
                        if (layoutParams2.leftMargin < 0) {
                            layoutParams2.leftMargin = layoutParams.leftMargin + layoutParams.width - 30;
                        }
                        if (layoutParams2.topMargin < 0) {
                            layoutParams2.topMargin = layoutParams.topMargin + layoutParams.height - 20;
                        }
                        if (layoutParams2.leftMargin < getViewBounds(CanvasView.this).left) {
                            layoutParams2.leftMargin = (int) getViewBounds(CanvasView.this).left;
                        }
                        if (layoutParams2.leftMargin + layoutParams2.width > getViewBounds(CanvasView.this).right) {
                            layoutParams2.leftMargin = (int) (getViewBounds(CanvasView.this).right - getPopupX(CanvasView.this));
                        }
                        if (layoutParams2.topMargin < getViewBounds(CanvasView.this).top) {
                            layoutParams2.topMargin = (int) getViewBounds(CanvasView.this).top;
                        }
                        // The overflow test uses the view's bottom, but the corrected position is
                        // measured from the view bounds' bottom.
                        if (layoutParams2.topMargin + layoutParams2.height > getBottom()) {
                            layoutParams2.topMargin = (int) (getViewBounds(CanvasView.this).bottom - getPopupHeight(CanvasView.this));
                        }
                        try {
                            getHoverButton(CanvasView.this).setLayoutParams(layoutParams2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The move handle's left is the box's left minus the scaled left padding, plus
                    // half the scaled width, minus a quarter of the arrow width. With left 100,
                    // padding 40, zoom 1, width 200 and arrow width 40 it is 100 - 40 + 100 - 10 =
                    // 150.
                    RelativeLayout.LayoutParams undoLayout =
                            (RelativeLayout.LayoutParams) getUndoButton(CanvasView.this).getLayoutParams();
                    undoLayout.leftMargin = (int) ((addScaled(CanvasView.this, getTextEditor(CanvasView.this).getPaddingLeft(),
                            layoutParams.leftMargin) + (layoutParams.width * getScale() / 2.0f)) -
                            getSelectedTool(CanvasView.this) / 4.0f);
                    // The handle sits above the box by its own height plus the scaled arrow
                    // height. With top 200, handle height 50, arrow height 20 and zoom 1 this
                    // gives 130.
                    undoLayout.topMargin = (int) addScaled(CanvasView.this, getToolSize(CanvasView.this),
                            layoutParams.topMargin - getStrokeColorIndex(CanvasView.this));
                    undoLayout.width = getHandleWidth(CanvasView.this);
                    undoLayout.height = getStrokeColorIndex(CanvasView.this);
                    // The popup is moved below the text box when it does not fit above it
                    boolean pickerFlipped = false;
                    boolean pickerAtBottom = false;
                    // When the handle would go above the view, it moves below the box: top minus
                    // scaled top padding, plus scaled height, plus bottom padding divided by the
                    // zoom, plus the arrow height. The arrow then points up.
                    if (undoLayout.topMargin < 0) {
                        pickerFlipped = true;
                        undoLayout.topMargin = (int) (addScaledSum(CanvasView.this, layoutParams.height, addScaled(CanvasView.this,
                                getTextEditor(CanvasView.this).getPaddingTop(), layoutParams.topMargin)) +
                                getTextEditor(CanvasView.this).getPaddingBottom() / getScale() + getToolSize(CanvasView.this));
                    }
                    // The same move below the box applies when the handle would start above the
                    // view's top edge in its parent.
                    if (undoLayout.topMargin < getTop()) {
                        pickerFlipped = true;
                        undoLayout.topMargin = (int) (addScaledSum(CanvasView.this, layoutParams.height, addScaled(CanvasView.this,
                                getTextEditor(CanvasView.this).getPaddingTop(), layoutParams.topMargin)) +
                                getTextEditor(CanvasView.this).getPaddingBottom() / getScale() + getToolSize(CanvasView.this));
                    }
                    // If the handle now runs past the bottom, it is pulled back inside the box's
                    // bottom edge, and the arrow points down again.
                    if (undoLayout.topMargin + undoLayout.height > getBottom()) {
                        pickerAtBottom = true;
                        undoLayout.topMargin = (int) (addScaled(CanvasView.this, getTextEditor(CanvasView.this).getPaddingBottom(),
                                addScaledSum(CanvasView.this, layoutParams.height, addScaled(CanvasView.this,
                                        getTextEditor(CanvasView.this).getPaddingTop(), layoutParams.topMargin))) - getStrokeColorIndex(CanvasView.this));
                    }
                    try {
                        getUndoButton(CanvasView.this).setLayoutParams(undoLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The arrow is centred under the handle: handle left plus half the handle
                    // width minus half the arrow width.
                    RelativeLayout.LayoutParams previewLayout =
                            (RelativeLayout.LayoutParams) getPreviewImage(CanvasView.this).getLayoutParams();
                    previewLayout.leftMargin = undoLayout.leftMargin +
                            getHandleWidth(CanvasView.this) / 2 -
                            getSelectedTool(CanvasView.this) / 2;
                    // The arrow points down below the handle unless the handle was moved below the
                    // box without then being pulled back from the bottom edge.
                    if (pickerAtBottom || !pickerFlipped) {
                        previewLayout.topMargin = undoLayout.topMargin + getStrokeColorIndex(CanvasView.this);
                        getPreviewImage(CanvasView.this).setImageDrawable(getBitmapLoader(CanvasView.this).loadDrawable("/ploating_popup_picker_down.png"));
                    } else {
                        previewLayout.topMargin = undoLayout.topMargin - getToolSize(CanvasView.this);
                        getPreviewImage(CanvasView.this).setImageDrawable(getBitmapLoader(CanvasView.this).loadDrawable("/ploating_popup_picker_up.png"));
                    }
                    previewLayout.width = getSelectedTool(CanvasView.this);
                    previewLayout.height = getToolSize(CanvasView.this);
                    try {
                        getPreviewImage(CanvasView.this).setLayoutParams(previewLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A tap without any drag on a selected box that is not yet focusable switches
                    // it to typing. The background, padding and focusability change, and the touch
                    // is replayed so the editor places its cursor.
                    if (areButtonsVisible(CanvasView.this)) {
                        if (!isTextStyleActive(CanvasView.this) && !getTextEditor(CanvasView.this).isFocusableInTouchMode()) {
                            getTextEditor(CanvasView.this).setBackgroundDrawable(getSecondaryDrawable(CanvasView.this));
                            getTextEditor(CanvasView.this).setPadding(40, 40, 40, 40);
                            getTextEditor(CanvasView.this).setFocusableInTouchMode(true);
                            setEraserActive(CanvasView.this, true);
                            // The same event object is sent straight to the editor twice, first as
                            // a down (0) and then as an up (1), so the editor treats it as a tap.
                            motionEvent.setAction(0);
                            getTextEditor(CanvasView.this).onTouchEvent(motionEvent);
                            motionEvent.setAction(1);
                            getTextEditor(CanvasView.this).onTouchEvent(motionEvent);
                            setEraserActive(CanvasView.this, false);
                        }
                        setTextStyleActive(CanvasView.this, false);
                    }
                    // Ending the gesture clears the grab and turns long clicks back on, since
                    // ACTION_DOWN may have cancelled a pending one.
                    setHandlePosition(CanvasView.this, HandlePosition.NONE);
                    view.setLongClickable(true);
                    break;
                }
                // ACTION_DOWN records the raw start position for a CENTER drag and works out which
                // padding edges the finger is near.
                case MotionEvent.ACTION_DOWN:
                    int paddingTop = view.getHeight() - view.getPaddingTop();
                    int paddingLeft = view.getWidth() - view.getPaddingLeft();
                    // setPopupWidth stores the raw X in pageCount, and setPopupY stores the raw Y
                    // in popupY.
                    setPopupWidth(CanvasView.this, (int) motionEvent.getRawX());
                    setPopupY(CanvasView.this, (int) motionEvent.getRawY());
                    // Which edges of the text box the touch is close to
                    boolean nearTop = view.getPaddingTop() + HANDLE_EDGE_TOUCH_DISTANCE > motionEvent.getY();
                    boolean nearLeft = view.getPaddingLeft() + HANDLE_EDGE_TOUCH_DISTANCE > motionEvent.getX();
                    // The local names are misleading: paddingTop holds the height minus the top
                    // padding. With height 300 and top padding 40 it is 260, so the bottom edge
                    // counts when 255 < 5 + y, that is y > 250.
                    boolean nearBottom = ((float) (paddingTop - HANDLE_EDGE_TOUCH_DISTANCE)) < ((float) HANDLE_EDGE_TOUCH_DISTANCE) + motionEvent.getY();
                    boolean nearRight = ((float) (paddingLeft - HANDLE_EDGE_TOUCH_DISTANCE)) < ((float) HANDLE_EDGE_TOUCH_DISTANCE) + motionEvent.getX();
                    // isEraserMode, set here through setTextStyleActive, marks that this touch
                    // grabbed an edge or started moving. It is cleared below for a touch in the
                    // middle.
                    getTextEditor(CanvasView.this).setVisibility(View.VISIBLE);
                    setHandlePosition(CanvasView.this, HandlePosition.NONE);
                    setTextStyleActive(CanvasView.this, true);
                    // Edges and centre can only be grabbed while the editor is not yet focusable,
                    // that is before typing starts. Once typing, touches go to the editor for
                    // cursor and selection.
                    if (!getTextEditor(CanvasView.this).isFocusableInTouchMode()) {
                        if (nearLeft) {
                            setHandlePosition(CanvasView.this, nearTop ? HandlePosition.TOP_LEFT : nearBottom ? HandlePosition.BOTTOM_LEFT : HandlePosition.LEFT);
                        } else if (nearRight) {
                            setHandlePosition(CanvasView.this, nearTop ? HandlePosition.TOP_RIGHT : nearBottom ? HandlePosition.BOTTOM_RIGHT : HandlePosition.RIGHT);
                        } else if (nearTop) {
                            setHandlePosition(CanvasView.this, HandlePosition.TOP);
                        } else if (nearBottom) {
                            setHandlePosition(CanvasView.this, HandlePosition.BOTTOM);
                        } else {
                            setTextStyleActive(CanvasView.this, false);
                            // The centre becomes a drag handle only while buttonsVisible is true
                            // and typing has not started.
                            if (areButtonsVisible(CanvasView.this) && !getTextEditor(CanvasView.this).isFocusableInTouchMode()) {
                                setHandlePosition(CanvasView.this, HandlePosition.CENTER);
                            }
                        }
                    }
                    // Consuming the down sends the rest of the gesture to this listener instead of
                    // starting text selection, and the pending long click is cancelled.
                    if (getHandlePosition(CanvasView.this) != HandlePosition.NONE) {
                        view.cancelLongPress();
                        return true;
                    }

                    // Not consuming lets the editor handle the touch normally.
                    return false;

                case MotionEvent.ACTION_MOVE:

                    // Moves only change the box while something is grabbed. Otherwise the method
                    // falls through to return false and the editor handles the move.
                    if (getHandlePosition(CanvasView.this) != HandlePosition.NONE) {
                        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) getTextEditor(CanvasView.this).getLayoutParams();
                        // Again, right and bottom hold the width and height.
                        Rect bounds = new Rect(layoutParams2.leftMargin, layoutParams2.topMargin,
                                layoutParams2.width, layoutParams2.height);
                        int newLeft, widthDelta, leftHandlePadding, rightHandlePadding, newTop, heightDelta, textWidth, innerHeight;

                        if (getHandlePosition(CanvasView.this) == HandlePosition.LEFT || getHandlePosition(CanvasView.this) == HandlePosition.TOP_LEFT || getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM_LEFT) {

                            // Left edge: the new left is the margin plus the touch X relative to
                            // the box, and the width grows by the distance moved divided by the
                            // zoom. With margin 100, touch X -20 and zoom 1, the new left is 80
                            // and the width grows by 20.
                            newLeft = (int) (((float) layoutParams2.leftMargin) + motionEvent.getX());
                            widthDelta = Math.round(((float) (bounds.left - newLeft)) / CanvasView.this.getScale());
                            leftHandlePadding = getTextEditor(CanvasView.this).getPaddingLeft() + getTextEditor(CanvasView.this).getPaddingRight();
                            bounds.right += widthDelta;
                            // The move is taken only while the new width stays wider than four
                            // character widths plus the horizontal padding. getStrokeListener
                            // returns textSettings, which provides getCharWidth.
                            if (bounds.right > (getStrokeListener(CanvasView.this).getCharWidth() * 4) + leftHandlePadding) {
                                layoutParams2.leftMargin = newLeft;
                                bounds.left = newLeft;
                                layoutParams2.width += widthDelta;
                                bounds.right += widthDelta;
                            }
                            // The two additions and this subtraction leave bounds.right at the old
                            // width plus widthDelta when the move was taken, and at the old width
                            // when it was refused. The floor below then applies.
                            bounds.right -= widthDelta;
                            if (bounds.right < (getStrokeListener(CanvasView.this).getCharWidth() * 4) + leftHandlePadding) {
                                bounds.right = (getStrokeListener(CanvasView.this).getCharWidth() * 4) + leftHandlePadding;
                            }
                        }
                        if (getHandlePosition(CanvasView.this) == HandlePosition.RIGHT || getHandlePosition(CanvasView.this) == HandlePosition.TOP_RIGHT || getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM_RIGHT) {
                            // Right edge: the width becomes the touch X, with a floor of four
                            // character widths plus the horizontal padding.
                            bounds.right = (int) motionEvent.getX();
                            rightHandlePadding = getTextEditor(CanvasView.this).getPaddingLeft() + getTextEditor(CanvasView.this).getPaddingRight();
                            if (bounds.right < (getStrokeListener(CanvasView.this).getCharWidth() * 4) + rightHandlePadding) {
                                bounds.right = (getStrokeListener(CanvasView.this).getCharWidth() * 4) + rightHandlePadding;
                            }
                        }

                        if (getHandlePosition(CanvasView.this) == HandlePosition.TOP || getHandlePosition(CanvasView.this) == HandlePosition.TOP_LEFT || getHandlePosition(CanvasView.this) == HandlePosition.TOP_RIGHT) {
                            // Top edge: the height grows by the distance the top moves up, divided
                            // by the zoom. The move is taken only while the text still fits.
                            newTop = (int) (((float) layoutParams2.topMargin) + motionEvent.getY());
                            heightDelta = Math.round(((float) (bounds.top - newTop)) / CanvasView.this.getScale());
                            TextPaint textPaint = new TextPaint();
                            Editable text = getTextEditor(CanvasView.this).getText();
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                            // An empty box is measured with its hint, so it cannot be shrunk below
                            // the hint's height.
                            if (spannableStringBuilder.length() <= 0) {
                                spannableStringBuilder.append(getSettingView(CanvasView.this) != null ? getSettingView(CanvasView.this).getHintText() : "Insert Text");
                            }
                            // The measuring width is the box width less the left and right
                            // padding.
                            textWidth = (bounds.right - getTextEditor(CanvasView.this).getPaddingLeft()) - getTextEditor(CanvasView.this).getPaddingRight();
                            // The box may only shrink while the text still fits in it
                            Layout layout = new DynamicLayout(spannableStringBuilder, textPaint, textWidth,
                                    getTextEditor(CanvasView.this).getLayout() == null ? null : getTextEditor(CanvasView.this).getLayout().getAlignment(),
                                    1.0f, 0.0f, false);
                            // The inner height is the new height less both paddings. The move is
                            // refused unless that exceeds the height of the laid-out text.
                            innerHeight = (layoutParams2.height + heightDelta) - getTextEditor(CanvasView.this).getPaddingTop();
                            if (innerHeight - getTextEditor(CanvasView.this).getPaddingBottom() > layout.getHeight()) {
                                layoutParams2.topMargin = newTop;
                                bounds.top = newTop;
                                bounds.bottom += heightDelta;
                                layoutParams2.height += heightDelta;
                                // When the new top would be above the view bounds, the box is
                                // pinned to that top and its height is reduced by the overshoot
                                // divided by the zoom.
                                if (newTop < getViewBounds(CanvasView.this).top) {
                                    bounds.bottom -= Math.round((getViewBounds(CanvasView.this).top - layoutParams2.topMargin) / CanvasView.this.getScale());
                                    layoutParams2.height -= Math.round((getViewBounds(CanvasView.this).top - layoutParams2.topMargin) / CanvasView.this.getScale());
                                    layoutParams2.topMargin = (int) getViewBounds(CanvasView.this).top;
                                    bounds.top = (int) getViewBounds(CanvasView.this).top;
                                }
                            }
                        }
                        if (getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM || getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM_LEFT || getHandlePosition(CanvasView.this) == HandlePosition.BOTTOM_RIGHT) {
                            // Bottom edge: the height becomes the touch Y, with a floor of 100 px.
                            bounds.bottom = (int) motionEvent.getY();
                            if (bounds.bottom < 100) {
                                bounds.bottom = 100;
                            }
                        }

                        // Mapped scene position of the box's top-left, used both to clamp the
                        // centre drag and to clip a resize.
                        PointF pointF = getEngine(CanvasView.this).sceneData.mapPoint(new PointF(layoutParams2.leftMargin, layoutParams2.topMargin));

                        // Raw movement since the last recorded position, so the box follows the
                        // finger in screen pixels.
                        float rawX = motionEvent.getRawX() - getPopupWidth(CanvasView.this);
                        float rawY = motionEvent.getRawY() - getPopupY(CanvasView.this);

                        if (getHandlePosition(CanvasView.this) == HandlePosition.CENTER) {
                            if (areButtonsVisible(CanvasView.this) && !isTextStyleActive(CanvasView.this)) {
                                // A dead zone of 5 px keeps tiny jitter from counting as a drag.
                                // Returning false here leaves the touch a tap, which the ACTION_UP
                                // branch may turn into typing.
                                if (rawX <= 5.0f && rawX >= -5.0f && rawY <= 5.0f && rawY >= -5.0f) {
                                    return false;
                                }
                                setTextStyleActive(CanvasView.this, true);
                            }
                            // The clamp rect keeps the view bounds' size and has its left and top
                            // at getLeft() - bounds.left and getTop() - bounds.top. With bounds at
                            // the origin and the view at left 10, its left is 10.
                            Rect viewBounds = getViewBounds(CanvasView.this);
                            RectF rectF = new RectF(viewBounds);
                            rectF.left -= getLeft();
                            rectF.top -= getTop();
                            rectF.right -= getLeft();
                            rectF.bottom -= getTop();
                            rectF.offset(-rectF.left * 2.0f, -rectF.top * 2.0f);
                            // The box may not go past the left limit of the rect plus a sixth of
                            // the left padding at the current zoom. When it would, the margin is
                            // pushed so the mapped X lands exactly on that limit.
                            if (pointF.x + rawX < addScaledSum(CanvasView.this, ((float) getTextEditor(CanvasView.this).getPaddingLeft()) / 6.0f, rectF.left)) {
                                layoutParams2.leftMargin += (int) (addScaledSum(CanvasView.this, ((float) getTextEditor(CanvasView.this).getPaddingLeft()) / 6.0f, rectF.left) - pointF.x);
                                layoutParams2.rightMargin = 0;
                            } else if (pointF.x + ((float) layoutParams2.width) + rawX > rectF.right) {
                                layoutParams2.rightMargin = (int) addScaledSum(CanvasView.this, (float) layoutParams2.width, pointF.x);
                            } else {
                                // Inside the limits the box moves by rawX. rightMargin is then set
                                // from the mapped position, depending on whether the box now
                                // overruns the right edge.
                                layoutParams2.leftMargin = (int) (layoutParams2.leftMargin + rawX);
                                if (((int) pointF.x) + layoutParams2.width > rectF.right) {
                                    layoutParams2.rightMargin = (int) addScaledSum(CanvasView.this, (float) layoutParams2.width, pointF.x);
                                } else {
                                    layoutParams2.rightMargin = -((int) pointF.x) - layoutParams2.width;
                                }
                            }
                            // The vertical clamp mirrors the horizontal one, using the top padding
                            // and the rect's top and bottom.
                            if (pointF.y + rawY < addScaledSum(CanvasView.this, ((float) getTextEditor(CanvasView.this).getPaddingTop()) / 6.0f, rectF.top)) {
                                layoutParams2.topMargin = (int) (addScaledSum(CanvasView.this, ((float) getTextEditor(CanvasView.this).getPaddingTop()) / 6.0f, rectF.top) - pointF.y + ((float) layoutParams2.topMargin));
                                layoutParams2.bottomMargin = 0;
                            } else if (pointF.y + ((float) layoutParams2.height) + rawY > rectF.bottom) {
                                // At the bottom limit only bottomMargin changes, so the box stops
                                // moving down.
                                layoutParams2.bottomMargin = (int) (((float) layoutParams2.topMargin) + (getScale() * ((float) layoutParams2.height)) + -1.0f);
                            } else {
                                layoutParams2.topMargin = (int) (((float) layoutParams2.topMargin) + rawY);
                                if (layoutParams2.topMargin + layoutParams2.height > rectF.bottom) {
                                    layoutParams2.bottomMargin = (int) addScaledSum(CanvasView.this, (float) layoutParams2.height, layoutParams2.topMargin);
                                } else {
                                    layoutParams2.bottomMargin = (int) (-pointF.y) - layoutParams2.height;
                                }
                            }
                            // The new raw position is stored so the next move is measured from
                            // here.
                            setPopupWidth(CanvasView.this, (int) motionEvent.getRawX());
                            setPopupY(CanvasView.this, (int) motionEvent.getRawY());

                        } else {
                            // For edge resizes, shrinkOnly false lets fitTextBounds grow the
                            // height to fit the text, capped at the available height, while a box
                            // taller than its text keeps its height.
                            if (fitTextBoundsFor(CanvasView.this, bounds, false)) {
                                layoutParams2.width = bounds.right;
                                layoutParams2.height = bounds.bottom;
                            }
                            // A box whose mapped position lies left of or above the view bounds is
                            // pinned to them, keeping the resized width or height.
                            if (pointF.x < getViewBounds(CanvasView.this).left) {
                                layoutParams2.width = bounds.right;
                                layoutParams2.leftMargin = getViewBounds(CanvasView.this).left;
                            }
                            if (pointF.y < getViewBounds(CanvasView.this).top) {
                                layoutParams2.height = bounds.bottom;
                                layoutParams2.topMargin = getViewBounds(CanvasView.this).top;
                            }
                            // The width and height are then cut so the box ends inside the view
                            // bounds.
                            if (pointF.x + ((float) layoutParams2.width) > getViewBounds(CanvasView.this).right) {
                                layoutParams2.width = (int) (getViewBounds(CanvasView.this).right - pointF.x);
                            }
                            if (pointF.y + ((float) layoutParams2.height) > getViewBounds(CanvasView.this).bottom) {
                                layoutParams2.height = (int) (getViewBounds(CanvasView.this).bottom - pointF.y);
                            }
                        }
                        // The editor's params are applied before the helper views, which are
                        // placed from them.
                        getTextEditor(CanvasView.this).setLayoutParams(layoutParams2);
                        // The close button, handle and arrow are placed with the same rules as in
                        // ACTION_UP, so they follow the box during the drag.
                        if (!areButtonsVisible(CanvasView.this)) {
                            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) getHoverButton(CanvasView.this).getLayoutParams();
                            layoutParams3.leftMargin = layoutParams2.leftMargin - getPopupX(CanvasView.this);
                            layoutParams3.topMargin = (layoutParams2.topMargin - getPopupHeight(CanvasView.this)) + 10;
                            layoutParams3.width = -2;
                            layoutParams3.height = -2;
                            if (layoutParams3.leftMargin < 0) {
                                layoutParams3.leftMargin = layoutParams2.leftMargin + layoutParams2.width - 30;
                            }
                            if (layoutParams3.topMargin < 0) {
                                layoutParams3.topMargin = (layoutParams2.topMargin + layoutParams2.height) - 20;
                            }
                            if (layoutParams3.leftMargin < getViewBounds(CanvasView.this).left) {
                                layoutParams3.leftMargin = (int) getViewBounds(CanvasView.this).left;
                            }
                            if (layoutParams3.leftMargin + layoutParams3.width > getViewBounds(CanvasView.this).right) {
                                layoutParams3.leftMargin = (int) (getViewBounds(CanvasView.this).right - getPopupX(CanvasView.this));
                            }
                            if (layoutParams3.topMargin < getViewBounds(CanvasView.this).top) {
                                layoutParams3.topMargin = (int) getViewBounds(CanvasView.this).top;
                            }
                            if (layoutParams3.topMargin + layoutParams3.height > getBottom()) {
                                layoutParams3.topMargin = (int) (getViewBounds(CanvasView.this).bottom - getPopupHeight(CanvasView.this));
                            }
                            try {
                                getHoverButton(CanvasView.this).setLayoutParams(layoutParams3);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        RelativeLayout.LayoutParams undoLayout = (RelativeLayout.LayoutParams) getUndoButton(CanvasView.this).getLayoutParams();
                        undoLayout.leftMargin = (int) ((addScaled(CanvasView.this, getTextEditor(CanvasView.this).getPaddingLeft(),
                                layoutParams2.leftMargin) + (layoutParams2.width * getScale() / 2.0f)) -
                                getSelectedTool(CanvasView.this) / 4.0f);
                        undoLayout.topMargin = (int) addScaled(CanvasView.this, getToolSize(CanvasView.this),
                                layoutParams2.topMargin - getStrokeColorIndex(CanvasView.this));
                        undoLayout.width = getHandleWidth(CanvasView.this);
                        undoLayout.height = getStrokeColorIndex(CanvasView.this);
                        // The popup is moved below the text box when it does not fit above it
                        boolean pickerFlipped = false;
                        boolean pickerAtBottom = false;
                        if (undoLayout.topMargin < 0) {
                            pickerFlipped = true;
                            undoLayout.topMargin = (int) (addScaledSum(CanvasView.this, layoutParams2.height, addScaled(CanvasView.this,
                                    getTextEditor(CanvasView.this).getPaddingTop(), layoutParams2.topMargin)) +
                                    getTextEditor(CanvasView.this).getPaddingBottom() / getScale() + getToolSize(CanvasView.this));
                        }
                        if (undoLayout.topMargin < getTop()) {
                            pickerFlipped = true;
                            undoLayout.topMargin = (int) (addScaledSum(CanvasView.this, layoutParams2.height, addScaled(CanvasView.this,
                                    getTextEditor(CanvasView.this).getPaddingTop(), layoutParams2.topMargin)) +
                                    getTextEditor(CanvasView.this).getPaddingBottom() / getScale() + getToolSize(CanvasView.this));
                        }
                        if (undoLayout.topMargin + undoLayout.height > getBottom()) {
                            pickerAtBottom = true;
                            undoLayout.topMargin = (int) (addScaled(CanvasView.this, getTextEditor(CanvasView.this).getPaddingBottom(),
                                    addScaledSum(CanvasView.this, layoutParams2.height, addScaled(CanvasView.this,
                                            getTextEditor(CanvasView.this).getPaddingTop(), layoutParams2.topMargin))) -
                                    getStrokeColorIndex(CanvasView.this));
                        }
                        // When the handle runs past the view's right edge, a non-zero right margin
                        // is set. Otherwise it is cleared.
                        if (undoLayout.leftMargin + undoLayout.width > getRight()) {
                            undoLayout.rightMargin = getRight() - undoLayout.leftMargin + getRight();
                        } else {
                            undoLayout.rightMargin = 0;
                        }
                        try {
                            getUndoButton(CanvasView.this).setLayoutParams(undoLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        RelativeLayout.LayoutParams previewLayout = (RelativeLayout.LayoutParams) getPreviewImage(CanvasView.this).getLayoutParams();
                        previewLayout.leftMargin = (undoLayout.leftMargin +
                                getHandleWidth(CanvasView.this) / 2) -
                                getSelectedTool(CanvasView.this) / 2;
                        // As in ACTION_UP, the arrow points down unless the handle moved below the
                        // box and stayed there.
                        if (pickerAtBottom || !pickerFlipped) {
                            previewLayout.topMargin = undoLayout.topMargin + getStrokeColorIndex(CanvasView.this);
                            getPreviewImage(CanvasView.this).setImageDrawable(getBitmapLoader(CanvasView.this).loadDrawable("/ploating_popup_picker_down.png"));
                        } else {
                            previewLayout.topMargin = undoLayout.topMargin - getToolSize(CanvasView.this);
                            getPreviewImage(CanvasView.this).setImageDrawable(getBitmapLoader(CanvasView.this).loadDrawable("/ploating_popup_picker_up.png"));
                        }
                        previewLayout.width = getSelectedTool(CanvasView.this);
                        previewLayout.height = getToolSize(CanvasView.this);
                        if (previewLayout.leftMargin + previewLayout.width > getRight()) {
                            previewLayout.rightMargin = getRight() - previewLayout.leftMargin + getRight();
                        } else {
                            previewLayout.rightMargin = 0;
                        }
                        try {
                            getPreviewImage(CanvasView.this).setLayoutParams(previewLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Consuming the move keeps the editor from scrolling or extending a
                        // selection while the box is dragged.
                        return true;
                    }
            }
            // Actions other than down, up and move, and moves with nothing grabbed, are left to
            // the editor.
            return false;
        }
    };

    /**
     * Drawing session that owns the scene data, layers, modes and undo lists. init creates it, and
     * onDetachedFromWindow drops most of its parts.
     */
    public CanvasSession engine;
    /**
     * Copy of the editor text taken before each change. The text watcher compares its length with
     * the new text's.
     */
    public SpannableStringBuilder pendingText;
    /**
     * A TextSettings holding the panel's text values. createTextBox3 captures them once, and
     * onEditorHidden applies them again when textSettingsPending is set.
     */
    public TextSettings changeListener;
    /**
     * Despite its name, onDraw uses it as the thickness in pixels of the scroll bars and as the
     * gap left between the two bars.
     */
    public int defaultTextSize = 10;

    /**
     * Set on finger up after a zoom gesture. onDraw then fades the scroll bars out by 20 alpha per
     * frame, and clears the flag when alpha reaches 0.
     */
    public boolean allowResize = false;

    /**
     * When true, the close button is never positioned or shown, and a selected box only becomes
     * focusable after a tap. When false, the close button is kept beside the box.
     */
    public boolean buttonsVisible = false;
    public interface OutsideTouchTracker {
    }

    /**
     * Line count and text size measured in beforeTextChanged. afterTextChanged only resizes the
     * box when either one differs afterwards.
     */
    public int lastLineCount = 0;
    public int lastTextSize = 10;
    /**
     * Set by createTextBox2 while it builds a new box, so the text watcher does not resize the box
     * during that setup.
     */
    public boolean layoutInProgress = false;
    /**
     * Horizontal offset subtracted from the box's left margin to place the close button. getPopupX
     * returns it.
     */
    public int handleOffsetX;
    /**
     * Width of the arrow image, read from its bitmap. It offsets the handle by a quarter of itself
     * and centres the arrow under the handle.
     */
    public int pickerArrowWidth;
    public Rect boundsRect;
    // Set when an edit no longer fits, so the next edit keeps the previous text snapshot
    public boolean changed2;

    /**
     * Shows the soft keyboard when the editor gains focus and hides it when focus leaves.
     */
    public View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        public final void onFocusChange(View v, boolean hasFocus) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                imm.showSoftInput(v, 0);
            } else {
                imm.hideSoftInputFromWindow(CanvasView.this.getWindowToken(), 0);
            }
        }
    };

    /**
     * Keeps the editor's spans and size in step with textSettings on every edit. It also grows,
     * moves or caps the box as lines are added and re-places the helper views.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        public final void afterTextChanged(Editable s) {
            // Nothing happens until the editor has been laid out. Edits made before that, such as
            // the setText calls while a box is being built, leave the spans and size untouched.
            if (textEditor.getWidth() <= 0) {
                return;
            }

            CanvasView.this.getContext();
            // The filters are replaced on every change with a single MaxLengthInputFilter.
            textEditor.setFilters(new InputFilter[] {new MaxLengthInputFilter()});
            ((ForegroundColorSpan)spanCache[0]).getForegroundColor();
            TextSettings g = textSettings;
            g.color = g.color;
            int newColor = textSettings.color;
            // A new colour span is built from textSettings.color on each change, so a colour
            // chosen in the panel reaches the text on the next edit.
            spanCache[0] = new ForegroundColorSpan(newColor);

            // Apply spans to existing text
            if (CanvasView.this.isEditing()) {
                // Every existing colour span is removed first, so the text carries exactly one
                // colour span covering all of it.
                SpannableStringBuilder spannable = (SpannableStringBuilder)textEditor.getText();
                Object[] existingSpans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);

                // Clear existing spans
                for (int i = 0; i < existingSpans.length; i++) {
                    spannable.removeSpan(existingSpans[i]);
                }

                // Apply new span to entire text
                spannable.setSpan(spanCache[0], 0, spannable.length(), 18);
                // Style, alignment and size are applied again after the colour, each across the
                // whole text.
                textEditor.invalidate();
            }

            // Apply text style changes based on settings
            applyStyleFlags(textSettings.style);

            // Apply alignment changes
            CanvasView.this.setTextAlignment(textSettings.alignment);

            // Apply font size changes
            int newSize = textSettings.size;
            // setFontSize clamps the size to the range 5 to 20 and replaces the cached size span.
            setFontSize(newSize);

            // Calculate and apply layout changes
            int lineCount = 0;
            DynamicLayout layout = null;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textEditor.getLayoutParams();
            TextSettings textSettings = CanvasView.this.textSettings;
            // Minimum box width is the horizontal padding plus four times the text size. With
            // padding 80 and size 10 that is 120.
            int sizeMultiplier = textSettings != null ? textSettings.size : 10;

            // Calculate layout if there's text content
            Editable textContent = textEditor.getText();
            if (textContent != null) {
                SpannableStringBuilder text = new SpannableStringBuilder(textEditor.getText());
                // An empty box is measured with its hint at a 40 px size, so it keeps the hint's
                // height.
                if (text.length() <= 0) {
                    text.append(settingView != null ? settingView.textBoxHint : "Insert Text");
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(40);
                    text.setSpan(sizeSpan, 0, text.length(), 18);
                }

                // Ensure minimum width
                int padding = textEditor.getPaddingLeft() + textEditor.getPaddingRight();
                if (params.width < padding + sizeMultiplier * 4) {
                    params.width = padding + sizeMultiplier * 4;
                    textEditor.setLayoutParams(params);
                }

                // Create layout with appropriate width
                if (textEditor.getLayoutParams().width <= textEditor.getPaddingLeft() + textEditor.getPaddingRight()) {
                    // This branch is taken when the params width is no wider than the padding. The
                    // layout is then measured at the editor's current width instead.
                    TextPaint paint = CanvasView.this.textEditor.getPaint();
                    int width = CanvasView.this.textEditor.getWidth() - (CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight());
                    Layout.Alignment alignment =
                            CanvasView.this.textEditor.getLayout() != null ? CanvasView.this.textEditor.getLayout().getAlignment() : null;
                    layout = new DynamicLayout(text, paint, width, alignment, 1.0f, 0.0f, false);
                } else {
                    TextPaint paint = CanvasView.this.textEditor.getPaint();
                    int width = CanvasView.this.textEditor.getLayoutParams().width - (CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight());
                    Layout.Alignment alignment =
                            CanvasView.this.textEditor.getLayout() != null ? CanvasView.this.textEditor.getLayout().getAlignment() : null;
                    layout = new DynamicLayout(text, paint, width, alignment, 1.0f, 0.0F, false);
                }

                // The measured line count is compared with the count taken before the edit.
                lineCount = layout.getLineCount();
            }

            // Only adjust layout if text or size has changed and no layout is in progress
            if (lineCount != lastLineCount || sizeMultiplier != lastTextSize) {
                // Resizing is skipped while createTextBox2 is laying out a new box.
                if (!layoutInProgress) {
                    if (lineCount > 0 && layout != null) {
                        Rect rect = new Rect();
                        int padding = textEditor.getPaddingBottom() + textEditor.getPaddingTop();
                        // The new height is the bottom of the last line plus the vertical padding.
                        // A last line ending at 96 with padding 80 gives 176.
                        layout.getLineBounds(lineCount - 1, rect);
                        int newHeight = rect.bottom + padding;

                        // Adjust layout height based on text content
                        if ((float)newHeight < availableTextHeight) {
                            // While the text fits below the box's top, the box simply takes the
                            // new height.
                            params.height = newHeight;
                            if ((float)newHeight > availableTextHeight) {
                                params.height = (int)(availableTextHeight - 10.0F);
                            }

                            textEditor.setLayoutParams(params);
                        } else if (newHeight + engine.viewportHelper.getBounds().top >= engine.viewportHelper.getBounds().height() || textEditor.getHeight() >= rect.bottom + padding) {
                            if (!(pendingText.length() == s.length())) {
                                if (!isEditing) {
                                    changed2 = true;
                                }
                            }
                        } else {
                            // Otherwise the box moves up by one line height, not above 0, and
                            // fills the space then available above the viewport bottom, less 10
                            // px.
                            Rect bounds = new Rect();
                            textEditor.getLineBounds(0, bounds);;
                            int lineHeight = bounds.height();
                            params.topMargin = params.topMargin - lineHeight;
                            if (params.topMargin < 0) {
                                params.topMargin = 0;
                            }

                            availableTextHeight = (float)(engine.viewportHelper.getBounds().height() - params.topMargin - engine.viewportHelper.getBounds().top);
                            params.height = (int)(availableTextHeight - 10.0F);
                            textEditor.setLayoutParams(params);
                        }

                        // Adjust button positions
                        if (!buttonsVisible) {
                            // The close button is re-placed after a resize with the same offsets
                            // as elsewhere, but here it is clamped to canvasBounds rather than to
                            // the view bounds.
                            RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams)closeButton.getLayoutParams();
                            int leftMargin;
                            closeParams.leftMargin = leftMargin = params.leftMargin;
                            int offsetX = handleOffsetX;
                            closeParams.leftMargin = leftMargin - offsetX;
                            closeParams.topMargin = params.topMargin - handleOffsetY + 10;
                            closeParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            closeParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                            if (closeParams.leftMargin < 0) {
                                closeParams.leftMargin = params.leftMargin + params.width - 40;
                            }

                            if (closeParams.topMargin < 0) {
                                closeParams.topMargin = params.topMargin + params.height - 30;
                            }

                            // Each clamp allows 2 px of slack on the right and bottom before
                            // pulling the button back.
                            if ((float)closeParams.leftMargin < canvasBounds.left) {
                                closeParams.leftMargin = (int) canvasBounds.left;
                            }

                            if ((float)closeParams.leftMargin - 2 > canvasBounds.right) {
                                closeParams.leftMargin = (int)(canvasBounds.right - handleOffsetX);
                            }

                            if ((float)closeParams.topMargin < canvasBounds.top) {
                                closeParams.topMargin = (int) canvasBounds.top;
                            }

                            if ((float)closeParams.topMargin - 2 > (float)getBottom()) {
                                closeParams.topMargin = (int)(canvasBounds.bottom - handleOffsetY);
                            }

                            try {
                                closeButton.setLayoutParams(closeParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Adjust handle button position
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)handleButton.getLayoutParams();
                        // The handle is placed with the same formula as in touchListener, but each
                        // scaled term is truncated to an int on its own.
                        int center = params.leftMargin - (int)((float)textEditor.getPaddingLeft() * getScale()) + (int)((float)params.width * getScale() / 2.0F);
                        param.leftMargin = center - pickerArrowWidth / 4;
                        // addScaled subtracts the scaled arrow height from the box's top minus the
                        // handle height.
                        param.topMargin = (int)addScaled(CanvasView.this, pickerArrowHeight, (float)(params.topMargin - deleteButtonHeight));
                        int arrowOffset = 0;
                        param.width = handleWidth;
                        param.height = deleteButtonHeight;
                        // arrowOffset records where the handle ended: 0 above the box, 1 moved
                        // below it, 2 pulled back inside the bottom edge.
                        if (param.topMargin < 0) {
                            float shifted = addScaled(CanvasView.this, (float) textEditor.getPaddingTop(), (float) params.topMargin);
                            float below = addScaledSum(CanvasView.this, (float) params.height, shifted);
                            param.topMargin = (int)((float) textEditor.getPaddingBottom() / getScale() + below + (float) pickerArrowHeight);
                            arrowOffset = 1;
                        }

                        if (param.topMargin < getTop()) {
                            float shifted = addScaled(CanvasView.this, (float) textEditor.getPaddingTop(), (float) params.topMargin);
                            float below = addScaledSum(CanvasView.this, (float) params.height, shifted);
                            param.topMargin = (int)((float) textEditor.getPaddingBottom() / getScale() + below + (float) pickerArrowHeight);
                            arrowOffset = 1;
                        }

                        // If even the lower position runs past the bottom, the handle is placed
                        // inside the box's bottom edge and arrowOffset becomes 2.
                        if (param.topMargin + param.height > getBottom()) {
                            float shifted = addScaled(CanvasView.this, (float) textEditor.getPaddingTop(), (float) params.topMargin);
                            float below = addScaledSum(CanvasView.this, (float) params.height, shifted);
                            param.topMargin = (int)(addScaled(CanvasView.this, (float) textEditor.getPaddingBottom(), below) - deleteButtonHeight);
                            arrowOffset = 2;
                        }

                        try {
                            handleButton.setLayoutParams(param);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Adjust arrow indicator position
                        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                        int handleCenter = param.leftMargin;
                        arrowParams.leftMargin = handleCenter + handleWidth / 2 - pickerArrowWidth / 2;
                        ImageView imageElement;
                        // The test reduces to arrowOffset != 1, so the down arrow is used for 0
                        // and 2 and the up arrow only for 1.
                        if (arrowOffset == 2 || arrowOffset != 1) {
                            arrowParams.topMargin = param.topMargin + deleteButtonHeight;
                            imageElement = imageView;
                            imageElement.setImageDrawable(resourceLoader.loadDrawable("/ploating_popup_picker_down.png"));
                        } else {
                            arrowParams.topMargin = param.topMargin - pickerArrowHeight;
                            imageElement = imageView;
                            imageElement.setImageDrawable(resourceLoader.loadDrawable("/ploating_popup_picker_up.png"));
                        }

                        arrowParams.width = pickerArrowWidth;
                        arrowParams.height = pickerArrowHeight;

                        try {
                            imageView.setLayoutParams(arrowParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Runs before each change to capture the state afterTextChanged compares against.
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The snapshot is kept from the previous edit when changed2 was set. changed2 is then
            // cleared, so only one edit is skipped.
            if (!changed2) {
                pendingText = new SpannableStringBuilder(textEditor.getText());
            }

            changed2 = false;
            // getTextSize reads the editor's first size span and divides it by 4.
            lastTextSize = getTextSize();
            Editable text = textEditor.getText();
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
            // An empty editor is measured with its hint at 40 px, matching afterTextChanged, so
            // typing the first character does not count as a change in line count.
            if (spannableBuilder.length() <= 0) {
                String textboxHint = settingView != null ? settingView.textBoxHint : "Insert Text";
                spannableBuilder.append(textboxHint);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(40);
                spannableBuilder.setSpan(sizeSpan, 0, spannableBuilder.length(), 18);
            }

            TextPaint paint = textEditor.getPaint();
            // The layout width is at least 1, so an editor that has not been laid out yet can
            // still be measured.
            int width = textEditor.getWidth() - (textEditor.getPaddingLeft() + textEditor.getPaddingRight());
            Layout.Alignment alignment = textEditor.getLayout() != null ? textEditor.getLayout().getAlignment() : null;
            DynamicLayout layout = new DynamicLayout(
                    spannableBuilder,
                    paint,
                    Math.max(1, width),
                    alignment,
                    1.0f,
                    0.0f,
                    false
            );
            // Stored for afterTextChanged, which resizes the box only when the count differs.
            lastLineCount = layout.getLineCount();
        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Despite its name, this is set when the close button had to move to the box's right edge
     * because there was no room on the left. Handle moves then keep the button on that side.
     */
    public boolean isRotating = false;
    /**
     * Despite its name, this is set when the close button had to move below the box. Handle moves
     * then keep it there.
     */
    public boolean isResizing = false;
    /**
     * Fill settings created in init with toolCallback as their listener. setSettingView may load a
     * saved fill colour into them.
     */
    public FillingManager brushSettings;
    public int activeMode;
    /**
     * Set by setOnObjectListener. objectListener2 casts it to CanvasViewWrapper.ListenerAdapter to
     * reach the wrapper, so only an object of that type works there.
     */
    public ObjectListener objectListener;
    public int activeTextIndex = -1;
    /**
     * Set once createTextBox3 has copied the panel's text settings into changeListener, so later
     * boxes keep the first captured values.
     */
    public boolean colorsApplied = false;
    public Object viewCallback = new Object() {};
    /**
     * While true, message 2 in messageHandler does not set longPressed.
     */
    public boolean multiTouchCancel = true;

    public interface ContentListener
    {
        /** The canvas is laid out and ready. */
        void onInitializeFinish();
    }

    public interface PresetList
    {
    }

    public interface ObjectListener
    {
        default void onObjectSelected(DrawingObject object, boolean softKeyboardShown) {
        }
    }

    /**
     * Dropper callbacks. onTouchEvent reports each picked pixel through onDropperColorChanged.
     */
    public interface Marker
    {
        default void mark() {
        }

        default void onDropperColorChanged(int color) {
        }
    }

    // Moves the text editor together with its close button and the floating delete popup
    public View.OnTouchListener textTouchListener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Raw coordinates are used because the handle itself moves with the box. Its own
				// coordinates would shift under the finger.
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				switch(event.getAction()){
				// Down records the start position and clears the editor's focus, which hides the
				// keyboard through focusListener. It returns false so the button keeps its normal
				// press handling.
				case 0:
					lastTouchX = (int) event.getRawX();
					lastTouchY = (int) event.getRawY();
					textEditor.clearFocus();
					return false;

				// Up re-places the close button, remembers on which side it had to go, and
				// re-places the handle and arrow.
				case 1:
					RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
					RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
					isResizing = false;
					isRotating = false;
					// The close button's default spot is above-left of the box, 10 px lower than
					// the offsets alone give.
					closeLayoutParams.leftMargin = textLayoutParams.leftMargin - handleOffsetX;
					closeLayoutParams.topMargin = -handleOffsetY + textLayoutParams.topMargin + 10;
					// No room on the left: the button goes to the box's right edge less 30 px, and
					// isRotating remembers this for later moves.
					if(closeLayoutParams.leftMargin < 0) {
						isRotating = true;
						closeLayoutParams.leftMargin = textLayoutParams.width + textLayoutParams.leftMargin + -30;
					}
					
					if (closeLayoutParams.topMargin < 0) {
						isResizing = true;
						closeLayoutParams.topMargin = textLayoutParams.topMargin + textLayoutParams.height + -20;
					}
					closeButton.setLayoutParams(closeLayoutParams);
					RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) handleButton.getLayoutParams();
                    // The handle is centred over the box: left minus scaled left padding, plus
                    // half the scaled width, minus a quarter of the arrow width.
                    params1.leftMargin = (textLayoutParams.leftMargin - (int)(textEditor.getPaddingLeft() * getScale())) + (int)((float)textLayoutParams.width / 2.0F * getScale()) - pickerArrowWidth / 4;
                    
                    // The handle sits above the box by its height plus the scaled arrow height.
                    // With top 200, handle height 50, arrow height 20 and zoom 1 this gives 130.
                    params1.topMargin = (int) addScaled(CanvasView.this, pickerArrowHeight, textLayoutParams.topMargin - deleteButtonHeight);
                    params1.width = handleWidth;
                    params1.height = deleteButtonHeight;
                    
                    // 0: arrow points down, 1: popup placed below the text and arrow points up, 2: arrow points down
                    int i = 0;
                    // With top 30 and the values above the handle would start at -40, so it moves
                    // below: 30 - 40 + 200 + 40 + 20 = 250, for height 200, both paddings 40 and
                    // zoom 1.
                    if(params1.topMargin < 0) {
                    	i = 1;
                    	float textTop = addScaled(CanvasView.this, textEditor.getPaddingTop(), textLayoutParams.topMargin);
                    	float textBottom = addScaledSum(CanvasView.this, textLayoutParams.height, textTop);
                        params1.topMargin = (int) (textEditor.getPaddingBottom() / getScale() + textBottom + pickerArrowHeight);
                    }
                    
                   	if(params1.topMargin < getTop()) {
                   		i = 1;
                   		float textTop = addScaled(CanvasView.this, textEditor.getPaddingTop(), textLayoutParams.topMargin);
                   		float textBottom = addScaledSum(CanvasView.this, textLayoutParams.height, textTop);
                   		params1.topMargin = (int) (textEditor.getPaddingBottom() / getScale() + textBottom + pickerArrowHeight);
                    }
                                        
                   	// If the lower position runs past the view's bottom, the handle is pulled back
                   	// inside the box's bottom edge and i becomes 2.
                   	if(params1.topMargin + params1.height > getBottom())
                   	{
                   		i = 2;
                   		float textTop = addScaled(CanvasView.this, textEditor.getPaddingTop(), textLayoutParams.topMargin);
                   		float textBottom = addScaledSum(CanvasView.this, textLayoutParams.height, textTop);
                   		params1.topMargin = (int) (addScaled(CanvasView.this, textEditor.getPaddingBottom(), textBottom) - deleteButtonHeight);
                    }
                   	
                    try {  
                        handleButton.setLayoutParams(params1);
                    } catch(Exception objectory) {
                    	objectory.printStackTrace();
                    }
                    
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    params2.leftMargin = (params1.leftMargin + handleWidth / 2) - pickerArrowWidth / 2;
                    // The test reduces to i != 1: the arrow points down below the handle unless
                    // the handle moved below the box, in which case it points up above it.
                    if(i == 2 || i != 1) {
                    	params2.topMargin = params1.topMargin + deleteButtonHeight;
                    	imageView.setImageDrawable(resourceLoader.getDrawable("/ploating_popup_picker_down.png"));
                    } else {
                    	params2.topMargin = (params1.topMargin - pickerArrowHeight);
                    	imageView.setImageDrawable(resourceLoader.getDrawable("/ploating_popup_picker_up.png"));
                    }
                  params2.width = pickerArrowWidth ;
                  params2.height = pickerArrowHeight;
                    
                    try {
                        imageView.setLayoutParams(params2);
                    } catch(Exception objectory2) {
                    	objectory2.printStackTrace();
                    }
                    // Returning false leaves the event to the button itself.
                    return false;
                    
				// Move drags the box by the raw finger movement, clamped to the canvas area and
				// the view size. The close button, handle and arrow follow.
				case 2:
					RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
					RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
					// The difference from the previous raw position, stored at the end of this
					// branch.
					float f = x - lastTouchX;
					float f1 = y - lastTouchY; 
					// The clamp rect keeps canvasBounds' size and has its left and top at
					// getLeft() - left and getTop() - top of canvasBounds.
					RectF newBounds = new RectF(canvasBounds);
					newBounds.left -= getLeft();
					newBounds.top -= getTop();
					newBounds.right -= getLeft();
					newBounds.bottom -= getTop();
					newBounds.offset(-newBounds.left * 2F, -newBounds.top * 2F);
					// The rect is then limited to the view's own width and height.
					newBounds.right = newBounds.left + Math.min(newBounds.width(), getWidth());
					newBounds.bottom = newBounds.top + Math.min(newBounds.height(), getHeight());
					// Worked example: a rect from 0 to 800, box width 200 at margin 580 and a move
					// of +50. Since 580 + 200 + 50 > 800, the margin becomes 600.
					if((float)params3.leftMargin + f < newBounds.left) {
						params3.leftMargin = (int) (newBounds.left);
					} else if((float)params3.leftMargin + (float)params3.width + f > newBounds.right) {
						 params3.leftMargin = (int) (newBounds.right - (float)params3.width);
					} else {
						params3.leftMargin = (int) ((float)params3.leftMargin + f);
					}
                	if((float)params3.topMargin + (float)f1 < newBounds.top){
                		params3.topMargin = (int) ((float)newBounds.top);
                	} else if((float)params3.topMargin + (float)params3.height + f1 > newBounds.bottom){
                		params3.topMargin = (int) (newBounds.bottom - (float)params3.height);
                	} else {
                		params3.topMargin = (int) ((float)params3.topMargin + f1);
                	}
                	
                	// A final clamp keeps the box's bottom above the view's height.
                	if(params3.topMargin + params3.height >= getHeight())
                 	params3.topMargin = getHeight() - params3.height;
                	
                	// The close button follows the box to its default spot, or to the side chosen
                	// on the last finger up.
                	params4.leftMargin = params3.leftMargin - handleOffsetX;
                	params4.topMargin = (params3.topMargin - handleOffsetY) + 10;
                	params4.width = -2;
                	params4.height = -2;
                	// On the right side the button is also kept within canvasBounds' width.
                	if(isRotating) {
                		params4.leftMargin = (params3.leftMargin + params3.width) - 30;
                		if(params4.leftMargin + closeButton.getWidth() > (int)canvasBounds.width())
                			params4.leftMargin = (int)canvasBounds.width() - closeButton.getWidth();
                    }
                	// Below the box, the button is also kept within canvasBounds' height.
                	if(isResizing) {
                		params4.topMargin = (params3.topMargin + params3.height) - 20;
                		if(params4.topMargin + closeButton.getHeight() > (int)canvasBounds.height())
                			params4.topMargin = (int)canvasBounds.height() - closeButton.getHeight();
                    }
                	
                	// The new position becomes the reference for the next move.
                	lastTouchX = x;
                	lastTouchY = y;
                	closeButton.setLayoutParams(params4);
                	textEditor.setLayoutParams(params3);
					
                    RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) handleButton.getLayoutParams();
                    params5.leftMargin = (params3.leftMargin - (int)(textEditor.getPaddingLeft() * getScale())) + (int)((float)params3.width / 2.0F * getScale()) - pickerArrowWidth / 4;
                    
                    params5.topMargin = (int) addScaled(CanvasView.this, pickerArrowHeight, params3.topMargin - deleteButtonHeight);
                    params5.width = handleWidth;
                    params5.height = deleteButtonHeight;
                    
                    int j = 0;
                    if(params5.topMargin < 0) {
                    	j = 1;
                        // This move-time version of the handle formula truncates each scaled term
                        // separately, so it can differ by a pixel from the finger-up placement.
                        params5.topMargin = params3.topMargin - (int)((float)textEditor.getPaddingTop() * getScale()) + (int)(params3.height * getScale()) + (int)((float)textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight;
                    }
                    
                   	if(params5.topMargin < getTop()) {
                   		j = 1;
                   		params5.topMargin = params3.topMargin - (int)((float)textEditor.getPaddingTop() * getScale()) + (int)(params3.height * getScale()) + (int)((float)textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight;
                    }
                                        
                   	if(params5.topMargin + params5.height > getBottom())
                   	{
                   		j = 2;
                   		// At the bottom edge the handle sits inside the box: top minus scaled top
                   		// padding, plus scaled height, minus scaled bottom padding, minus the
                   		// handle height.
                   		params5.topMargin = params3.topMargin - (int)((float)textEditor.getPaddingTop() * getScale()) + (int)(params3.height * getScale()) - (int)((float)textEditor.getPaddingBottom() * getScale()) - deleteButtonHeight;
                    }
                   	
                    try {  
                        handleButton.setLayoutParams(params5);
                    } catch(Exception objectory) {
                    	objectory.printStackTrace();
                    }
                    
                    RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    params6.leftMargin = (params5.leftMargin + handleWidth / 2) - pickerArrowWidth / 2;
                    if(j == 2 || j != 1) {
                    	params6.topMargin = params5.topMargin + deleteButtonHeight;
                    	imageView.setImageDrawable(resourceLoader.getDrawable("/ploating_popup_picker_down.png"));
                    } else {
                    	params6.topMargin = (params5.topMargin - pickerArrowHeight);
                    	imageView.setImageDrawable(resourceLoader.getDrawable("/ploating_popup_picker_up.png"));
                    }
                  params6.width = pickerArrowWidth ;
                  params6.height = pickerArrowHeight;
                    
                    try {
                        imageView.setLayoutParams(params6);
                    } catch(Exception objectory3) {
                    	objectory3.printStackTrace();
                    }
                    // Returning false leaves the event to the button itself.
                    return false;
				}
				
				return false;
				
			}
		
		};

    /**
     * Delete popup behaviour: pressing arms it and shows the pressed images, sliding off disarms
     * it, and releasing while armed deletes the selected object.
     */
    public View.OnTouchListener deleteTouchListener = new View.OnTouchListener(){

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				 PointF point = new PointF(event.getX(), event.getY());
		        int action = event.getAction();
		        switch(action){	
		        // Down shows the pressed icon and background and arms the delete.
		        case 0:
		        	closeButton.setImageBitmap(resourceLoader.getBitmap("/ploating_popup_icon_delete_d.png"));	        	
		        	closeButton.setBackgroundDrawable(resourceLoader.getDrawable("/ploating_popup_text_p.png"));
		        	deleteArmed = true;
		        	break;

		        // Up restores the normal images and deletes only if the finger stayed on the
		        // button.
		        case 1:
		        	closeButton.setImageBitmap(resourceLoader.getBitmap("/ploating_popup_icon_delete_n.png"));
		        	closeButton.setBackgroundDrawable(resourceLoader.getDrawable("/ploating_popup_text_n.png"));
		        	if(deleteArmed)
		        		CanvasView.this.deleteSelectedObject();
		        	break;

		        // Move tests the finger against the button's own rectangle, in local coordinates
		        // from 0 to its width and height.
		        case 2:
		        	int left = 0;
		        	int top = 0;
		        	int right = closeButton.getWidth();
		        	int bottom = closeButton.getHeight();
		        	Rect deleteButton = new Rect(left, top, right, bottom);
		        	// Leaving that rectangle disarms the button, so lifting outside does nothing.
		        	if(deleteButton.contains((int) point.x, (int) point.y)) 
		        		break;
		        	else {
		        		closeButton.setImageBitmap(resourceLoader.getBitmap("/ploating_popup_icon_delete_n.png"));
		        		closeButton.setBackgroundDrawable(resourceLoader.getDrawable("/ploating_popup_text_n.png"));
		        		deleteArmed = false;
		        	}
		        }
				// The button's own handling also sees every event.
				return false;
			}
		};
    public SelectMode.SelectModeListener selectModeListener = new SelectMode.SelectModeListener() {};
    public ContentListener contentListener = null;
    /**
     * Allows pinch zoom and applyZoom. setEnableZoom and setZoomEnable change it together with the
     * zoom controller's own flag.
     */
    public boolean zoomEnabled = true;
    public boolean blockTouchEvents = false;
    /**
     * setViewSize stores the height here when no zoom controller exists yet.
     */
    public int pendingActionCount = 0;
    /**
     * setViewSize stores the width here when no zoom controller exists yet.
     */
    public int gestureCount = 0;

    /**
     * Message 2 marks a long press unless multiTouchCancel is set. Message 3 adds the FillSprite
     * carried in message.obj to the scene, refreshes the current layer and its bounds, and
     * redraws.
     */
    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
        	int what = message.what;
        	switch(what) {
        	// longPressed then stops a second finger from starting a zoom until the finger goes
        	// up.
        	case 2:
        		if (!multiTouchCancel)
                    longPressed = true;
        		break;
        	// The fill is added before the layer is updated, so the redraw includes it.
        	case 3:
        		engine.sceneData.addSprite((FillSprite)message.obj, true);
        		engine.sceneData.updateLayer(engine.eventListener.getCurrentLayer());
        		engine.sceneData.updateLayerBounds(engine.eventListener.getCurrentLayer());
                engine.redraw();
        		break;
        	}
        	super.handleMessage(message);
        }
    };

	/**
	 * Installed on the scene data by init. It keeps the wrapper's SObject list in step with canvas
	 * objects and forwards each change to the wrapper's objectEventListener. Nothing happens
	 * unless an object listener is set, sync is enabled and a manager exists.
	 */
	public BitmapCache.ObjectChangeListener objectListener2 = 
		new BitmapCache.ObjectChangeListener() {

			@Override
			public void onObjectUpdated(DrawingObject drawingObject) {
				// The cast requires objectListener to be a CanvasViewWrapper.ListenerAdapter.
				if(objectListener != null){
					CanvasViewWrapper wrapper = ((CanvasViewWrapper.ListenerAdapter) objectListener).wrapper;
					if(wrapper.objectSyncEnabled){
						SObjectManager manager = wrapper.sObjectManager;
						if(manager != null){
							String message;
			                // A negative id means the object never got an SObject, so only an
			                // error is logged.
			                if(drawingObject.id < 0){
			                	message = "Unknown object changed";
			                } else {
			                	SObject sObject = manager.getSObject(drawingObject.id);
			                	if(sObject == null){
			                		message = "Fail to get SObject";
			                	} else {
			                		// The listener is told of the change only when the SObject was
			                		// updated from the drawing object. A failed update is logged
			                		// instead.
			                		if(SObjectUtil.updateSObject(drawingObject, sObject)){
			                			ObjectEventListener eventListener = wrapper.objectEventListener;
			                			if(eventListener != null)
			                				eventListener.onObjectChanged(sObject);
			                			return;
			                		}
			                		message = "Fail to Update SObject List";
			                	}
			                }
			                Log.e("CanvasViewWrapper", message);
						}
					}
				}
			}

			@Override
			public void onObjectDeleted(DrawingObject drawingObject, boolean flag) {
				// Deletion mirrors the update path, but a missing SObject returns silently without
				// logging.
				if(objectListener != null){
					CanvasViewWrapper wrapper = ((CanvasViewWrapper.ListenerAdapter) objectListener).wrapper;
					if(wrapper.objectSyncEnabled){
						SObjectManager manager = wrapper.sObjectManager;
						if(manager != null){
							String message;
			                if(drawingObject.id < 0){
			                	message = "Unknown object deleted";
			                } else {
			                	SObject sObject = manager.getSObject(drawingObject.id);
			                	if(sObject == null)
			                		return;
			                	// The SObject is unmarked before anything else, whether or not it
			                	// is then removed.
			                	wrapper.sObjectManager.markSObject(sObject, false);
			                	// With flag false the listener is told without removing the
			                	// SObject from the list. With flag true the removal must succeed
			                	// first, or an error is logged.
			                	if(!flag || wrapper.sObjectManager.removeSObject(sObject)){
			                		ObjectEventListener eventListener = wrapper.objectEventListener;
			                		if(eventListener != null)
			                			eventListener.onObjectDeleted(sObject, flag);
			                		return;
			                	}
			                	message = "Fail to Delete SObject List";
			                }
			                Log.e("CanvasViewWrapper", message);
						}
					}
				}
			}

			@Override
			public void onObjectCreated(DrawingObject drawingObject) {
				// Creation either builds a new SObject for an object without an id, or revives the
				// existing one.
				if(objectListener != null){
					CanvasViewWrapper wrapper = ((CanvasViewWrapper.ListenerAdapter) objectListener).wrapper;
					if(wrapper.objectSyncEnabled){
						SObjectManager manager = wrapper.sObjectManager;
						if(manager != null){
							SObject sObject;
		                    // An object with no id yet gets a new SObject. The id the manager
		                    // returns is written back into the drawing object, so later updates
		                    // and deletes find it.
		                    if (drawingObject.id < 0)
		                    {
		                    	sObject = SObjectUtil.createSObject(drawingObject);
		                        if (sObject == null)
		                        {
		                            Log.e("CanvasViewWrapper", "Fail to create SObject");
		                            return;
		                        }
		                        // A negative id from the manager ends the call silently and leaves
		                        // the drawing object without an id.
		                        int newId = wrapper.sObjectManager.addSObject(sObject);
		                        if (newId < 0)
		                            return;
		                        // Fillable objects also take their fill image path from the
		                        // SObject's extra string.
		                        drawingObject.id = newId;
		                        if (drawingObject instanceof FillableObject)
		                        {
		                            ((FillableObject)drawingObject).fillImagePath = sObject.getExtraString("SAMM___LIBRARY___FILL___IMAGE___PATH___KEY");
		                        }
		                    }
		                    else
		                    {
		                        // An object that already has an id is re-marked in the list.
		                        // Fillable ones are first updated from the drawing object and take
		                        // back the fill image path.
		                        sObject = manager.getSObject(drawingObject.id);
		                        if (sObject == null)
		                        {
		                            Log.e("CanvasViewWrapper", "Fail to get SObject");
		                            return;
		                        }
		                        if (drawingObject instanceof FillableObject)
		                        { 
		                        	if (!SObjectUtil.updateSObject(drawingObject, sObject))
		                            {
		                                Log.e("CanvasViewWrapper", "Fail to Update SObject Filling");
		                                return;
		                            }
		                        	((FillableObject)drawingObject).fillImagePath = sObject.getExtraString("SAMM___LIBRARY___FILL___IMAGE___PATH___KEY");
		                        	wrapper.sObjectManager.markSObject(sObject, true);
		                        }
		                        else
		                        {
		                        	wrapper.sObjectManager.markSObject(sObject, true);
		                        }
		                    }
		                    // Both paths end by reporting the SObject as added.
		                    ObjectEventListener eventListener = wrapper.objectEventListener;
		                    if (eventListener != null)
		                    	eventListener.onObjectAdded(sObject);
						}
					}
				}
			}
		
	};
    public TextSettings savedTextSettings;
    public boolean selected = false;
    /**
     * Dropper mode. While it is on, and drawing is enabled, single-finger touches pick a colour
     * instead of drawing.
     */
    public boolean colorPickerMode = false;

    public Marker colorPickedListener = null;
    /**
     * Panning mode, set by setPanningMode. onTouchEvent then only pans and zooms and never draws.
     */
    public boolean locked = false;
    /**
     * Whether the text editor's bounds are initialized or not.
     */
    public boolean boundsInitialized;
    /**
     * Asset folder taken from the settings panel. Images for the text views and tool icons are
     * loaded from it.
     */
    public String assetPath = "";
    /**
     * The pen index in use before switching to the eraser (index 4). toggleEraser(false) and
     * setActionMode restore it.
     */
    public int lastToolType = 0;
    /**
     * Despite its name, setTextStyleActive sets this to mark that the current text box touch
     * grabbed an edge or started a drag. A tap that never sets it activates typing.
     */
    public boolean isEraserMode = false;
    /**
     * The user's editor touch listener, set by setOnSelectedTextViewTouchListener. touchListener
     * forwards events to it first.
     */
    public View.OnTouchListener touchListener2;
    public boolean changed2Flag = false;
    /**
     * Raw Y of the last touch on the editor, the vertical partner of pageCount.
     */
    public int popupY;
    /**
     * Set by setTouchEventDispatchMode. onTouchEvent's normal path returns its negation, so true
     * lets views behind receive the events.
     */
    public boolean hasPendingChanges = false;
    public boolean scrolling = false;
    public boolean touchEnabled = true;
    public boolean drawingEnabled = true;
    /**
     * Kept here when no HoverHolder exists yet. onLayout hands it to the holder on first layout.
     */
    public View.OnHoverListener hoverListener = null;
    public boolean zoomed = false;
    public boolean undoEnabled = true;
    public int defaultWidth = 200;
    public int defaultHeight = 200;
    public boolean scrollEnabled = true;
    public int viewMode = 0;

    public interface GestureListener {
        default void onLongPressed(MotionEvent event) {
        }
    }

    /** The canvas handles long presses itself (message 2 of its handler), so the view's own long click is consumed. */
    public final class LongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            return true;
        }
    }

    ;

    @Override
    public final void invalidate() {
        // Redraws are requested only while the engine exists and has invalidateEnabled set. Calls
        // made before that, or while invalidation is disabled, are dropped.
        CanvasSession session = this.engine;
        if (session != null && session.invalidateEnabled) {
            super.invalidate();
        }
    }

    @Override
    public final void invalidate(int left, int top, int right, int bottom) {
        // Same gate as invalidate(), for a partial redraw by coordinates.
        CanvasSession session = this.engine;
        if (session != null && session.invalidateEnabled) {
            super.invalidate(left, top, right, bottom);
        }
    }

    @Override
    public final void invalidate(Rect rect) {
        // Same gate as invalidate(), for a partial redraw by rectangle.
        CanvasSession session = this.engine;
        if (session != null && session.invalidateEnabled) {
            super.invalidate(rect);
        }
    }

    /**
     * @see View#View(Context)
     */
    public CanvasView(Context context) {
        super(context);
        this.context = context;
        // init runs after super and after every field initializer, so the listener fields it
        // wires, such as penSettingsListener, textCallback, toolCallback and objectListener2,
        // already exist.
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
        // Only this constructor also calls initEngine. With the other two, the span cache is
        // filled by initEngine during the first onLayout.
        initEngine();
    }

    /**
     * Fits the given text box bounds to the editor's text and the view bounds.
     * Returns false when the box is narrower than the editor's padding.
     */
    public final boolean fitTextBounds(Rect bounds, boolean shrinkOnly) {
        // The bounds Rect holds left, top, width and height, not two corners, and it is changed in
        // place. The text is measured with a default TextPaint, so only its spans set the line
        // heights.
        Editable text = this.textEditor.getText();
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        TextPaint textPaint = new TextPaint();
        // The box's top-left is mapped into scene coordinates to measure how much room is left
        // below it.
        android.graphics.PointF newPoint = this.engine.sceneData.mapPoint(new PointF((float) bounds.left, (float) bounds.top));
        // availableTextHeight is recomputed on every call, as the view bounds' bottom less the
        // mapped top.
        this.availableTextHeight = this.bounds.bottom - newPoint.y;
        // A width smaller than the padding leaves the bounds unchanged.
        if (bounds.right - (this.textEditor.getPaddingLeft() + this.textEditor.getPaddingRight()) < 0) {
            return false;
        }
        // An empty box is measured with its hint at 40 px so it keeps a usable height.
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
        // The measuring width is the box width less the horizontal padding, with the editor's
        // current alignment.
        DynamicLayout layout = new DynamicLayout(sb, textPaint, textWidth,
                currentAlignment, 1.0f, 0.0f, false);
        Rect opBounds = new Rect();
        // Only the bottom of the last line is needed. It is the text's height without padding.
        layout.getLineBounds(layout.getLineCount() - 1, opBounds);
        // A box running past the view's right edge is narrowed to end there.
        if (newPoint.x + bounds.right > this.bounds.right) {
            bounds.right = (int) (this.bounds.right - newPoint.x);
        }
        // Text taller than the inner area grows the box to text height plus padding, but never
        // past the available height. Example: inner height 100, text 150, padding 80 gives 230 if
        // the available height allows it.
        if (opBounds.bottom > bounds.bottom - padding) {
            if (opBounds.bottom < this.availableTextHeight - padding) {
                bounds.bottom = opBounds.bottom + padding;
                return true;
            }
            bounds.bottom = (int) this.availableTextHeight;
            return true;
        }
        // A box taller than the room left is capped to it.
        if (bounds.bottom > this.availableTextHeight) {
            bounds.bottom = (int) this.availableTextHeight;
        }
        // With shrinkOnly false a box taller than its text keeps its height. With true the height
        // is set to exactly the text's height plus padding.
        if (!shrinkOnly) {
            return true;
        }
        bounds.bottom = padding + opBounds.bottom;
        return true;
    }

    /** Copies one property, selected by index, from the given settings to the current text settings. */
    public final void applyTextSetting(TextSettings source, int setting) {
        // The setting index picks one property: 0 colour, 1 size, 2 font family, 3 style, 4
        // alignment. Other values, and a missing textSettings, change nothing.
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
                    settings.setFontFamily(source.fontFamily);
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
        // The editor becomes invisible rather than gone, so isEditing turns false while the view
        // keeps its place and params.
        if (this.textEditor == null) {
            return;
        }
        this.textEditor.setVisibility(INVISIBLE);
        // The close button is only tied to the editor's visibility while buttonsVisible is false.
        // The handle and arrow always follow it.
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
        // Any context menu the editor opened is closed and forgotten with the editor.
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
        // Builds a 100 by 100 preview of the pen. For a pen it draws a short sample stroke and
        // lays the tool picture over it; for the eraser it draws the eraser's circle. It returns
        // null for null settings or when the pen picture cannot be loaded.
        Bitmap rBitmap = null;
        Bitmap penTypeImage = null;
        if (pena != null) {
            // Index 4 is the eraser, whose preview is the circle branch below.
            if (pena.selectedIndex != 4) {
                String[] buttonImagesPath = new String[] {
                        "/snote_popup_btn_03_hover.png",
                        "/snote_popup_btn_04_hover.png",
                        "/snote_popup_btn_02_hover.png",
                        "/snote_popup_btn_01_hover.png", null,
                        "/snote_popup_btn_05_hover.png" };
                // selectedIndex picks the picture from a six-entry array, so indices outside 0 to
                // 5 throw. Index 4 has no picture there.
                String picName = buttonImagesPath[pena.selectedIndex];
                if (picName != null && !picName.isEmpty()) {
                    Bitmap ori = new LabeledTextView(context, assetPath).loadBitmap(picName);
                    if (ori != null) {
                        // The tool picture is scaled to the full 100 by 100 preview.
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
                    // The low 8 bits of alpha become the top byte and the colour keeps its low 24
                    // bits. Alpha 128 with colour 0x112233 gives 0x80112233.
                    int argb = (pena.getAlpha() & maskInt) << 24
                            | (pena.getColor()) & 0xFFFFFF;
                    StrokeSprite stroke = new StrokeSprite();
                    stroke.init();
                    stroke.configure(type, thicknessParameter,
                            inputMethod, thickness, argb);
                    stroke.setComponents(new SpriteDrawer(stroke),
                            new PathBuilder(), new StrokeEffect());
                    stroke.finished = true;

                    stroke.sourceColor = strokeSettings.inkColor;
                    stroke.sourceAlpha = strokeSettings.inkAlpha;
                    PointF[] pointsObject = new PointF[5];
                    // Sample points for a 100 px preview: centre 50, base Y 60, mid X 55, start
                    // offset 27.5. This gives (37.5, 60), (36.7, 59), (55, 58), (73.3, 59) and
                    // (62.5, 60).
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
                    // For index 3 the points are spread further and raised 3 px.
                    if (pena.selectedIndex == 3) {
                        pointsObject[0].offset(-14.0f, -3.0f);
                        pointsObject[1].offset(-7.0f, -3.0f);
                        pointsObject[2].offset(0.0f, -3.0f);
                        pointsObject[3].offset(3.0f, -3.0f);
                        pointsObject[4].offset(7.0f, -3.0f);
                    }

                    for (android.graphics.PointF p : pointsObject) {
                        stroke.addPoint(p.x, p.y);
                        stroke.refresh(true);

                    }

                    // Indices 1 and 5 are drawn without calling finish().
                    if (pena.selectedIndex != 5 && pena.selectedIndex != 1) {
                        stroke.finish();
                    }

                    stroke.visible = true;
                    // The stroke is drawn into its own bounds on the preview canvas and its
                    // resources are released right after.
                    stroke.draw(strokeCanvas, stroke.bounds);
                    stroke.release();
                    // The tool picture is drawn last, on top of the sample stroke.
                    strokeCanvas.drawBitmap(penTypeImage, 0, 0, null);
                    rBitmap = strokeBitmap;
                }

            } else {
                // The eraser preview is a black 1 px outline with diameter eraserSize, filled
                // white 1 px inside, on a cleared bitmap.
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
        // The bits are stored even when nothing is being edited, so getTextAttribute and later
        // boxes see them. Bit 1 is bold, 2 italic, 4 underline and 8 strikethrough.
        this.lastRawY = style;
        // The spans are only rewritten while the editor is visible.
        if (!isEditing()) {
            return;
        }
        SpannableStringBuilder builder = (SpannableStringBuilder) this.textEditor
                .getText();
        // Bold and italic StyleSpans are told apart by their style value, 1 and 2 (the Typeface
        // constants used for spanCache[1] and [2]). Each is removed before the cached span for a
        // set bit is laid over the whole text. Style 6 gives italic and underline.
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
        // Only the first underline and the first strikethrough span are removed before the cached
        // one is set again.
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
        // Sizes are clamped to the range 5 to 20 and stored on the viewport. The span uses four
        // times that, so 25 becomes 20 and an 80 px span. The engine must exist.
        engine.viewportHelper.fontSize = s;
        // The cached span is replaced even when nothing is being edited, so the next box built
        // from spanCache[5] gets this size.
        spanCache[5] = new AbsoluteSizeSpan(engine.viewportHelper.fontSize * 4);
        if (isEditing()) {
            SpannableStringBuilder builder = (SpannableStringBuilder) this.textEditor
                    .getText();
            AbsoluteSizeSpan[] alignSpans = (AbsoluteSizeSpan[]) builder
                    .getSpans(0, builder.length(), AbsoluteSizeSpan.class);
            // Only the first size span is removed before the new one is laid over the whole text.
            if (alignSpans.length > 0)
                builder.removeSpan(alignSpans[0]);
            builder.setSpan(spanCache[5], 0, builder.length(), 18);

            this.textEditor.invalidate();
        }
    }
    public final void toggleEraser(boolean bool) {
        // Nothing happens until the engine and its viewport settings exist.
        if (engine == null)
            return;
        if (engine.viewportHelper == null)
            return;
        // The pen settings are first synced from the panel's pen settings, so the switch starts
        // from what the panel shows. The eraser size is copied only while the eraser is already
        // selected.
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

        // Turning on remembers the current non-eraser index. Both settings objects are switched to
        // index 4, and the viewport takes the eraser size and the Eraser stroke type.
        if (bool) {
            if (this.penSettingInfo != null) {
                // The index is only remembered when it is not already the eraser, so calling this
                // twice keeps the real pen.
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
                    // The engine erases with the panel's eraser size from here on.
                    engine.viewportHelper.eraserSize =
                            this.penSettingInfo.eraserSize;

                    engine.viewportHelper.type = StrokeSprite.Type.Eraser;
                }
            }
        } else if (this.penSettingInfo != null && this.penSettingInfo.selectedIndex == 4) {
            // Turning off only acts while the eraser is selected. The remembered pen index is
            // restored in both settings objects.
            if(settingView!=null) {
                if(settingView.penSetting!=null) {
                    settingView.penSetting.setSelectedIndex(this.lastToolType);
                }
            }
            // The viewport's eraser size is then set from the pen thickness.
            this.penSettingInfo.setSelectedIndex(this.lastToolType);
            this.penSettingInfo.setThickness(
                    this.penSettingInfo.getThickness());
            engine.viewportHelper.eraserSize =
                    penSettingInfo.getThickness();
        }
    }
    public static int getSelectedTool(CanvasView c){
        // Returns pickerArrowWidth, the arrow image's width, which the placement code uses under
        // this name.
        return c.pickerArrowWidth;
    }
    public static View.OnTouchListener getTouchListener(CanvasView c){
        // Returns the user's editor touch listener set by setOnSelectedTextViewTouchListener.
        return c.touchListener2;
    }
    public static ImageView getPreviewImage(CanvasView c){
        // Returns imageView, the arrow between the handle and the box.
        return c.imageView;
    }
    public static boolean fitTextBoundsFor(CanvasView c, Rect bounds, boolean shrinkOnly){
        // Lets the anonymous listeners call fitTextBounds.
        return c.fitTextBounds(bounds, shrinkOnly);

    }
    public static boolean isEraserActive(CanvasView c){
        return c.eraserActive;
    }
    public static void setEraserActive(CanvasView c, boolean eraserActive){
        c.eraserActive = eraserActive;
    }
    public static int[] getAlignmentOrdinals(){
        // The table is built once and then reused. Each alignment's ordinal maps to a case number:
        // NORMAL 1, OPPOSITE 2, CENTER 3, LEFT 4, RIGHT 5.
        int[] iArr = alignmentOrdinals;
        if (iArr != null) {
            return iArr;
        }
        int[] iArr2 = new int[Layout.Alignment.values().length];
        try {
            // A constant missing at runtime throws NoSuchFieldError, which is caught so its slot
            // stays 0. The switches then take their default branch for it.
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
        // Storing the table in the static field makes later calls skip the work.
        alignmentOrdinals = iArr2;
        return iArr2;
    }
    public static TextSettings getStrokeListener(CanvasView c){
        // Returns textSettings. The resize code uses its character width as the minimum box width
        // step.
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
        // Returns pageCount, which holds the raw X of the last editor touch.
        return c.pageCount;

    }
    public static int getPopupHeight(CanvasView c){
        // Returns handleOffsetY, the close button's vertical offset.
        return c.handleOffsetY;

    }
    public static Drawable getSecondaryDrawable(CanvasView c){
        // Returns pressedDrawable, the typing background.
        return c.pressedDrawable;
    }
    public static int getHandleWidth(CanvasView c) {
        return c.handleWidth;
    }
    public static int getPopupX(CanvasView c){
        // Returns handleOffsetX, the close button's horizontal offset.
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
        // Stores the raw X of the editor touch in pageCount.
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
        // Sets isEraserMode, which the text box touch code uses as its "drag started" flag.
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

        // Returns closeButton, the delete popup.
        return c.closeButton;
    }
    public static ImageButton getUndoButton(CanvasView c) {
        // Returns handleButton, the move handle.
        return c.handleButton;
    }
    public static int getStrokeColorIndex(CanvasView c) {
        // Returns deleteButtonHeight, also used as the handle's height.
        return c.deleteButtonHeight;
    }
    public static int getToolSize(CanvasView c) {

        // Returns pickerArrowHeight, the arrow image's height.
        return c.pickerArrowHeight;
    }
    /** b moved back by the length a at the view's zoom (text box handle placement). */
    public static float addScaled(CanvasView c, float a, float b) {
        // Example: a = 40 and b = 100 at zoom 1.5 gives 100 - 60 = 40. Without a zoom controller
        // getScale is 0 and b comes back unchanged.
        return b - a * c.getScale();
    }

    /** b moved on by the length a at the view's zoom. */
    public static float addScaledSum(CanvasView c, float a, float b) {
        // Example: a = 200 and b = 30 at zoom 1 gives 230, the bottom of a 200 px box whose top is
        // at 30.
        return b + a * c.getScale();
    }

    /**
     * Applies the stroke type and thickness parameter for the given tool index to the engine.
     */
    static public void setStrokeType(CanvasView c, int tool) {

        // The stroke type comes from the tool index.
        StrokeSprite.Type type = PenSettings.indexToType(tool);
        boolean useThicknessNormalization = AbstractSettingView.customClearAllHidden;
        StrokeSprite.ThicknessParameter tsp = StrokeSprite.ThicknessParameter.Constant;

        // Index 1 varies width with pressure, indices 0, 2 and 5 with speed and pressure, and
        // every other index draws at constant width.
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

        // The type, the pen's combined ARGB colour and the thickness rule reach the engine only
        // when it and its viewport exist.
        if (c.engine != null && c.engine.viewportHelper != null) {
            c.engine.viewportHelper.type = type;
            if (c.penSettingInfo != null) {
                c.engine.viewportHelper.color = c.penSettingInfo.getArgb();
            }
            c.engine.viewportHelper.thicknessParameter = tsp;

        }
    }
    public ModeChangeListener modeChangeListener;
    public int stateFlags;
    public int insertType;
    public Drawable cursorDrawable;
    public IndexHolder activeHandle;
    public ArrayList<StrokeSprite> _redoStrokes;
    public ArrayList<CanvasObject> itemList;
    public PenSettings penSettingBackup;
    public SpannableStringBuilder justReleased;
    public boolean isReleased;
    public int instanceId;
    public CanvasListener canvasListener;
    public ObjectListener listener2;
    public int eraserMetaState;
    public int stylusMetaState;
    public CanvasHandler handler;
    public boolean textSettingsPending = false;
    public int defaultMode = 1;
    public boolean isVisible = true;
    public boolean isInitialized = false;
    public int scrollbarAlpha = 0;
    public boolean isSelecting = false;
    public boolean isMoving = false;
    public boolean textBoxViewsCreated = false;
    public DrawContext.ZoomListener zoomListener = new DrawContext.ZoomListener() {};
    public TextMode.Listener selectionListener = new TextMode.Listener() {};

    public interface DualBooleanCallback {
        void onHistoryChanged(boolean canUndo, boolean canRedo);
    }

    public interface ModeChangeListener {}

    public void setActionMode(int mode) {
        // Switching happens only when the engine has a renderer and the requested mode differs
        // from the current one.
        if (engine.eventListener != null && engine.getMode() != mode) {
            // A zoom lock taken when a long press opened text editing is released on any mode
            // change.
            if (isSelecting) {
                setZoomEnable(true);
                isSelecting = false;
            }
            // Mode 1 is drawing: the eraser is turned off and the pen restored. On platforms where
            // isVisible is false, leaving text mode recomputes the minimum zoom.
            if (mode == 1) {
                if (isMoving) {
                    setZoomEnable(true);
                    isMoving = false;
                }
                toggleEraser(false);
                if (isVisible) {
                    engine.setMode(1);
                } else {
                    // The previous mode is read before switching so a return from text mode (4)
                    // can be detected.
                    int previousMode = engine.getMode();
                    engine.setMode(1);
                    if (previousMode == 4 && !isVisible) {
                        updateMinZoom(getWidth(), getHeight());
                    }
                }
            } else if (mode == 2) {
                if (isMoving) {
                    setZoomEnable(true);
                    isMoving = false;
                }
                // Mode 2 is erasing. The pen index is remembered first unless it is already the
                // eraser, so switching back restores it.
                if (getMode() == 1 && penSettingInfo != null) {
                    int penType = penSettingInfo.selectedIndex;
                    if (penType != 4) {
                        lastToolType = penType;
                    }
                }
                // toggleEraser(true) selects index 4 and gives the engine the eraser size and
                // type.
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
                // Modes 3 and 4 are refused while the engine configuration is locked.
                if (engine.config.locked) {
                    return;
                }
                if (isMoving) {
                    setZoomEnable(true);
                    isMoving = false;
                }
                // Entering mode 3 remembers the pen index when coming from drawing.
                if (getMode() == 1 && penSettingInfo != null) {
                    lastToolType = penSettingInfo.selectedIndex;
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
                // Text mode builds the editor and its helper views once and hides the settings
                // panel.
                if (!textBoxViewsCreated) {
                    createTextBoxViews();
                    textBoxViewsCreated = true;
                }
                if (settingView != null) {
                    settingView.hide();
                }
                if (getMode() == 1 && penSettingInfo != null) {
                    lastToolType = penSettingInfo.selectedIndex;
                }
                // Where isVisible is false, text mode pins the zoom at 1 and turns zoom gestures
                // off. isMoving records this so the next mode change turns zoom back on.
                engine.setMode(4);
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
                    lastToolType = penSettingInfo.selectedIndex;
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
            // The mode listener must be a CanvasContainer.ModeChangeHandler. It is told the new
            // mode after the switch.
            if (modeChangeListener != null) {
                ((CanvasContainer.ModeChangeHandler) modeChangeListener).onModeChanged(mode);
            }
        }
    }

    @Override
    public final boolean isEditing() {
        // Editing is tied to the editor being visible, which is why hideEditor makes it invisible.
        return this.textEditor != null && this.textEditor.getVisibility() == VISIBLE;
    }

    public final void resetCanvas(boolean loadPreviousContent) {
        // Clears the canvas. With loadPreviousContent false the layers are simply cleared. With
        // true an undoable clear command is recorded and the cache and layer bitmaps are wiped.
        // The local stroke and object lists are emptied in both cases.
        if (engine == null) {
            return;
        }
        // A box being edited is dropped without committing: the current text is forgotten, the
        // editor emptied and hidden.
        if (isEditing()) {
            engine.textMode.currentText = null;
            textEditor.setText("");
            hideEditor();
            onEditorHidden();
        }
        // Selected objects are deselected and reported as changed, with their info, to the
        // container's handler.
        if (listener2 != null) {
            for (CanvasObject item : engine.sceneData.objects) {
                if (item.isSelected()) {
                    item.deselect();
                    DrawingObject info;
                    if (item instanceof TextObject) {
                        info = ((TextObject) item).toInfo();
                    } else if (item instanceof ImageObject) {
                        info = ((ImageObject) item).snapshot();
                    } else if (item instanceof StrokeSprite) {
                        info = ((StrokeSprite) item).toInfo();
                    } else {
                        if (!(item instanceof FillSprite)) {
                            continue;
                        }
                        info = ((FillSprite) item).toInfo();
                    }
                    ((CanvasContainer.ObjectChangeHandler) listener2).onObjectChanged(info, false);
                }
            }
        }

        // The container's undo and redo state is reset for a plain clear and refreshed for the
        // undoable one, and its clear listener is told which kind happened.
        if (listener2 != null) {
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
        // The plain clear empties the layers, finishes the renderer and reports that neither undo
        // nor redo is possible.
        if (!loadPreviousContent) {
            if (engine.eventListener != null) {
                engine.sceneData.clearLayers();
                engine.eventListener.onFinish(engine.sceneData.session, true);
                engine.notifyChanged();
                if (engine.historyListener != null) {
                    engine.historyListener.onHistoryChanged(false, false);
                }
            }
        } else {
            // A clear command is recorded only when undo is allowed, or when the session or its
            // configuration is missing.
            if (engine.sceneData.session == null || engine.sceneData.session.config == null || engine.sceneData.session.config.undoEnabled) {
                engine.sceneData.clearObjects();
                engine.sceneData.undoItems.push(new StrokeClearCommand(engine.sceneData));
            }
            if (engine.eventListener != null) {
                BitmapCache stage = engine.sceneData;
                LinkedList<TextSource> history = stage.undoItems;
                // keep only the clear commands in the history
                if (history != null) {
                    // Walking the history from the end keeps the indices of the entries not yet
                    // visited valid while entries are removed.
                    int size = history.size();
                    while (--size >= 0) {
                        TextSource command = stage.undoItems.get(size);
                        if (!(command instanceof StrokeClearCommand)) {
                            stage.undoItems.remove(command);
                        }
                    }
                }
                // Every cached file except the .nomedia marker is deleted from the cache folder.
                String cacheDirectory = stage.session.config.cacheDirectory;
                if (cacheDirectory != null) {
                    File[] files = new File(cacheDirectory).listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (!file.getName().equalsIgnoreCase(".nomedia")) {
                                file.delete();
                            }
                        }
                    }
                }
                // The background, its buffer and every layer bitmap are erased to transparent
                // before the redraw.
                if (stage.background != null && !stage.background.isRecycled()) {
                    stage.background.eraseColor(0);
                }
                if (stage.backgroundBuffer != null && !stage.backgroundBuffer.isRecycled()) {
                    stage.backgroundBuffer.eraseColor(0);
                }
                for (ScaledBitmapCanvas layer : stage.canvases) {
                    layer.bitmap.eraseColor(0);
                }
                if (stage.background != null && !stage.background.isRecycled()) {
                    stage.background.eraseColor(0);
                }
                if (stage.backgroundBuffer != null && !stage.backgroundBuffer.isRecycled()) {
                    stage.backgroundBuffer.eraseColor(0);
                }
                stage.redraw();
                engine.eventListener.onFinish(engine.sceneData.session, true);
                engine.notifyChanged();
                if (engine.historyListener != null) {
                    engine.historyListener.onHistoryChanged(engine.sceneData == null ? false : engine.sceneData.canUndo(), engine.sceneData != null ? engine.sceneData.canRedo() : false);
                }
            }
        }
        // The local lists are emptied, or created when missing, after either kind of clear.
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

    public boolean deleteSelectedObject() {
        // Deletes the first selected image or text object found. Selected strokes and fills are
        // passed over. Each branch returns right after removing, so the iteration never continues
        // over the changed list.
        for (CanvasObject item : engine.sceneData.objects) {
            if (item.isSelected()) {
                // An image is reported to the container, removed, and the view returns to its
                // default mode. The history listener then sees the new undo and redo state.
                if (item instanceof ImageObject) {
                    if (listener2 != null) {
                        DrawerListener info = ((ImageObject) item).snapshot();
                        ((CanvasContainer.ObjectChangeHandler) listener2).onObjectChanged(info, false);
                    }
                    engine.sceneData.remove(item);
                    setActionMode(defaultMode);
                    engine.notifyChanged();
                    if (engine.historyListener != null) {
                        engine.historyListener.onHistoryChanged(engine.sceneData.canUndo(), engine.sceneData.canRedo());
                    }
                    return true;
                } else if (item instanceof TextObject) {
                    // A text object is committed first, then reported and removed. The editor is
                    // hidden and emptied, and the scene is redrawn.
                    engine.textMode.commit(engine);
                    if (listener2 != null) {
                        TextBoxInfo info = ((TextObject) item).toInfo();
                        ((CanvasContainer.ObjectChangeHandler) listener2).onObjectChanged(info, false);
                    }
                    engine.sceneData.remove(item);
                    item.deselect();
                    hideEditor();
                    onEditorHidden();
                    if (textEditor != null) {
                        textEditor.setText("");
                    }
                    engine.redraw(true);
                    if (engine.historyListener != null) {
                        engine.historyListener.onHistoryChanged(engine.sceneData.canUndo(), engine.sceneData.canRedo());
                    }
                    return true;
                }
            }
        }
        // With nothing selected, a visible editor is still closed and emptied, which counts as a
        // deletion.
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
        // Injects a touch given in view coordinates. It is ignored when the scene data is missing.
        BitmapCache stage = engine.sceneData;
        if (stage == null) {
            return;
        }
        PointF touchPoint = new PointF(x, y);
        float[] coordinates = new float[2];
        coordinates[0] = touchPoint.x;
        coordinates[1] = touchPoint.y;
        // The point is mapped through the session's base matrix before the event is built.
        stage.session.baseMatrix.mapPoints(coordinates);
        PointF converted = new PointF(coordinates[0], coordinates[1]);
        // 1 = stylus button, 2 = eraser
        int metaState = 0;
        // flags 1 adds the stylus meta state and 2 the eraser meta state that init chose for the
        // platform release. Any other value sends no meta state.
        if (flags != 0) {
            if (flags == 1) {
                metaState = stylusMetaState;
            } else if (flags == 2) {
                metaState = eraserMetaState;
            }
        }
        // Only a PenBase renderer receives the event. It goes through handleTouchEvent, which also
        // picks the input method from the meta state.
        if (engine.eventListener instanceof PenBase) {
            MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, converted.x, converted.y, 1.0F, 1.0F, metaState, 0.0F, 0.0F, 0, 0);
            handleTouchEvent(event);
            event.recycle();
        }
    }

    public final void init() {
        // Sets up a fresh engine and the settings objects. onAttachedToWindow runs it again when
        // restoring, so each run replaces the engine and settings.
        isReleased = false;
        // The instance id comes from hashCode and names this view's own cache subfolder.
        instanceId = hashCode();
        CanvasConfig config = (engine = new CanvasSession(this)).config;
        int id = instanceId;
        String directory = String.valueOf(config.cacheDirectory);
        // The configured cache folder gets "/" plus the instance id appended, so views do not
        // share cached files.
        config.cacheDirectory = new StringBuilder(directory).append("/").append(Integer.toString(id)).toString();
        try {
            String path = String.valueOf(config.cacheDirectory);
            String nomediaPath = new StringBuilder(path).append("/.nomedia").toString();
            new File(nomediaPath).createNewFile();
        } catch (IOException e) {
            // the .nomedia marker is optional
        }
        // The engine gets the same instance id as the view.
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
        (brushSettings = new FillingManager(0)).listener = toolCallback;
        brushSettings.canvasContext = engine;
        // Touch code posts its long-press messages to this handler.
        handler = new CanvasHandler();
        // The view's own long click is consumed, because long presses are handled through message
        // 2.
        setOnLongClickListener(new LongClickListener());
        // meta state values that mark stylus button and eraser input on each platform version
        String sdkVersion = Build.VERSION.RELEASE;
        // The meta-state values and hover support are chosen by platform release prefix. Releases
        // not starting with "2.3", "3" or "4" keep both meta states at 0 and isVisible true.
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
        // Scene changes are reported through objectListener2, which keeps the wrapper's SObjects
        // in step.
        engine.sceneData.listener = objectListener2;
        // Hover forwarding is only set up on releases starting with "4".
        if (hoverHelper == null && sdkVersion.startsWith("4")) {
            hoverHelper = new HoverHolder();
        }
    }

    @Override
    public final void onEditorHidden() {
        // Runs only after the editor is really hidden.
        if (isEditing()) {
            return;
        }
        // Panel settings captured in changeListener are applied once and the pending flag is
        // cleared.
        if (textSettingsPending && changeListener != null) {
            applySettings(changeListener);
            textSettingsPending = false;
        }
    }

    public final void resizeCanvas() {
        // Gives the engine the view bounds and rebuilds the layers at that size. An out-of-memory
        // error during allocation ends the call with the old layers kept.
        try {
            engine.setBounds(bounds);
            Rect viewBounds = bounds;
            if (engine.sceneData != null) {
                engine.config.canvasRect = new Rect(viewBounds);
                // Layers are created with the canvas rectangle's width and height.
                engine.sceneData.createLayers(new int[]{1}, new int[]{engine.config.canvasRect.width()}, new int[]{engine.config.canvasRect.height()});
            }
        } catch (OutOfMemoryError e) {
            return;
        }
        // canvasBounds switches from its 800 by 480 default to the engine configuration's bounds.
        canvasBounds = new RectF(engine.config.getBounds());
        // When a renderer exists, the five layer canvases are reset to scale 1. The base matrix is
        // rebuilt from layer 0's scale and offset, its inverse stored, and the renderer's
        // transform reset.
        if (engine.eventListener != null) {
            float newScale = 1.0F;
            if (engine.sceneData != null) {
                ScaledBitmapCanvas clearCanvas = engine.sceneData.canvases.get(0);
                clearCanvas.scale = 1.0F;
                clearCanvas.updateMatrix();
                ScaledBitmapCanvas mirrorCanvas = engine.sceneData.canvases.get(3);
                mirrorCanvas.scale = 1.0F;
                mirrorCanvas.updateMatrix();
                ScaledBitmapCanvas previewCanvas = engine.sceneData.canvases.get(2);
                previewCanvas.scale = 1.0F;
                previewCanvas.updateMatrix();
                ScaledBitmapCanvas saveCanvas = engine.sceneData.canvases.get(4);
                saveCanvas.scale = 1.0F;
                saveCanvas.updateMatrix();
                ScaledBitmapCanvas tempCanvas = engine.sceneData.canvases.get(1);
                tempCanvas.scale = 1.0F;
                tempCanvas.updateMatrix();
            }
            if (engine.sceneData != null) {
                newScale = engine.sceneData.canvases.get(0).scale;
            }
            PointF newOffset;
            if (engine.sceneData == null) {
                newOffset = new PointF();
            } else {
                newOffset = new PointF(engine.sceneData.canvases.get(0).offset);
            }
            // The base matrix scales first and then translates by the negated offset, and
            // inverseMatrix holds its inverse for mapping touches back.
            engine.baseMatrix = new Matrix();
            engine.baseMatrix.setScale(newScale, newScale);
            engine.baseMatrix.postTranslate(-newOffset.x, -newOffset.y);
            engine.baseMatrix.invert(engine.inverseMatrix);
            Renderer tool = engine.eventListener;
            Rect dirty = new Rect();
            tool.resetTransform(engine);
        }
        // Layers are refreshed and fully redrawn after the transform reset.
        engine.updateLayers();
        engine.redraw(true);
        // A new zoom controller is created from the current bounds, so zoom restarts at its
        // defaults after every resize.
        zoomController = new DrawContext(getContext(), bounds, new Rect());
        zoomController.zoomListener = zoomListener;
        if (engine.eventListener != null) {
            if (engine.sceneData != null) {
                engine.sceneData.redraw();
                engine.eventListener.onFinish(engine, false);
                engine.eventListener.onFinish(engine, true);
                engine.notifyChanged();
            }
        }
        // The text and select modes get their listeners again after each resize.
        engine.textMode.listener = selectionListener;
        engine.selectMode.listener = modeListener;
    }

    public final Bitmap createCanvasBitmap(boolean eraseTopLayer) {
        // Returns a flattened image of the canvas. It is null without an engine and is sized like
        // layer 3.
        if (engine == null) {
            return null;
        }
        Bitmap layerBitmap = engine.sceneData.getLayerBitmap(3);
        Bitmap bitmap = Bitmap.createBitmap(layerBitmap.getWidth(), layerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // While locked, only layer 3 is copied.
        if (engine.config.locked) {
            canvas.drawBitmap(engine.sceneData.getLayerBitmap(3), 0.0F, 0.0F, null);
        } else {
            // Layer 4 is either redrawn from the scene or erased, depending on eraseTopLayer,
            // before the unselected objects are drawn onto it.
            if (!eraseTopLayer) {
                engine.sceneData.redraw();
            } else {
                engine.sceneData.canvases.get(4).bitmap.eraseColor(0);
            }
            LinkedList<CanvasObject> images = engine.sceneData.getObjects(ImageObject.class);
            LinkedList<CanvasObject> unselectedImages = engine.sceneData.getUnselectedObjects(ImageObject.class);
            engine.sceneData.getObjects(TextObject.class);
            LinkedList<CanvasObject> unselectedTexts = engine.sceneData.getUnselectedObjects(TextObject.class);
            // The first selected object is marked selected so the scene draws it in its selected
            // state afterwards.
            ArrayList<CanvasObject> selectedObjects = engine.sceneData.getSelectedObjects();
            CanvasObject selectedObject;
            if (selectedObjects.size() != 0) {
                selectedObject = selectedObjects.get(0);
                selectedObject.selected = true;
            } else {
                selectedObject = null;
            }
            // Unselected images and texts go onto layer 4, which is composed first with layer 3 on
            // top.
            engine.sceneData.drawObjects(4, unselectedImages, null);
            engine.sceneData.drawObjects(4, unselectedTexts, null);
            canvas.drawBitmap(engine.sceneData.getLayerBitmap(4), 0.0F, 0.0F, null);
            canvas.drawBitmap(engine.sceneData.getLayerBitmap(3), 0.0F, 0.0F, null);
            // Layer 4 is cleared and the scene redrawn, so the live canvas no longer shows the
            // temporary composite.
            engine.sceneData.clearLayer(4);
            engine.sceneData.redraw();
            // draw the top layer back as it was
            if (selectedObjects.size() == 0) {
                // With nothing selected, only the unselected images are drawn back onto layer 4.
                engine.sceneData.drawObjects(4, unselectedImages, null);
            } else {
                // A selected text object has the images drawn back. Its selected flag is then
                // cleared and the texts are drawn with it highlighted.
                if (selectedObject instanceof TextObject) {
                    engine.sceneData.drawObjects(4, unselectedImages, null);
                    selectedObject.selected = false;
                    engine.sceneData.drawObjects(4, unselectedTexts, selectedObject);
                    return bitmap;
                }
                // When the selection is neither text nor image, the top layer is left as the scene
                // redraw made it.
                if (!(selectedObject instanceof ImageObject)) {
                    return bitmap;
                }
                engine.sceneData.drawObjects(4, images, selectedObject);
            }
            engine.sceneData.drawObjects(4, unselectedTexts, null);
        }
        return bitmap;
    }

    public void hideSoftInput() {
        ((InputMethodManager) getContext().getSystemService("input_method"))
                .hideSoftInputFromWindow(getWindowToken(), 2);
        // Any text being edited in text mode is committed after the keyboard is hidden.
        if (isEditing()) {
            if (engine != null && engine.getMode() == 4) {
                engine.textMode.commit(engine);
            }
        }
    }

    public Bitmap getBackgroundImage() {
        // Composes the page background from header, tiled body and footer drawables scaled to the
        // background buffer's width. It returns null without an engine, without a background, or
        // while locked.
        if (engine != null) {
            BitmapCache stage = engine.sceneData;
            if (stage != null && (stage.background != null || stage.backgroundBuffer != null)) {
                CanvasConfig config = engine.config;
                if (config.locked) {
                    return null;
                }
                // The result is sized from the configuration's background rectangle, while the
                // drawables are laid out across the background buffer's width and height.
                Bitmap bitmap = Bitmap.createBitmap(config.backgroundRect.width(), engine.config.backgroundRect.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Bitmap background = engine.sceneData.background;
                int width = engine.sceneData.backgroundBuffer.getWidth();
                int height = engine.sceneData.backgroundBuffer.getHeight();
                float headerHeight = 0.0F;
                BitmapDrawable header = engine.sceneData.headerDrawable;
                if (header != null) {
                    int intrinsicWidth = header.getIntrinsicWidth();
                    // The header keeps its aspect ratio at the buffer's width. A 400 by 60 header
                    // drawn 800 wide is 120 tall.
                    headerHeight = engine.sceneData.headerDrawable.getIntrinsicHeight() * ((float) width / intrinsicWidth);
                    engine.sceneData.headerDrawable.setBounds(0, 0, width, (int) headerHeight);
                    engine.sceneData.headerDrawable.draw(canvas);
                }
                BitmapDrawable body = engine.sceneData.bodyDrawable;
                if (body != null) {
                    int intrinsicWidth = body.getIntrinsicWidth();
                    // Body tiles are scaled the same way and stacked from the header's bottom down
                    // to the buffer's height. A tile height that truncates to 0 stops the loop.
                    float tileHeight = engine.sceneData.bodyDrawable.getIntrinsicHeight() * ((float) width / intrinsicWidth);
                    int nextTop;
                    // tile the body drawable down to the bottom of the background
                    for (int top = (int) headerHeight; top <= height && (int) tileHeight != 0; top = nextTop) {
                        Drawable tile = engine.sceneData.bodyDrawable;
                        nextTop = (int) (top + tileHeight);
                        tile.setBounds(0, top, width, nextTop);
                        engine.sceneData.bodyDrawable.draw(canvas);
                    }
                }
                BitmapDrawable footer = engine.sceneData.footerDrawable;
                if (footer != null) {
                    int intrinsicWidth = footer.getIntrinsicWidth();
                    // The footer is anchored to the bottom, ending at the buffer's height.
                    float footerHeight = engine.sceneData.footerDrawable.getIntrinsicHeight() * ((float) width / intrinsicWidth);
                    engine.sceneData.footerDrawable.setBounds(0, (int) (height - footerHeight), width, height);
                    engine.sceneData.footerDrawable.draw(canvas);
                }
                return bitmap;
            }
        }
        return null;
    }
    public int deleteButtonWidth;
    public TextSettings textSet;
    public LinkedList<DrawingObject> reObjectInfos;
    public PenSettings currentPenSettings;
    public int objectId = -1;
    public boolean spansInitialized = false;
    public int textSize = 10;
    public boolean drawableEnabled = true;
    public int textBoxWidth = 200;
    public int textBoxHeight = 200;
    public boolean removeLongPressStroke = true;

    public static enum ObjectType {
        None, Stroke, Image, Text
    };

    public interface OnEventListener {
        void onEvent();
    }

    public byte[] getData() {
        // Returns the canvas as PNG bytes, or null without an engine. PNG ignores the quality
        // argument.
        if (engine == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Bitmap bitmap = createCanvasBitmap(false);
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
        // Collects snapshots of selected images, first from the current objects and then from the
        // list filterReObjects returns.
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

    public int getMaxTextSize() {
        // Finds the largest size, in the units setFontSize uses, at which the current text still
        // fits the box. It returns 20 when nothing is edited or the text is empty.
        int maxTextSizeValue = 20;
        if (isEditing() && textEditor.getText().length() > 0) {
            if (textEditor.getLineCount() > 0) {
                SpannableStringBuilder measureText = new SpannableStringBuilder(textEditor.getText());
                Canvas canvas = new Canvas();
                // The measure width is the editor's width less its horizontal padding.
                Rect editRegion = new Rect(0, 0, textEditor.getWidth() - textEditor.getPaddingLeft() - textEditor.getPaddingRight(), textEditor.getHeight());
                Rect bufComputeLineRegion = new Rect();
                TextPaint measurePaint = new TextPaint();
                measurePaint.setAntiAlias(true);
                // A DynamicLayout follows changes to its text, so each new size span reflows it
                // before the last line is read.
                DynamicLayout measueLayout = new DynamicLayout(measureText, measurePaint, editRegion.width(), textEditor.getLayout() != null ? textEditor.getLayout().getAlignment() : null, 1.0f, 0.0f, false);

                int padding = textEditor.getPaddingTop() + textEditor.getPaddingBottom();
                // The search starts from the viewport's text size and tries one size larger on
                // each pass.
                int size = engine.viewportHelper.textSize;
                Object[] spans = measureText.getSpans(0, measureText.length(), AbsoluteSizeSpan.class);
                // grow the size until the last line no longer fits into the available height
                if (spans.length > 0) {
                    AbsoluteSizeSpan old = (AbsoluteSizeSpan) spans[0];
                    // The loop stops at the first size whose last line reaches the available
                    // height less padding, and returns one less. Starting at 10 with 14 the first
                    // to overflow gives 13. The first trial is already one above the start, so the
                    // result is never below it.
                    do {
                        ++size;
                        measureText.removeSpan(old);
                        old = new AbsoluteSizeSpan(size * 4);
                        measureText.setSpan(old, 0, measureText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        measueLayout.draw(canvas);
                        measueLayout.getLineBounds(measueLayout.getLineCount() - 1, bufComputeLineRegion);
                    } while (bufComputeLineRegion.bottom < (availableTextHeight - padding));
                    // Without an existing size span the loop is the same but adds spans without
                    // removing the previous one.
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

    public int getMode() {
        // Only modes 1 to 5 are passed through. Any other engine mode, or a missing engine, gives
        // -1.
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

    public LinkedList<DrawingObject> getObjectInfos() {
        // A copy of the current pen settings is saved before collecting the infos of every
        // selected object. Strokes also count when keepSelected is set.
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
        // Creates pen settings lazily with penCallback as listener.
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

    public float getScale() {
        // Returns 0 without a zoom controller, which collapses every scaled term in the placement
        // helpers.
        if (zoomController != null) {
            return zoomController.getZoom();
        } else {
            return 0;
        }
    }

    public RectF getSelectedObjectBounds() {
        // Uses the first selected object's bounds. Without a selection, a visible editor's content
        // area is returned. Otherwise the rect is empty.
        RectF boundingRect = new RectF();
        ArrayList<CanvasObject> selectedObjects = engine.sceneData.getSelectedObjects();
        if (selectedObjects.size() != 0) {
            boundingRect = selectedObjects.get(0).m_bounds;
        } else if (isEditing()) {
            // The editor's rectangle starts at its content origin, its margins plus padding.
            Point p = getTextBoxPosition();
            boundingRect = new RectF(0, 0, getTextBoxWidth(), getTextBoxHeight());
            boundingRect.offset(p.x, p.y);
        }
        return boundingRect;
    }

    public ObjectType getSelectedObjectType() {
        // Reports the kind of the first selected object. A visible editor with nothing selected
        // counts as text.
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
        // Collects infos of selected strokes, or strokes with keepSelected, from the current
        // objects and then from the list filterReObjects returns.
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
        if (spanCache[6] != null)
            return ((AlignmentSpan) spanCache[6]).getAlignment();
        else
            return textAlignment;
    }

    public int getTextAttribute() {
        // Returns the style bits last passed to applyStyleFlags, which stores them in lastRawY.
        return lastRawY;
    }

    @Override
    public Layout.Alignment getTextBoxAlignment() {
        return textAlignment;
    }

    @Override
    public int getTextBoxHeight() {
        // The content height, without padding, or 0 without an editor.
        if (textEditor == null) {
            return 0;
        } else {
            return (int) (textEditor.getHeight() - textEditor.getPaddingTop() - textEditor.getPaddingBottom());
        }
    }

    @Override
    public Point getTextBoxPosition() {
        // A missing editor is created first. When it still cannot be created, (0, 0) is returned.
        if (textEditor == null) {
            createTextBoxViews();
        }
        Point textPoint;
        if (textEditor == null) {
            textPoint = new Point(0, 0);
            return textPoint;
        }
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
        // The position is the editor's margins plus its padding, that is where the text starts.
        textPoint = new Point(p.leftMargin + textEditor.getPaddingLeft(), p.topMargin + textEditor.getPaddingTop());

        return textPoint;
    }

    @Override
    public Editable getTextBoxText() {
        // A copy of the text is returned, so changes to it do not reach the editor.
        if (textEditor == null) {
            return new SpannableStringBuilder();
        } else {
            return new SpannableStringBuilder(textEditor.getText());
        }
    }

    @Override
    public int getTextBoxWidth() {
        if (textEditor == null) {
            return 0;
        } else {
            // Before layout the editor has no width, so the default box width is reported instead.
            if(textEditor.getWidth() == 0)
                return textBoxWidth;
            else
                return textEditor.getWidth() - textEditor.getPaddingLeft() - textEditor.getPaddingRight();
        }
    }

    public int getTextColor() {
        // Falls back to the palette's border colour when no text settings exist.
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
        // Collects infos of selected text objects from the current objects and then from the list
        // filterReObjects returns.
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
        CanvasSession engine = this.engine;
        // Defaults to true while the engine or its viewport is missing.
        if (engine != null) {
            StrokeSettings viewportHelper = engine.viewportHelper;
            if (viewportHelper != null) {
                return viewportHelper.longClickSelectOption;
            }
        }
        return true;
    }

    /**
     * Returns a text setting information for the TextObject. Defaults are the
     * starting traits of every TextObject that is being created.
     * 
     * @return the TextSettings used when a TextObject is created
     */
    public TextSettings getTextSettingInfo() {
        // Creates text settings lazily with textCallback as listener.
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
        	// While editing, the size comes from the first size span divided by 4. A 40 px span
        	// reports 10.
        	SpannableStringBuilder selectedText = (SpannableStringBuilder) textEditor.getText();
            textSizeSpans = selectedText.getSpans(0, selectedText.length(),AbsoluteSizeSpan.class);
            if (textSizeSpans.length > 0) {
                return textSizeSpans[0].getSize() / 4;
            }
        }

        // 텍스트가 선택되지 않은 경우 캐시된 값을 반환한다.
        if (spanCache[5] == null) {
            // Otherwise the cached size span is used, or 10 when there is none.
            return 10;
        } else {
            return ((AbsoluteSizeSpan) spanCache[5]).getSize() / 4;
        }
    }

    public boolean getTouchEventDispatchMode() {
        // The value setTouchEventDispatchMode stored.
        return hasPendingChanges;
    }

    /**
     * Returns the zoom factor.<br>
     * A zoom factor of less than 1 will be used to describe the scaling down of
     * a drawn object. A factor greater than 1 is used to describe the scaling
     * up.
     */
    public float getZoomLevel() {
        // The zoom controller's zoom, or 0 when none exists.
        return zoomController != null ? zoomController.getZoom() : 0;
    }

    public final void touchObjectList() {
        engine.sceneData.getClass();
    }

    public final void setViewSize(int width, int height) {
        // Any visible editor is hidden first, because its position would no longer match the new
        // size.
        if (isEditing()) {
            hideEditor();
        }
        // The new bounds start at the origin with the given size.
        Rect rect = bounds = new Rect(0, 0, width, height);
        CanvasSession engine = this.engine;
        if (engine != null) {
            // An out-of-memory error while resizing the layers ends the call with bounds already
            // replaced.
            try {
                engine.setBounds(rect);
                CanvasSession session = this.engine;
                Rect viewBounds = bounds;
                if (session.sceneData != null) {
                    StrokeSettings viewportHelper = session.viewportHelper;
                    viewportHelper.bounds = new Rect(viewBounds);
                    session.sceneData.resizeLayers(new int[]{1}, new int[]{session.viewportHelper.bounds.width()}, new int[]{session.viewportHelper.bounds.height()});
                }
            } catch (OutOfMemoryError e) {
                return;
            }

            CanvasSession session = this.engine;
            // When a transform listener exists, every layer returns to scale 1, the base matrix
            // and its inverse are rebuilt from layer 0, and the listener is told.
            if (session.transformListener != null) {
                // reset every layer to scale 1 and rebuild the view matrices
                BitmapCache sceneData = session.sceneData;
                float scale = 1.0F;
                if (sceneData != null) {
                    ScaledBitmapCanvas layer = sceneData.canvases.get(0);
                    layer.scale = 1.0F;
                    layer.updateMatrix();
                    ScaledBitmapCanvas layer3 = session.sceneData.canvases.get(3);
                    layer3.scale = 1.0F;
                    layer3.updateMatrix();
                    ScaledBitmapCanvas layer2 = session.sceneData.canvases.get(2);
                    layer2.scale = 1.0F;
                    layer2.updateMatrix();
                    ScaledBitmapCanvas layer4 = session.sceneData.canvases.get(4);
                    layer4.scale = 1.0F;
                    layer4.updateMatrix();
                    ScaledBitmapCanvas layer1 = session.sceneData.canvases.get(1);
                    layer1.scale = 1.0F;
                    layer1.updateMatrix();
                }
                BitmapCache scaleSource = session.sceneData;
                if (scaleSource != null) {
                    scale = scaleSource.canvases.get(0).scale;
                }
                BitmapCache offsetSource = session.sceneData;
                PointF offset;
                if (offsetSource == null) {
                    offset = new PointF();
                } else {
                    offset = new PointF(offsetSource.canvases.get(0).offset);
                }
                (session.baseMatrix = new Matrix()).setScale(scale, scale);
                // The base matrix scales first and then translates by the negated offset.
                session.baseMatrix.postTranslate(-offset.x, -offset.y);
                session.baseMatrix.invert(session.inverseMatrix);
                CanvasSession.TransformListener transformListener = session.transformListener;
                new Rect();
                transformListener.onTransformChanged(session);
            }

            // The engine's transform is reset after the matrix rebuild.
            this.engine.resetTransform();
            // remember the size when the zoom controller is not set yet
            if (zoomController != null) {
                zoomController.viewBounds = bounds;
            } else {
                // The size is parked in gestureCount and pendingActionCount with changed set, for
                // use once a zoom controller exists.
                this.changed = true;
                this.gestureCount = width;
                this.pendingActionCount = height;
            }
        }
    }

    public final void createTextBoxViews() {
        // Nothing is built unless the parent is a RelativeLayout, because every view is positioned
        // through RelativeLayout margins.
        if (!(getParent() instanceof RelativeLayout)) {
            return;
        }
        ViewGroup parent = (RelativeLayout) getParent();
        // A new loader is made on every call, so assetPath changes from setSettingView are picked
        // up.
        resourceLoader = new LabeledTextView(context, assetPath);
        if (textEditor == null) {
            // The editor is built once. Later calls only add helper views that are still missing.
            EditText text = textEditor = new EditText(context);
            // setCursorColor is not part of the standard EditText API. Where it is absent, the
            // lookup fails and the editor is still built.
            try {
                EditText.class.getMethod("setCursorColor", int.class).invoke(text, -16777216);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
            // The menu the editor opens is remembered so hideEditor can close it.
            textEditor.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                    CanvasView.this.contextMenu = menu;
                }
            });
            // The hint comes from the settings panel when one is attached.
            AbstractSettingView hintSource = settingView;
            if (hintSource != null) {
                textEditor.setHint(hintSource.getHintText());
            } else {
                textEditor.setHint("Insert Text");
            }
            textEditor.setRawInputType(147457);
            textEditor.setGravity(48);
            // textWatcher keeps spans and box size in step with edits.
            textEditor.addTextChangedListener(textWatcher);
            // Two nine-patch backgrounds are loaded: one for a selected box and one for a box
            // accepting typing. The editor starts with the typing one and 40 px padding on every
            // side.
            backgroundDrawable = resourceLoader.loadNinePatchDrawable("/textbox1.9.png");
            Drawable drawable = pressedDrawable = resourceLoader.loadNinePatchDrawable("/textbox2.9.png");
            textEditor.setBackgroundDrawable(drawable);
            textEditor.setPadding(40, 40, 40, 40);
            if (parent != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textBoxWidth, textBoxHeight);
                // New views go before the settings panel in the parent's children, so the panel
                // stays on top. Without a panel the index is -1 and the view is appended.
                int indexOfChild = parent.indexOfChild(settingView);
                parent.addView(textEditor, indexOfChild, params);
            }
            // touchListener handles resizing and dragging from the editor itself.
            textEditor.setOnTouchListener(touchListener);
            if (Build.VERSION.RELEASE.startsWith("4")) {
                // Hover forwarding is installed only on releases starting with "4", where init
                // created the holder.
                textEditor.setOnHoverListener(hoverHelper.hoverForwarder);
            }
            textEditor.setOnFocusChangeListener(focusListener);
            // The editor starts hidden (4 is INVISIBLE), so isEditing is false until a box is
            // opened.
            textEditor.setVisibility(4);
        }
        // The move handle is only built when buttonsVisible is false. Its size is recorded from
        // its bitmap once it is attached.
        if (!buttonsVisible && handleButton == null) {
            (handleButton = new ImageButton(context)).setBackgroundColor(0);
            Bitmap bitmap = resourceLoader.loadBitmap("/bt_text_move.png");
            if (bitmap != null) {
                handleButton.setImageBitmap(bitmap);
                if (parent != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    int indexOfChild = parent.indexOfChild(settingView);
                    parent.addView(handleButton, indexOfChild, params);
                    // handleWidth replaces its default of 10 here.
                    handleWidth = bitmap.getWidth();
                    handleHeight = bitmap.getHeight();
                }
            }
            handleButton.setOnTouchListener(textTouchListener);
            handleButton.setVisibility(4);
        }
        // The close button's height is taken from its background bitmap and later used as the
        // handle's height too.
        if (closeButton == null) {
            (closeButton = new ImageButton(context)).setBackgroundDrawable(resourceLoader.loadDrawable("/ploating_popup_text_n.png"));
            Drawable drawable = resourceLoader.loadDrawable("/ploating_popup_icon_delete_n.png");
            Bitmap bitmap = resourceLoader.loadBitmap("/ploating_popup_text_n.png");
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
            closeButton.setOnTouchListener(deleteTouchListener);
            closeButton.setVisibility(4);
        }
        // The arrow's size comes from its bitmap and drives the handle and arrow offsets.
        if (imageView == null) {
            imageView = new ImageView(context);
            Drawable drawable = resourceLoader.loadDrawable("/ploating_popup_picker_down.png");
            Bitmap bitmap = resourceLoader.loadBitmap("/ploating_popup_picker_down.png");
            if (drawable != null && bitmap != null) {
                imageView.setImageDrawable(drawable);
                if (parent != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                    int indexOfChild = parent.indexOfChild(settingView);
                    parent.addView(imageView, indexOfChild, params);
                    imageView.setPadding(0, 0, 0, 0);
                    pickerArrowWidth = bitmap.getWidth();
                    pickerArrowHeight = bitmap.getHeight();
                }
            }
            imageView.setVisibility(4);
        }
    }

    public final void initEngine() {
        setActionMode(engine.getMode());
        // The span cache is filled from the viewport's text colour and size. Slot 5 uses four
        // times the size, matching setFontSize.
        spanCache[0] = new ForegroundColorSpan(engine.viewportHelper.textColor);
        spanCache[1] = new StyleSpan(Typeface.BOLD);
        spanCache[2] = new StyleSpan(Typeface.ITALIC);
        spanCache[3] = new UnderlineSpan();
        spanCache[4] = new StrikethroughSpan();
        spanCache[5] = new AbsoluteSizeSpan(engine.viewportHelper.textSize * 4);
        // Slot 6 starts as a TextAlignmentSpan. setTextAlignment later replaces it with a span
        // that reports textAlignment.
        spanCache[6] = new TextAlignmentSpan(this);
        spansInitialized = true;

        // Preferences are loaded once, on first use.
        if (actionHandler == null) {
            actionHandler = new SettingPreferences(getContext());
        }
    }

    public final boolean isPortrait() {
        // Portrait means rotation 0 or 180, so the answer depends on the display's natural
        // orientation.
        int or = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        if (or == Surface.ROTATION_0 || or == Surface.ROTATION_180) {
            return true;
        }
        return false;
    }

    public final void applyZoom(float value) {
        // Zoom is applied only while enabled and once a controller exists.
        if (zoomEnabled && zoomController != null) {
            zoomController.setZoom(value);
        }
    }

    public int drawingMode = 1;

    // Restores the saved canvas contents when a restore is pending.
    @Override
    public final void onAttachedToWindow() {
        // Restores a memo saved on detach. Without a pending restore only the history listener is
        // told and the flags are reset, and nothing is read.
        if (!this.cacheKept) {
            return;
        }
        // A fresh engine and layers are created before the saved data is read into them.
        this.init();
        this.resizeCanvas();
        CanvasSession session = this.engine;
        // Sprites waiting from before are discarded.
        if (session.pendingSprites != null) {
            session.pendingSprites.clear();
            session.pendingSprites = null;
        }
        String sDir = session.viewportHelper.cacheDirectory;
        String sUri = String.valueOf(session.saveId);
        // Saved files live in a folder named after the session's save id under the viewport's
        // cache folder.
        File dir = new File(sDir, sUri);
        // a read shorter than expected leaves the saved files in place and skips the restore
        restore:
        if (dir.exists()) {
            byte[] parseByteData = null;
            // The sprite description must be read whole. available() is taken as its size, and a
            // shorter read, a missing file or any read error abandons the restore and leaves the
            // files in place.
            File SPRITES_FILE = new File(dir, "sprites.raw");
            FileInputStream is = null;
            try {
                is = new FileInputStream(SPRITES_FILE);
                int available = is.available();
                parseByteData = new byte[available];
                // break restore leaves the labelled block, but the finally below still closes the
                // stream.
                if (is.read(parseByteData) != available) {
                    break restore;
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                break restore;
            } catch (IOException e2) {
                e2.printStackTrace();
                break restore;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            byte[] fixedStrokeImg = null;
            File FIXED_STROKE_FILE = new File(dir, "fixedStroke.png");
            is = null;
            try {
                is = new FileInputStream(FIXED_STROKE_FILE);
                // The fixed-stroke image is optional. A missing file is only logged, while a short
                // read abandons the restore.
                int length = (int) FIXED_STROKE_FILE.length();
                fixedStrokeImg = new byte[length];
                if (is.read(fixedStrokeImg) != length) {
                    break restore;
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            byte[] fixedStrokeImg2 = null;
            File FIXED_STROKE_FILE2 = new File(dir, "fixedStroke2.png");
            is = null;
            try {
                is = new FileInputStream(FIXED_STROKE_FILE2);
                int length = (int) FIXED_STROKE_FILE2.length();
                fixedStrokeImg2 = new byte[length];
                if (is.read(fixedStrokeImg2) != length) {
                    break restore;
                }
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            // Image pixel files are read in natural name order, so the n-th image record below
            // takes the n-th file.
            File[] iListFiles = dir.listFiles(new RawFileFilter());
            Arrays.sort(iListFiles, new NaturalOrderComparator());
            List<ByteBuffer> livBuffer = new Vector<>();
            if (iListFiles != null) {
                for (File file : iListFiles) {
                    is = null;
                    try {
                        is = new FileInputStream(file);
                        ByteBuffer livBuf = ByteBuffer.allocate((int) file.length());
                        // A short read of any pixel file abandons the restore. Files that fail to
                        // open are skipped, which shifts later images onto earlier records.
                        int readBytes = is.read(livBuf.array());
                        if (readBytes == livBuf.array().length) {
                            livBuffer.add(livBuf);
                        } else {
                            break restore;
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                }
            }
            session.sceneData.reset();
            session.sceneData.reset();
            if (fixedStrokeImg != null) {
                byte[] data = fixedStrokeImg;
                BitmapCache bC = session.sceneData;

                // Each fixed image is decoded and copied into a new ARGB bitmap after the cache's
                // bitmaps and object list are reset.
                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data.length);
                bC.releaseBitmap();
                bC.invalidate();
                // The object list is replaced, so the records below rebuild it from scratch.
                bC.objects = new LinkedList<>();
                if (decodeByteArray != null && bC.fixedStroke != null)
                    bC.fixedStroke.recycle();

                if (decodeByteArray != null) {
                    try {
                        bC.fixedStroke = Bitmap.createBitmap(decodeByteArray.getWidth(), decodeByteArray.getHeight(), Bitmap.Config.ARGB_8888);
                        if (bC.fixedStroke != null) new Canvas(bC.fixedStroke).drawBitmap(decodeByteArray, 0, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The second image runs the same reset and restores layer 3's fixed picture.
            if (fixedStrokeImg2 != null) {
                byte[] data = fixedStrokeImg2;
                BitmapCache bC = session.sceneData;

                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(data, 0, data.length);
                bC.releaseBitmap();
                bC.invalidate();
                bC.objects = new LinkedList<>();
                if (decodeByteArray != null && bC.fixedStroke2 != null)
                    bC.fixedStroke2.recycle();

                if (decodeByteArray != null) {
                    try {
                        bC.fixedStroke2 = Bitmap.createBitmap(decodeByteArray.getWidth(), decodeByteArray.getHeight(), Bitmap.Config.ARGB_8888);
                        if (bC.fixedStroke2 != null) new Canvas(bC.fixedStroke2).drawBitmap(decodeByteArray, 0, 0, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            BitmapCache bC = session.sceneData;

            int i = 0;

            // A missing sprite description stops the call here with an exception.
            if (parseByteData == null)
                throw new NullPointerException("parseByteData is null");
            ByteBuffer buffer = ByteBuffer.allocate(parseByteData.length);
            if (buffer != null) {
                buffer.put(parseByteData);
                buffer.rewind();

                // The file must start with the header tag. The stored name that follows is read
                // and skipped.
                if (-65535 == buffer.getInt()) {
                    int fileNameSize = buffer.getInt();
                    byte[] fileNameBytes = new byte[fileNameSize];
                    buffer.get(fileNameBytes, 0, fileNameSize);

                    // canvas size record
                    if (-65534 == buffer.getInt()) {
                        int viewportW = buffer.getInt();
                        int viewportH = buffer.getInt();
                        @SuppressWarnings("unused")
                        double canvasDensity = buffer.getDouble();

                        // A saved width or height of 0 or less is replaced by 1 before the drawing
                        // area is set.
                        if (viewportW <= 0) viewportW = 1;
                        if (viewportH <= 0) viewportH = 1;

                        Rect area = new Rect(0, 0, viewportW, viewportH);
                        session.onDrawArea(area);
                    }

                    StrokeSprite.Type[] strokeTypeValues = StrokeSprite.Type.values();
                    StrokeSprite.ThicknessParameter[] thicknessParameterValues = StrokeSprite.ThicknessParameter.values();
                    StrokeSprite.InputMethod[] inputMethodValues = StrokeSprite.InputMethod.values();

                    // The tag after the canvas size decides whether sprite records follow.
                    int tag = buffer.getInt();
                    // sprite records
                    if (-65533 == tag) {
                        // The loop keeps going while at least four bytes remain for the next tag.
                        while (buffer.position() < buffer.capacity() - 3) {
                            tag = buffer.getInt();
                            if (-65532 == tag) {
                                // A stroke record holds enum ordinals for type, thickness rule and
                                // input method, then brush id, doubled width, visible and locked
                                // flags, stack index, point count and density. An ordinal outside
                                // the enum throws.
                                StrokeSprite.Type strokeSpriteType = strokeTypeValues[buffer.getInt()];

                                int penBrushId = buffer.getInt();
                                StrokeSprite.ThicknessParameter strokeHeightType =
                                        thicknessParameterValues[buffer.getInt()];
                                StrokeSprite.InputMethod inputMethod = inputMethodValues[buffer.getInt()];

                                int strokeHeightValue = buffer.getInt();

                                boolean strokeVisible = buffer.getInt() != 0;

                                boolean strokeLocked = buffer.getInt() != 0;
                                int strokeIndex = buffer.getInt();

                                int pointCount = buffer.getInt();

                                // The density is read to keep the buffer aligned with the record
                                // layout.
                                double canvasDensity = buffer.getDouble();

                                session.pageState.getClass();
                                StrokeSprite sprite = new StrokeSprite();
                                sprite.init();
                                // The width is saved doubled (half-pixel steps), so it is halved here.
                                sprite.configure(strokeSpriteType, strokeHeightType, inputMethod,
                                        strokeHeightValue / 2.0f, penBrushId, pointCount);
                                SpriteDrawer cb_sprite = new SpriteDrawer(sprite);
                                sprite.setComponents(cb_sprite, new PathBuilder(), new StrokeEffect());
                                // The saved stack index keeps the stroke's place in the drawing
                                // order.
                                sprite.stackIndex = strokeIndex;
                                // Hand strokes take the hand width and pressure factors. Other
                                // strokes take the brush or pen factors, chosen by the viewport's
                                // current type rather than the stroke's own type.
                                if (inputMethod == StrokeSprite.InputMethod.Hand) {
                                    sprite.widthFactor = session.viewportHelper.handWidthFactor;
                                    sprite.pressureFactor = session.viewportHelper.handPressureFactor;
                                } else {
                                    sprite.widthFactor = (session.viewportHelper.type == StrokeSprite.Type.Zenbrush) ? session.viewportHelper.zenbrushWidthFactor : session.viewportHelper.penWidthFactor;
                                    sprite.pressureFactor = (session.viewportHelper.type == StrokeSprite.Type.Zenbrush) ? session.viewportHelper.zenbrushPressureFactor : session.viewportHelper.penPressureFactor;
                                }

                                // The sprite is added before its points are read, and visibility
                                // and lock are set from the record.
                                bC.addSprite(sprite, false);
                                sprite.visible = strokeVisible;
                                sprite.locked = strokeLocked;
                                int pointInfoCount = buffer.getInt();
                                boolean isPoint = false;
                                // Each point is three floats: x, y and a third value passed to
                                // appendPoint.
                                for (int j = 0; j < pointInfoCount; j++) {
                                    float pointInfoX = buffer.getFloat();
                                    float pointInfoY = buffer.getFloat();
                                    float pointInfoZ = buffer.getFloat();
                                    isPoint = sprite.appendPoint(pointInfoX, pointInfoY, pointInfoZ, 0, false);
                                    if (isPoint) sprite.changed = true;
                                }

                                // Strokes with points are finished and drawn into layer 0. An
                                // empty stroke stays in the list undrawn.
                                if (pointInfoCount > 0) {
                                    sprite.finish();
                                    sprite.finished = true;
                                    bC.invalidate();
                                    bC.drawSprite(0, sprite);
                                }
                            } else if (-65531 == tag) {
                                // An image record holds start and end points, rotation,
                                // visibility, stack index, alpha, density and a length-prefixed
                                // path string.
                                float startPointX = buffer.getFloat();
                                float startPointY = buffer.getFloat();
                                android.graphics.PointF startPoint = new android.graphics.PointF(startPointX, startPointY);
                                float endPointX = buffer.getFloat();
                                float endPointY = buffer.getFloat();
                                android.graphics.PointF endPoint = new android.graphics.PointF(endPointX, endPointY);

                                int rotateAngle = buffer.getInt();

                                boolean imageVisible = buffer.getInt() != 0;

                                int stackIndex = buffer.getInt();

                                int alpha = buffer.getInt();

                                double canvasDensity = buffer.getDouble();

                                int filePathLen = buffer.getInt();
                                byte[] filePathByte = new byte[filePathLen];
                                buffer.get(filePathByte, 0, filePathLen);

                                String filePath = new String(filePathByte);

                                session.pageState.getClass();
                                ImageObject imageSprite = new ImageObject();
                                imageSprite.initialize((float) startPoint.x, (float) startPoint.y, (int) endPoint.x, (int) endPoint.y, alpha);
                                // Images are only added while pixel files remain. A record without
                                // one is read and dropped.
                                if (i <= livBuffer.size() - 1) {
                                    bC.addSprite(imageSprite, false);
                                    ByteBuffer livBuff = livBuffer.get(i++);
                                    livBuff.rewind();
                                    // Each pixel file starts with width and height as two ints,
                                    // followed by the ARGB pixels read from that position.
                                    Bitmap mSrcImg = Bitmap.createBitmap(livBuff.getInt(), livBuff.getInt(),
                                            Bitmap.Config.ARGB_8888);
                                    mSrcImg.copyPixelsFromBuffer(livBuff);
                                    imageSprite.setBitmap(mSrcImg);
                                    imageSprite.rotate(rotateAngle);
                                    imageSprite.visible = imageVisible;
                                    imageSprite.stackIndex = stackIndex;
                                    // The stored path string is kept on the image as its extra
                                    // data.
                                    imageSprite.extraData = filePath;
                                }
                            } else if (-65530 == tag) {
                                // A text record holds the bounds, size, colour, visible flag,
                                // style, stack index, type and three length-prefixed strings:
                                // text, font and alignment, followed by the density.
                                int left = buffer.getInt();
                                int top = buffer.getInt();
                                int right = buffer.getInt();
                                int bottom = buffer.getInt();
                                Rect boundary = new Rect(left, top, right, bottom);

                                int size = buffer.getInt();
                                int color = buffer.getInt();

                                boolean textVisible = buffer.getInt() != 0;

                                int textStyle = buffer.getInt();
                                int stackIn = buffer.getInt();
                                int textType = buffer.getInt();

                                int textLength = buffer.getInt();
                                byte[] textBytes = new byte[textLength];
                                buffer.get(textBytes, 0, textLength);
                                String text = new String(textBytes);

                                int fontLength = buffer.getInt();
                                byte[] fontNameBytes = new byte[fontLength];
                                buffer.get(fontNameBytes, 0, fontLength);
                                String fontName = new String(fontNameBytes);

                                int alignLength = buffer.getInt();
                                byte[] alignValueBytes = new byte[alignLength];
                                buffer.get(alignValueBytes, 0, alignLength);
                                String alignValue = new String(alignValueBytes);

                                double canvasDensity = buffer.getDouble();

                                Object fontCache = FontSpan.typefaceCache;
                                session.hostView.getContext();
                                FontSpan mSpenFontSpan = new FontSpan(fontName);

                                SpannableStringBuilder mSpanBuffer =
                                        new SpannableStringBuilder(text);

                                // Colour, size (four times the stored value) and font spans cover
                                // the whole text, as in the live editor.
                                mSpanBuffer.setSpan(new ForegroundColorSpan(color), 0,
                                        mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                mSpanBuffer.setSpan(new AbsoluteSizeSpan(size * 4), 0,
                                        mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                mSpanBuffer.setSpan(mSpenFontSpan, 0, mSpanBuffer.length(),
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                // The style is read as bits, bold 1, italic 2, underline 4, for
                                // values 1 to 7. Other values, including strikethrough, add no
                                // style span.
                                switch (textStyle) {
                                    case 1:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 2:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 3:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 4:
                                        mSpanBuffer.setSpan(new UnderlineSpan(), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 5:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new UnderlineSpan(), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 6:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new UnderlineSpan(), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                    case 7:
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new StyleSpan(Typeface.ITALIC), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        mSpanBuffer.setSpan(new UnderlineSpan(), 0,
                                                mSpanBuffer.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        break;
                                }
                                SpannableStringBuilder newText = mSpanBuffer;
                                Layout.Alignment align;
                                // The alignment name is matched ignoring case. Anything that is
                                // not NORMAL or CENTER becomes OPPOSITE.
                                if (alignValue.equalsIgnoreCase("ALIGN_NORMAL")) {
                                    align = Layout.Alignment.ALIGN_NORMAL;
                                } else if (alignValue.equalsIgnoreCase("ALIGN_CENTER")) {
                                    align = Layout.Alignment.ALIGN_CENTER;
                                } else {
                                    align = Layout.Alignment.ALIGN_OPPOSITE;
                                }


                                session.viewportHelper.getClass();
                                // The text object is created at the record's size, added, and then
                                // placed at the record's top-left.
                                TextObject textSprite = session.pageState.createText(
                                        boundary.width(), boundary.height(), textType, newText,
                                        align);
                                textSprite.stackIndex = stackIn;
                                bC.addSprite(textSprite, false);

                                textSprite.placeText(newText, new com.samsung.sdraw.PointF(boundary.left, boundary.top),
                                        boundary.width(), boundary.height(), align, true);

                                textSprite.visible = textVisible;
                            } else if (-65529 == tag || -65522 == tag) {
                                break;
                            }
                        }
                    }

                    // fixed stroke records
                    if (-65529 == tag) {
                        // After the end-of-sprites tag come the history records, read until their
                        // end tag.
                        while (buffer.position() < buffer.capacity() - 3) {
                            tag = buffer.getInt();
                            if (-65522 == tag) {
                                break;
                            } else if (-65524 == tag) {
                                // An undo record is a marker, a key and two doubles. A key within
                                // the object count adds an AddStrokeCommand for that object to the
                                // undo list, and -1 or a larger key is ignored.
                                if (-65528 == buffer.getInt()) {
                                    int mFixedStrokeKey = buffer.getInt();
                                    double canvasDensity = buffer.getDouble();
                                    canvasDensity = buffer.getDouble();

                                    int eVsize = session.sceneData.objects.size();
                                    if (mFixedStrokeKey != -1 && mFixedStrokeKey < eVsize) {
                                        bC.undoItems.add(
                                                new AddStrokeCommand(bC.objects.get(mFixedStrokeKey)));

                                    }
                                }
                            } else if (-65523 == tag) {
                                // Redo records follow the same layout and fill the redo list.
                                if (-65528 == buffer.getInt()) {
                                    int mFixedStrokeKey2 = buffer.getInt();
                                    double canvasDensity = buffer.getDouble();
                                    canvasDensity = buffer.getDouble();

                                    int eVsize = session.sceneData.objects.size();
                                    if (mFixedStrokeKey2 != -1 && mFixedStrokeKey2 < eVsize) {
                                        bC.redoItems.add(
                                                new AddStrokeCommand(bC.objects.get(mFixedStrokeKey2)));

                                    }
                                }
                            }
                        }
                    }
                }

                buffer.clear();
            }
            // Once parsed, the saved files and their folder are deleted, so a memo is restored
            // once.
            session.onEnabledChanged(true);
            File files[] = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            dir.delete();
        }
        // The history listener learns the restored undo and redo state, whether or not a restore
        // ran.
        DualBooleanCallback historyCallback = this.engine.historyListener;
        if (historyCallback != null) {
            historyCallback.onHistoryChanged(this.engine.sceneData.canUndo(), this.engine.sceneData.canRedo());
        }
        // Clearing cacheKept stops later attaches from restoring.
        this.cacheKept = false;
        // Clearing dragging makes the next text box call createTextBoxViews again, since detaching
        // set textEditor to null.
        this.dragging = false;
        super.onAttachedToWindow();
    }

    /**
     * Size of the view at its first layout when that layout was landscape, the counterpart of
     * clipRect.
     */
    public Rect fallbackRect = new Rect();
    /**
     * Records whether the first layout was portrait. updateMinZoom compares it with the current
     * orientation.
     */
    public boolean isRotated = false;
    public boolean modified;
    public ContentListener initializeFinishListener;
    /**
     * Width the first layout uses instead of the layout size when changed is set.
     */
    public int savedWidth = 0;
    /**
     * Bit mask tested against the tool type or meta state to switch the pen to a temporary eraser.
     * At its initial 0 the test is false.
     */
    public int activePointer;
    public int savedHeight = 0;
    /**
     * Despite its name, this holds whether the last layout was portrait. A mismatch on a later
     * layout means the screen rotated.
     */
    public boolean isDragging;

    @Override
    public final void onDetachedFromWindow() {
        // The viewport's cache folder is emptied file by file.
        StrokeSettings settings = this.engine.viewportHelper;
        if(settings.cacheDirectory != null) {
            File saveDir = new File(settings.cacheDirectory);
            String[] names = saveDir.list();
            // The first file that cannot be deleted stops the loop and keeps the folder.
            boolean deleteFailed = false;
            if(names != null) {
                for(String name : names) {
                    // Names are appended straight onto cacheDirectory, so cacheDirectory is expected to end
                    // with a separator.
                    File file = new File(settings.cacheDirectory + name);
                    if(file.exists() && !file.delete()) {
                        deleteFailed = true;
                        break;
                    }
                }
            }

            // The folder itself is only removed once all of its files are gone
            if(!deleteFailed) {
                // The folder goes only when every file in it went.
                saveDir.delete();
            }
        }

        StatFs stat = new StatFs("/mnt/sdcard");
        // Free space on the fixed storage path, in MB: blocks times block size divided by 1048576.
        // 10,000 blocks of 4096 bytes gives 39, which is above the 30 MB threshold.
        long freeMegabytes = (long)stat.getAvailableBlocks() * (long)stat.getBlockSize() / 1048576L;
        // The memo is saved only with more than 30 MB free. It runs while the layer bitmaps still
        // exist, and they are recycled just after.
        if(freeMegabytes > 30L) {
            this.engine.saveMemo(false);
        }

        CanvasSettingHost host = this.engine;
        BitmapCache cache = host.sceneData;
        if(cache != null) {
            // Every layer bitmap is recycled and its canvas dropped, then the layer list and
            // caches are cleared.
            for(ScaledBitmapCanvas imageCanvas : cache.canvases) {
                Bitmap bitmap;
                if ((bitmap = imageCanvas.bitmap) != null) {
                    bitmap.recycle();
                }

                imageCanvas.bitmap = null;
                imageCanvas.canvas = null;
            }
            cache.canvases.clear();
            cache.clearCaches();
            BitmapCacheWriter writer;
            // The cache writer's folder is emptied except for its .nomedia marker, and the writer
            // is interrupted.
            if((writer = cache.cacheWriter) != null && writer.penSettings.cacheDirectory != null) {
                File[] files = new File(writer.penSettings.cacheDirectory).listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.getName().equalsIgnoreCase(".nomedia")) {
                            file.delete();
                        }
                    }
                }
                writer.interrupt();
            }
            BitmapDrawable drawable;
            // Page, overlay and cursor drawables are recycled when still alive and then dropped.
            if((drawable = cache.pageDrawable) != null && !drawable.getBitmap().isRecycled()) {
                cache.pageDrawable.getBitmap().recycle();
            }

            if((drawable = cache.overlayDrawable) != null && !drawable.getBitmap().isRecycled()) {
                cache.overlayDrawable.getBitmap().recycle();
            }

            if((drawable = cache.cursorDrawable) != null && !drawable.getBitmap().isRecycled()) {
                cache.cursorDrawable.getBitmap().recycle();
            }

            cache.pageDrawable = null;
            cache.overlayDrawable = null;
            cache.cursorDrawable = null;
            Bitmap cachedBitmap;
            if((cachedBitmap = cache.frameBitmap) != null) {
                cachedBitmap.recycle();
                cache.frameBitmap = null;
            }

            if((cachedBitmap = cache.tempBitmap) != null) {
                cachedBitmap.recycle();
                cache.tempBitmap = null;
            }

            cache.cacheCanvas = null;
        }

        // The scene, renderer and page state are dropped, and the editor is forgotten so a later
        // attach builds new views.
        host.sceneData = null;
        host.eventListener = null;
        host.pageState = null;
        host.renderer = null;
        this.textEditor = null;
        // Only a successful save asks the next attach to restore.
        if(freeMegabytes > 30L) {
            this.cacheKept = true;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until the engine exists and allows invalidation.
        if(this.engine != null && this.engine.invalidateEnabled) {
            canvas.save();
            // Drawing is clipped to the padded area and shifted by the padding.
            Rect clip = new Rect(this.getPaddingLeft(), this.getPaddingTop(), this.getWidth() - this.getPaddingRight(), this.getHeight() - this.getPaddingBottom());
            canvas.clipRect(clip);
            canvas.translate((float)this.getPaddingLeft(), (float)this.getPaddingTop());
            // A zoom controller is created on first draw when none exists yet.
            if(this.zoomController == null) {
                this.zoomController = new DrawContext(this.getContext(), this.bounds, new Rect());
            }

            CanvasSession engine = this.engine;
            if(engine == null) {
                canvas.restore();
                throw null;
            } else {
                // A PenBase renderer is installed on first draw when none exists.
                if(engine.eventListener == null) {
                    engine.eventListener = new PenBase();
                }

                // The renderer is told whether the zoom controller suppresses layers.
                this.engine.eventListener.setSuppressLayers(this.zoomController.suppressLayers);
                engine = this.engine;
                Renderer listener = engine.eventListener;
                if(listener != null) {
                    // The base matrix is applied around the renderer's draw only when it differs
                    // from identity.
                    if(!engine.baseMatrix.equals(CanvasSettingHost.IDENTITY_MATRIX)) {
                        canvas.save();
                        canvas.concat(engine.baseMatrix);
                        engine.eventListener.onDraw(engine, canvas);
                        canvas.restore();
                    } else {
                        engine.eventListener.onDraw(engine, canvas);
                    }
                }
                canvas.restore();

                // Scroll bars are drawn unless mode is 2, or scroll drawing or zoom is off.
                if(this.mode != 2 && this.drawEnabled && this.zoomEnabled) {
                    canvas.save();
                    // During a zoom gesture the bars fade in by 20 alpha per frame up to 255,
                    // requesting another frame each time.
                    if(this.fadingIn && !this.allowResize) {
                        this.scrollbarAlpha += 20;
                        if(this.scrollbarAlpha >= 255) {
                            this.scrollbarAlpha = 255;
                        }

                        this.invalidate();
                    }

                    // After the gesture ends they fade out by 20 per frame. Reaching 0 clears
                    // allowResize and stops the fade.
                    if(this.allowResize) {
                        this.fadingIn = false;
                        this.scrollbarAlpha -= 20;
                        if(this.scrollbarAlpha <= 0) {
                            this.scrollbarAlpha = 0;
                            this.allowResize = false;
                        }

                        this.invalidate();
                    }

                    Paint paint = new Paint();
                    paint.setColor(-12303292);
                    // Only modes 0 and 1 set the bar alpha. Mode 0 fades and mode 1 is opaque.
                    if(this.mode == 0) {
                        paint.setAlpha(this.scrollbarAlpha);
                    } else if(this.mode == 1) {
                        paint.setAlpha(255);
                    }

                    float zoomRatio = 1.0F;
                    if(this.zoomController != null) {
                        zoomRatio = this.zoomController.getZoomRatio();
                    }

                    int length = 0;
                    if(zoomRatio != 0.0F) {
                        // The bar length is the view width times (width minus bar thickness),
                        // divided by the bounds width times the zoom ratio. Width 800, thickness
                        // 10, bounds 800 and ratio 2 give 395.
                        length = this.getWidth() * (this.getWidth() - this.defaultTextSize);
                        length = (int)((float)length / ((float)this.bounds.width() * zoomRatio));
                    }

                    RectF horizontalBar = new RectF(0.0F, (float)(this.getBottom() - this.defaultTextSize), (float)length, (float)this.getBottom());
                    int offset = 0;
                    if(this.zoomController != null) {
                        // The bar offset scales the scroll position by the same ratio.
                        offset = (int)((float)(this.getWidth() - this.defaultTextSize) * this.zoomController.getScrollX() / ((float)this.bounds.width() * zoomRatio));
                    }

                    // The bar is shifted by the negative offset.
                    horizontalBar.offset((float)(-offset), 0.0F);
                    canvas.drawRoundRect(horizontalBar, 5.0F, 5.0F, paint);
                    length = 0;
                    if(zoomRatio != 0.0F) {
                        length = this.getHeight() * (this.getHeight() - this.defaultTextSize);
                        length = (int)((float)length / ((float)this.bounds.height() * zoomRatio));
                    }

                    // The vertical bar uses the same rules along the height, at the right edge.
                    RectF verticalBar = new RectF((float)(this.getRight() - this.defaultTextSize), 0.0F, (float)this.getRight(), (float)length);
                    offset = 0;
                    if(this.zoomController != null) {
                        offset = (int)((float)(this.getHeight() - this.defaultTextSize) * this.zoomController.getScrollY() / ((float)this.bounds.height() * zoomRatio));
                    }

                    verticalBar.offset(0.0F, (float)(-offset));
                    canvas.drawRoundRect(verticalBar, 5.0F, 5.0F, paint);
                    canvas.restore();
                }
            }
        }
    }

    @Override
    public final void onLayout(boolean layoutChanged, int left, int top, int right, int bottom) {
        // Only a layout that changed size or position does any work.
        super.onLayout(layoutChanged, left, top, right, bottom);
        if(layoutChanged) {
            // The zoom controller takes the new view size, and its scale is multiplied by the
            // larger of the width and height ratios to its content, then clamped.
            if(this.zoomController != null) {
                DrawContext zoom = this.zoomController;
                int viewLeft = left - this.getPaddingLeft();
                int viewTop = top - this.getPaddingTop();
                int viewRight = right - this.getPaddingRight();
                int viewBottom = bottom - this.getPaddingBottom();
                // The view size subtracts the padding on every side.
                zoom.viewWidth = viewRight - viewLeft;
                zoom.viewHeight = viewBottom - viewTop;
                zoom.viewRect.set(0, 0, zoom.viewWidth, zoom.viewHeight);
                zoom.matrix.reset();
                zoom.getTransform().mapRect(new RectF(0.0F, 0.0F, zoom.contentRect.width(), zoom.contentRect.height()));
                zoom.applyTransform(zoom.getTransform());

                // Content of zero width resets the scale to 1.
                if(zoom.contentRect.width() == 0) {
                    zoom.scale = 1.0F;
                } else {
                    zoom.scale = zoom.scale * Math.max((float)zoom.viewWidth / (float)zoom.contentRect.width(), (float)zoom.viewHeight / (float)zoom.contentRect.height());
                }

                zoom.clampScale();
            }

            // The engine's viewport takes the view bounds and the renderer's current operation is
            // cancelled.
            if(this.engine != null) {
                Rect layoutBounds = new Rect(this.bounds);
                CanvasSession engine = this.engine;
                if(engine.eventListener != null) {
                    Rect localBounds = new Rect(layoutBounds);
                    localBounds.offset(-localBounds.left, -localBounds.top);
                    StrokeSettings settings = engine.viewportHelper;
                    settings.bounds = new Rect(layoutBounds);
                    settings = engine.viewportHelper;
                    settings.bounds = new Rect(layoutBounds);
                    // Cancelling drops any stroke in progress, which would otherwise continue
                    // against old coordinates.
                    engine.eventListener.cancel(engine);
                }
            }

            // The first changed layout sizes the canvas and sets up the engine. Later ones only
            // react to rotation.
            if(!this.dirty) {
                int width;
                int height;
                // A size parked by setViewSize before the zoom controller existed takes precedence
                // over the layout size.
                if(this.changed) {
                    this.changed = false;
                    width = this.savedWidth;
                    height = this.savedHeight;
                } else {
                    width = right - left;
                    height = bottom - top;
                }

                // setViewSize hides any editor, resizes the layers and rebuilds the matrices.
                this.setViewSize(width, height);
                // The first layout's size is kept as the portrait or landscape reference for
                // updateMinZoom.
                this.isRotated = this.isPortrait();
                if(this.isRotated) {
                    this.clipRect = new Rect(0, 0, right - left, bottom - top);
                } else {
                    this.fallbackRect = new Rect(0, 0, right - left, bottom - top);
                }

                // Zoom starts at 1 with a minimum of 1.
                this.setMinZoom(1.0F);
                this.applyZoom(1.0F);
                // The orientation at this first layout is recorded for later rotation checks.
                this.isDragging = this.isPortrait();
                this.initEngine();
                // A hover listener set before the holder existed is handed to it now.
                if(this.hoverHelper != null && this.hoverListener != null) {
                    this.hoverHelper.hoverListener = this.hoverListener;
                }

                // The initialize-finished listener runs once, after the engine is ready.
                if(this.initializeFinishListener != null) {
                    this.initializeFinishListener.onInitializeFinish();
                }
                this.dirty = true;
            } else if(this.engine != null) {
                // A later layout with a changed orientation recomputes the minimum zoom.
                boolean wasPortrait = this.isDragging;
                boolean portrait = this.isPortrait();
                if(wasPortrait != portrait) {
                    CanvasSession engine = this.engine;
                    // In text mode the keyboard is hidden first, and the zoom is only recomputed
                    // where isVisible is true.
                    if(engine.getMode() == 4) {
                        hideSoftInput();
                        if(isVisible) {
                            updateMinZoom(right - left, bottom - top);
                        }
                    } else {
                        updateMinZoom(right - left, bottom - top);
                    }
                }

                // The engine's view is invalidated after every changed layout.
                this.engine.invalidateView();
            }

            AbstractSettingView settingView;
            // The settings panel lays itself out for the current orientation.
            if((settingView = this.settingView) != null) {
                settingView.updatePenSettingLayout(this.isPortrait(), true);
            }
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The first real size change fixes the bounds and builds the layers. Later size changes go
        // through onLayout and setViewSize instead.
        if(!this.boundsInitialized && (w != oldw || h != oldh)) {
            if(this.bounds == null) {
                // Bounds are set only when none exist yet: the padding start to the view's edges
                // less right and bottom padding.
                this.bounds = new Rect(this.getPaddingLeft(), this.getPaddingTop(), this.getLeft() + w - this.getPaddingRight(), this.getTop() + h - this.getPaddingBottom());
            }

            this.boundsInitialized = true;
            this.resizeCanvas();
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Despite its name, this marks that the current gesture can no longer become a long press,
     * because it moved, zoomed or was already handled. CanvasHandler skips message 2 while it is
     * set.
     */
    public boolean isErasing = false;
    /**
     * Set while a stylus button has turned the pen into a temporary eraser. Finger up restores the
     * pen.
     */
    public boolean isItalic = false;
    /**
     * Told of matrix changes by setMatrix and of a finished zoom gesture on finger up.
     */
    public ActionListener actionListener = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed and ignored until the engine and its viewport settings exist.
        CanvasSession session = engine;
        if (session == null)
            return true;

        if (session.viewportHelper == null) // return if the session isn't ready yet
            return true;

        // Dropper mode picks colours. Only multi-touch events and finger up go to the zoom logic.
        if (colorPickerMode && drawableEnabled) {
            if ((event.getPointerCount() > 1 || event.getAction() == MotionEvent.ACTION_UP)) {
                {
                    int action = event.getAction();

                    // In panning mode a second finger zooms unless the engine is in mode 3.
                    // Otherwise only finger up reaches the zoom controller.
                    if (locked) {
                        if (zoomController != null && event.getPointerCount() > 1) {
                            if (session.getMode() != 3) {
                                isErasing = true;
                                fadingIn = true;

                                // When the second finger lands, the engine gets a cancel first, so
                                // the stroke the first finger began is dropped.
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

                        // Finger up ends any zoom gesture and starts the scroll bar fade-out.
                        if (zoomController != null) {
                            if (action == MotionEvent.ACTION_UP) {
                                allowResize = true;
                                zoomController.handleTouch(this, event);
                            }
                        }

                        return true;
                    } else {
                        // Outside panning mode, zoom additionally needs no long press in progress,
                        // and any pending long press is cancelled.
                        if (zoomController != null && event.getPointerCount() > 1 && session.getMode() != 3 && !longPressed) {
                            handler.removeMessages(2);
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

            // A touch outside the view picks nothing.
            RectF mRect = new RectF(0, 0, this.getWidth(), this.getHeight());
            if (!mRect.contains(event.getX(), event.getY())) {
                return true;
            }

            float xPos = event.getX();
            float yPos = event.getY();

            BitmapCache sceneCache = session.sceneData;
            if (sceneCache != null) {
                // The touch is mapped into scene coordinates, and a 1 by 1 bitmap collects the
                // colour under it.
                PointF movedPoint = sceneCache.toUniversalPoint(new PointF(xPos, yPos));

                Bitmap pickedBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                Canvas pickedCanvas = new Canvas(pickedBitmap);

                // The point is clamped to one pixel inside the bounds' right and bottom. Smaller
                // values are not clamped.
                if (movedPoint.x > bounds.right - 1) movedPoint.x = bounds.right - 1;
                if (movedPoint.y > bounds.bottom - 1) movedPoint.y = bounds.bottom - 1;

                // Layer pixels are drawn onto the single pixel in order, from layer 0 up, so upper
                // layers blend over lower ones as on screen. Layer 4 is skipped when the viewport
                // uses a bitmap.
                if (session.viewportHelper != null && session.viewportHelper.useBitmap) {
                    int backgroundColor = sceneCache.getLayerBitmap(0).getPixel((int) movedPoint.x, (int) movedPoint.y);

                    Paint paint = new Paint();
                    paint.setColor(backgroundColor);
                    pickedCanvas.drawPoint(0, 0, paint);

                    int dashColor = sceneCache.getLayerBitmap(3).getPixel((int) movedPoint.x,
                            (int) movedPoint.y);
                    paint = new Paint();
                    paint.setColor(dashColor);
                    pickedCanvas.drawPoint(0, 0, paint);
                } else {
                    int backgroundColor = sceneCache.getLayerBitmap(0).getPixel((int) movedPoint.x, (int) movedPoint.y);

                    Paint paint = new Paint();
                    paint.setColor(backgroundColor);
                    pickedCanvas.drawPoint(0, 0, paint);

                    int spenSceneColor = sceneCache.getLayerBitmap(4).getPixel((int) movedPoint.x,
                            (int) movedPoint.y);
                    paint = new Paint();
                    paint.setColor(spenSceneColor);
                    pickedCanvas.drawPoint(0, 0, paint);

                    int dashColor = sceneCache.getLayerBitmap(3).getPixel((int) movedPoint.x,
                            (int) movedPoint.y);
                    paint = new Paint();
                    paint.setColor(dashColor);
                    pickedCanvas.drawPoint(0, 0, paint);
                }

                // The blended pixel is reported to the dropper listener and the scratch bitmap is
                // recycled.
                int pixel = pickedBitmap.getPixel(0, 0);
                pickedBitmap.recycle();

                if (colorPickedListener != null) {
                    // The dropper listener is told the picked colour.
                    colorPickedListener.onDropperColorChanged(pixel);
                }
            }
            return true;
        }

        int action = event.getAction();

        // In panning mode touches only pan and zoom and are consumed.
        if (locked) {
            if (zoomController != null && event.getPointerCount() > 1 && session.getMode() != 3) {
                isErasing = true;
                fadingIn = true;

                // The second finger's landing cancels the first finger's stroke before zoom takes
                // over.
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    session.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                zoomController.handleTouch(this, event);
                return true;
            }

            // Finger up ends the zoom gesture and starts the scroll bar fade-out.
            if (zoomController != null) {
                if (action == MotionEvent.ACTION_UP) {
                    allowResize = true;
                    zoomController.handleTouch(this, event);
                }
            }

            return true;
        } else {
            // On finger down the parent may no longer intercept, and it gets a cancel for any
            // gesture it started.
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
                // A long-press message is scheduled at down time plus tapTimeout plus 300 ms.
                // Later in the same call it is replaced by one carrying the touch position, unless
                // an earlier return ends the call first.
                handler.removeMessages(2);
                handler.sendEmptyMessageAtTime(2, event.getDownTime() + tapTimeout + 300L);
            } else if (action == MotionEvent.ACTION_UP) {
                // Finger up or cancel clears the long-press state. Up also lets the parent
                // intercept again.
                longPressed = false;
                ViewParent vp = getParent();
                if (vp != null) {
                    if (vp instanceof ViewGroup) {
                        vp.requestDisallowInterceptTouchEvent(false);
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                longPressed = false;
            }
            // A second finger starts zooming unless the engine is in mode 3 or a long press is
            // already under way. The pending long press is cancelled.
            if (zoomController != null && event.getPointerCount() > 1 && session.getMode() != 3 && !longPressed) {
                handler.removeMessages(2);
                isErasing = true;
                fadingIn = true;

                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    // The first finger's stroke is cancelled only when drawing is enabled.
                    if (getDrawable()) {
                        session.onTouchEvent(cancelEvent);
                    }
                    cancelEvent.recycle();
                }

                zoomController.handleTouch(this, event);
                return true;
            }

            // Finger up hands the end of the gesture to the zoom controller. If this gesture
            // zoomed, the matrix listener is told it finished.
            if (zoomController != null) {
                if (action == MotionEvent.ACTION_UP) {
                    allowResize = true;
                    zoomController.handleTouch(this, event);

                    // fadingIn is set whenever a multi-touch gesture went to the zoom controller.
                    // The next finger-up ends that matrix change, and the matrix listener is told.
                    if (fadingIn && actionListener != null) {
                        actionListener.onMatrixChangeFinished();
                    }
                }
            }

            // With drawing disabled, touches are consumed after the zoom handling and never reach
            // the engine.
            if (!drawableEnabled) return true;

            // Each new gesture starts as a possible long press.
            if (event.getAction() == MotionEvent.ACTION_DOWN) isErasing = false;

            // While typing in text mode, a touch within 30 px of the editor's right or bottom edge
            // resizes the box.
            if (session.getMode() == 4 && isEditing()) {
                int deviation = 30;

                // The edge positions are the editor's right and bottom, less one pixel.
                int xPos = (textEditor.getRight() - 1);
                int yPos = (textEditor.getBottom() - 1);

                // A point counts as near an edge when it lies within 30 px on either side of it.
                boolean edgeR = ((event.getX() > xPos - deviation) && (event.getX() < xPos + deviation));
                boolean edgeB = ((event.getY() > yPos - deviation) && (event.getY() < yPos + deviation));

                HandlePosition nextPosition = HandlePosition.NONE;

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Near both edges the corner is grabbed. The grab consumes the down and
                        // cancels the editor's long press.
                        if (edgeR && edgeB) nextPosition = HandlePosition.BOTTOM_RIGHT;
                        else if (edgeR) nextPosition = HandlePosition.RIGHT;
                        else if (edgeB) nextPosition = HandlePosition.BOTTOM;

                        handlePosition = nextPosition;

                        // With nothing grabbed, the down continues to the engine below.
                        if (handlePosition != HandlePosition.NONE) {
                            textEditor.cancelLongPress();
                            return true;
                        }

                        break;
                    // Finger up releases the grab and turns the editor's long click back on.
                    case MotionEvent.ACTION_UP:
                        handlePosition = HandlePosition.NONE;
                        textEditor.setLongClickable(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // While grabbed, moves set the width and height from the finger position
                        // relative to the editor.
                        if (handlePosition != HandlePosition.NONE) {
                            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)
                                    textEditor.getLayoutParams();

                            // Here too right and bottom hold the width and height.
                            Rect rect = new Rect(layout.leftMargin, layout.topMargin,
                                    layout.width, layout.height);
                            if (handlePosition == HandlePosition.RIGHT ||
                                    handlePosition == HandlePosition.BOTTOM_RIGHT)
                                rect.right = (int) event.getX() - textEditor.getLeft();

                            if (handlePosition == HandlePosition.BOTTOM ||
                                    handlePosition == HandlePosition.BOTTOM_RIGHT)
                                rect.bottom = (int) event.getY() - textEditor.getTop();

                            // shrinkOnly false lets the box grow to fit its text and stay taller
                            // otherwise.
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

            // In mode 3, when no visible image object of kind 4 exists, the view returns to its
            // default mode and consumes the touch.
            if (session.getMode() == 3) {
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

            // A move more than 15 px from the down point ends any chance of a long press.
            if ((event.getAction() == MotionEvent.ACTION_MOVE) && (session.getMode() != 3)) {
                if (Math.abs((int) event.getX() - downX) > 15 ||
                        Math.abs((int) event.getY() - downY) > 15) {
                    isErasing = true;
                }
            }

            // On releases starting with "4" the tool type is tested. On others the meta state is
            // tested with the same masks.
            if (Build.VERSION.RELEASE.startsWith("4")) {
                if (session.getMode() == 1) {
                    // A matching stylus button switches to the eraser until finger up, once per
                    // gesture.
                    if ((event.getToolType(0) & this.activePointer) != 0) {
                        if (!isItalic) {
                            setActionMode(2);

                            // The current width is saved, times 1.1 for the brush type Zenbrush,
                            // and the eraser width becomes 40.
                            scale = session.viewportHelper.type == StrokeSprite.Type.Zenbrush ?
                                    session.viewportHelper.strokeWidth * 1.1f : session.viewportHelper.strokeWidth;
                            session.viewportHelper.strokeWidth = (40.0f);
                            isItalic = true;

                        }
                    }
                }

                // The input method is Tablet when the masked tool type equals lastAction, and Hand
                // otherwise.
                if ((event.getToolType(0) & this.lastAction) != this.lastAction) {
                    session.setInputMethod(StrokeSprite.InputMethod.Hand);
                } else {
                    session.setInputMethod(StrokeSprite.InputMethod.Tablet);
                }
            } else {
                if (session.getMode() == 1) {
                    if ((event.getMetaState() & this.activePointer) != 0) {
                        if (!isItalic) {
                            setActionMode(2);

                            scale = session.viewportHelper.type == StrokeSprite.Type.Zenbrush ?
                                    session.viewportHelper.strokeWidth * 1.1f : session.viewportHelper.strokeWidth;
                            session.viewportHelper.strokeWidth = (40.0f);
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

            // The event reaches the engine only after all the checks above.
            session.onTouchEvent(event); //handling the event

            // After finger up in mode 3 the image check runs again, in case the engine's handling
            // removed the image.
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

            if (session.getMode() == 1) {
                // With pen index 3, a stroke longer than the viewport's maxPoints is split. The
                // engine gets an up and then a down at the current point, so drawing continues as
                // a new stroke.
                if (getPenSettingInfo().selectedIndex == 3 && action == MotionEvent.ACTION_MOVE) {
                    // split an overlong stroke by ending it and starting a new one at the same point
                    StrokeSprite currentStroke = ((PenBase) session.eventListener).mCurrentStroke;
                    // A missing current stroke counts as 0 points.
                    int index = currentStroke != null ? currentStroke.points.size() : 0;

                    if (index > session.viewportHelper.maxPoints) {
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

            // The long-press message is replaced on every event. It carries the latest position,
            // but its time stays down time plus tapTimeout plus longPressTimeout, so a held, still
            // finger fires it.
            handler.removeMessages(2);
            Message message = Message.obtain(handler, 2);
            Bundle bundle = new Bundle();

            bundle.putFloat("pos_x", event.getX());
            bundle.putFloat("pos_y", event.getY());
            message.setData(bundle);

            // The down position is kept for the 15 px movement test.
            if (action == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY();
            }

            handler.sendMessageAtTime(message, event.getDownTime() + tapTimeout + longPressTimeout);

            // Finger up removes the pending long press.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handler.removeMessages(2);
            }

            // Finger up after a temporary erase restores the saved width and returns to drawing.
            if (action == MotionEvent.ACTION_UP) {
                if (isItalic) {
                    isItalic = false;
                    session.viewportHelper.strokeWidth = (scale);
                    setActionMode(1);
                }
            }

            // With touch dispatch mode on, events are reported as not consumed.
            return !hasPendingChanges;
        }

    }



    public DrawContext currentContext;


    // *******************************************************************************
    // Implementation of Abstracts
    // *******************************************************************************

    // Initialize the text editor with the given text and text box info.
    @Override
    public final void createTextBox3(RectF rectf, Editable text, TextBoxInfo info) {

        // Nothing is built without an engine.
        if (engine == null) {
            return;
        }

        // A locked configuration opens no editor.
        if (engine.config.locked) {
            return;
        }
        // The text views are built on first use.
        if (!dragging) {
            createTextBoxViews();
            dragging = true;
        }
        // A selected box starts with the unselected background. With buttonsVisible it is not
        // focusable until tapped.
        textEditor.setBackgroundDrawable(backgroundDrawable);

        textEditor.setPadding(40, 40, 40, 40);

        if ((buttonsVisible) && (textEditor.isFocusableInTouchMode()))
            textEditor.setFocusableInTouchMode(false);

        // The panel's text settings are captured once into changeListener, so onEditorHidden can
        // restore them after this object's settings have been shown.
        if (colorsApplied == false) {
            if (settingView != null) {
                if (settingView.textSetting != null) {
                    changeListener.setColor(settingView.textSetting.color);
                    changeListener.setSize(settingView.textSetting.size);
                    changeListener.setStyle(settingView.textSetting.style);
                    changeListener.setFontFamily(settingView.textSetting.fontFamily);
                    changeListener.setAlignment(settingView.textSetting.alignment);
                    colorsApplied = true;
                }
            }
        }

        // The object's own settings are copied into textSettings and applied through the
        // callbacks, so the panel shows them.
        textSettings.setColor(info.color);
        textSettings.setSize(info.size);
        textSettings.setStyle(info.style);
        textSettings.setFontFamily(info.fontFamily);
        textSettings.setAlignment(info.alignment);

        applySettings(textSettings);

        getMaxTextSize();

        // Style spans follow the configuration's style flags.
        applyStyleFlags(this.engine.config.styleFlags);

        RelativeLayout parent = (RelativeLayout) this.getParent();

        // isEditing is held true until the end, which keeps the text watcher from setting changed2
        // during setup.
        isEditing = true;

        if (parent != null) {

            // 1. Set text editor
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
            // The editor sits so its content area starts at the object's screen rectangle. The
            // margins are the rectangle less the padding, and the size is the object's size plus
            // padding.
            params.leftMargin = (int) rectf.left - this.textEditor.getPaddingLeft();
            params.topMargin = (int) rectf.top - this.textEditor.getPaddingTop();
            params.width = (int) (info.rect.width() + this.textEditor.getPaddingLeft() + this.textEditor
                    .getPaddingRight());
            params.height = (int) (info.rect.height()
                    + this.textEditor.getPaddingTop() + this.textEditor
                    .getPaddingBottom());

            // The box's mapped position is compared with the view's right and bottom, and the box
            // is cut to fit.
            android.graphics.PointF pf = engine.sceneData.mapPoint(new PointF(params.leftMargin, params.topMargin));

            if (pf.x + params.width > this.getRight()) {
                params.width = this.getRight() - params.leftMargin;
            }
            if (pf.y + params.height > this.getBottom()) {
                params.height = this.getBottom() - params.topMargin;
            }

            int right = params.leftMargin + params.width;
            int bottom = params.topMargin + params.height;

            // A box that still overruns gets right or bottom margins. Otherwise those margins are
            // cleared.
            if (right > getRight()) {

                params.rightMargin = params.leftMargin + params.width;
            } else {
                params.rightMargin = 0;
            }
            if (bottom > getBottom()) {
                params.bottomMargin = params.topMargin + params.height;
            } else {
                params.bottomMargin = 0;
            }

            // The room left for growth is the canvas height less the box top and the visible
            // area's top.
            availableTextHeight = (engine.config.canvasRect.height()
                    - (rectf.top + engine.config.getVisibleRect().top));

            // Where isVisible is true, the editor is scaled by the zoom about a fixed point 39 px
            // in, inside its 40 px padding.
            if (isVisible) {
                this.textEditor.setPivotX(39f);
                this.textEditor.setPivotY(39f);
                this.textEditor.setScaleX(getScale());
                this.textEditor.setScaleY(getScale());
            }

            this.textEditor.setLayoutParams(params);

            Typeface tf;

            // A typeface in the cache is reused. Otherwise it is loaded from the font's path, and
            // any failure falls back to SANS_SERIF with normal style.
            if (!FontSpan.typefaceCache.containsKey(textSettings.fontFamily)) {
                try {
                    tf = Typeface.createFromFile(FontSpan.fontPaths
                            .get(textSettings.fontFamily));
                    this.textEditor.setTypeface(tf);

                } catch (Exception e) {
                    this.textEditor.setTypeface(Typeface.create(
                            Typeface.SANS_SERIF, Typeface.NORMAL));
                }
                String.format(
                        "createTextBox(RectF,Editable,TextInfo) => %s : not cached",
                        fontDirectory + textSettings.fontFamily);
            } else {
                tf = FontSpan.typefaceCache.get(textSettings.fontFamily);
                this.textEditor.setTypeface(tf);
            }

            // 2. Set Span
            FontSpan span = null;

            span = new FontSpan(textSettings.fontFamily);

            // setText After editEditor is created
            this.textEditor.setText(text, TextView.BufferType.SPANNABLE);
            // The object's text is loaded and copied without spans, and font, colour and size
            // spans are laid over all of it.
            this.textBuffer = new SpannableStringBuilder(this.textEditor
                    .getText()
                    .toString());

            // set size first
            setFontSize(textSettings.size);

            // setFontSize has just replaced spanCache[5], so the size span here matches the
            // object's size.
            this.textBuffer.setSpan(span, 0, this.textBuffer.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.textBuffer.setSpan(new ForegroundColorSpan(textSettings.color),
                    0, this.textBuffer.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.textBuffer.setSpan(spanCache[5], 0, this.textBuffer.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // set alignment
            setTextAlignment(textSettings.alignment);

            // The object's style is merged with the current style bits, which changes info.style
            // as well.
            int end = this.textBuffer.length();

            // Each set bit adds its cached span: 1 bold, 2 italic, 4 underline, 8 strikethrough.
            if (((info.style |= getTextAttribute()) & 1) == 1) {
                this.textBuffer.setSpan(spanCache[1], 0, end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (((info.style |= getTextAttribute()) & 2) == 2) {
                this.textBuffer.setSpan(spanCache[2], 0, end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (((info.style |= getTextAttribute()) & 4) == 4) {
                this.textBuffer.setSpan(spanCache[3], 0, end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (((info.style |= getTextAttribute()) & 8) == 8) {
                this.textBuffer.setSpan(spanCache[4], 0, end,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // Setting the spanned text makes the editor visible with the object's look.
            this.textEditor.setText(this.textBuffer);

            this.textEditor.setVisibility(View.VISIBLE);
            // The close button goes above-left of the box, or to its right or bottom when there is
            // no room, clamped to canvasBounds.
            if (!buttonsVisible) {
                android.widget.RelativeLayout.LayoutParams closeParams = (android.widget.RelativeLayout.LayoutParams) closeButton
                        .getLayoutParams();

                closeParams.leftMargin = params.leftMargin
                        - this.handleOffsetX;
                closeParams.topMargin = params.topMargin
                        - this.handleOffsetY + 10; // +10
                                                   // is
                                                   // for
                                                   // proper
                                                   // anchor
                                                   // point
                closeParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                closeParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

                if (closeParams.leftMargin < 0) {
                    closeParams.leftMargin = params.leftMargin + params.width
                            - 30; // -30 is for proper anchor point
                }
                if (closeParams.topMargin < 0) {
                    closeParams.topMargin = params.topMargin + params.height
                            - 20;
                }
                if (closeParams.leftMargin < canvasBounds.left)
                    closeParams.leftMargin = (int) canvasBounds.left;
                if (closeParams.leftMargin - 2 > canvasBounds.right)
                    closeParams.leftMargin = (int) (canvasBounds.right
                            - this.handleOffsetX);
                if (closeParams.topMargin < canvasBounds.top)
                    closeParams.topMargin = (int) canvasBounds.top;
                if (closeParams.topMargin - 2 > getBottom())
                    closeParams.topMargin = (int) (canvasBounds.bottom
                            - this.handleOffsetY);

                try {
                    closeButton.setLayoutParams(closeParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                closeButton.setVisibility(View.VISIBLE);
            }

            // 4. handleButton
            RelativeLayout.LayoutParams handleParams = (RelativeLayout.LayoutParams) handleButton
                    .getLayoutParams();

            // The handle is centred above the box, using the same formula as touchListener.
            handleParams.leftMargin = (int) (addScaled(this, this.textEditor.getPaddingLeft(),
                    params.leftMargin) + (params.width * getScale() / 2f) - (pickerArrowWidth / 4f));
            handleParams.topMargin = (int) addScaled(this, pickerArrowHeight,
                    params.topMargin - deleteButtonHeight);
            handleParams.width = handleWidth;
            handleParams.height = deleteButtonHeight;

            // 0: handle above the text box, 1: moved below it, 2: moved up from the bottom edge
            int handleSide = 0;

            // No room above moves the handle below the box (handleSide 1). Running past the bottom
            // pulls it back inside (handleSide 2).
            if (handleParams.topMargin < 0) {
                handleParams.topMargin = (int) (addScaled(this, this.textEditor.getPaddingTop(),
                        params.topMargin) + (params.height * getScale())
                        + (this.textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight);
                handleSide = 1;
            }
            if (handleParams.topMargin < getTop()) {
                handleParams.topMargin = (int) (addScaled(this, this.textEditor.getPaddingTop(),
                        params.topMargin) + (params.height * getScale())
                        + (this.textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight);
                handleSide = 1;
            }

            if ((handleParams.topMargin + handleParams.height) > getBottom()) {
                handleParams.topMargin = (int) (addScaled(this, this.textEditor.getPaddingBottom(),
                        addScaled(this, this.textEditor.getPaddingTop(),
                                params.topMargin)
                                + (params.height * getScale()))
                        - deleteButtonHeight);
                handleSide = 2;
            }

            try {
                handleButton.setLayoutParams(handleParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            handleButton.setVisibility(View.VISIBLE);

            // 5. imageView
            RelativeLayout.LayoutParams pickerParams = (RelativeLayout.LayoutParams) imageView
                    .getLayoutParams();
            pickerParams.leftMargin = handleParams.leftMargin
                    + (handleWidth / 2) - (pickerArrowWidth / 2);
            // The arrow points down under the handle for sides 0 and 2 and up above it for side 1.
            if (handleSide == 2) {
                pickerParams.topMargin = handleParams.topMargin + deleteButtonHeight;
                imageView.setImageDrawable(resourceLoader.loadDrawable("/ploating_popup_picker_down.png"));
            } else if (handleSide == 1) {
                pickerParams.topMargin = handleParams.topMargin - pickerArrowHeight;
                imageView.setImageDrawable(resourceLoader.loadDrawable("/ploating_popup_picker_up.png"));
            } else {
                pickerParams.topMargin = handleParams.topMargin + deleteButtonHeight;
                imageView.setImageDrawable(resourceLoader.loadDrawable("/ploating_popup_picker_down.png"));
            }
            pickerParams.width = pickerArrowWidth;
            pickerParams.height = pickerArrowHeight;

            try {
                imageView.setLayoutParams(pickerParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setVisibility(View.VISIBLE);

            // The cursor goes to the end and the editor takes focus, which shows the keyboard
            // through focusListener.
            this.textEditor.setSelection(this.textEditor.getText().length());
            this.textEditor.requestFocus();
            this.textEditor.invalidate();

            // The box is fitted to its text and clipped again, with the current params.
            params = (RelativeLayout.LayoutParams) this.textEditor
                    .getLayoutParams();
            pf = engine.sceneData.mapPoint(new PointF(params.leftMargin, params.topMargin));

            Rect rect = new Rect(params.leftMargin, params.topMargin,
                    params.width, params.height);

            // shrinkOnly true sets the height to exactly the text's height.
            boolean isNewRect = fitTextBounds(rect, true);

            if (isNewRect) {
                params.width = rect.right;
                params.height = rect.bottom;
            }

            // For editing, target text box point should be adjusted
            if (pf.x < 0) {
                // A box starting left of or above the view is pinned to margin 0, and its size
                // absorbs the old margin.
                params.width += params.leftMargin;
                params.leftMargin = 0;
            }
            if (pf.y < 0) {
                params.height += params.topMargin;
                params.topMargin = 0;
            }

            // The box is cut to end inside the view bounds.
            if (pf.x + params.width > bounds.right) {
                params.width = bounds.right - params.leftMargin;
            }
            if (pf.y + params.height > bounds.bottom) {
                params.height = bounds.bottom - params.topMargin;
            }

            this.textEditor.setLayoutParams(params);

            // 4. handleButton
            RelativeLayout.LayoutParams handleParams2 = (RelativeLayout.LayoutParams) handleButton
                    .getLayoutParams();

            // The handle and arrow are placed again around the fitted box, by the same rules as
            // above.
            handleParams2.leftMargin = (int) (addScaled(this, this.textEditor.getPaddingLeft(),
                    params.leftMargin) + (params.width * getScale() / 2f) - (pickerArrowWidth / 4f));
            handleParams2.topMargin = (int) addScaled(this, pickerArrowHeight,
                    params.topMargin - deleteButtonHeight);
            handleParams2.width = handleWidth;
            handleParams2.height = deleteButtonHeight;

            int handleSide2 = 0;

            if (handleParams2.topMargin < 0) {
                handleParams2.topMargin = (int) (addScaled(this, this.textEditor.getPaddingTop(),
                        params.topMargin) + (params.height * getScale())
                        + (this.textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight);
                handleSide2 = 1;
            }
            if (handleParams2.topMargin < getTop()) {
                handleParams2.topMargin = (int) (addScaled(this, this.textEditor.getPaddingTop(),
                        params.topMargin) + (params.height * getScale())
                        + (this.textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight);
                handleSide2 = 1;
            }

            if ((handleParams2.topMargin + handleParams2.height) > getBottom()) {
                handleParams2.topMargin = (int) (addScaled(this, this.textEditor.getPaddingBottom(),
                        addScaled(this, this.textEditor.getPaddingTop(),
                                params.topMargin)
                                + (params.height * getScale()))
                        - deleteButtonHeight);
                handleSide2 = 2;
            }

            try {
                handleButton.setLayoutParams(handleParams2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 5. imageView
            RelativeLayout.LayoutParams pickerParams2 = (RelativeLayout.LayoutParams) imageView
                    .getLayoutParams();
            pickerParams2.leftMargin = handleParams2.leftMargin
                    + (handleWidth / 2) - (pickerArrowWidth / 2);
            if (handleSide2 == 2) {
                pickerParams2.topMargin = handleParams2.topMargin + deleteButtonHeight;
                imageView.setImageDrawable(resourceLoader.loadDrawable("/ploating_popup_picker_down.png"));
            } else if (handleSide2 == 1) {
                pickerParams2.topMargin = handleParams2.topMargin - pickerArrowHeight;
                imageView.setImageDrawable(resourceLoader.loadDrawable("/ploating_popup_picker_up.png"));
            } else {
                pickerParams2.topMargin = handleParams2.topMargin + deleteButtonHeight;
                imageView.setImageDrawable(resourceLoader.loadDrawable("/ploating_popup_picker_down.png"));
            }
            pickerParams2.width = pickerArrowWidth;
            pickerParams2.height = pickerArrowHeight;

            try {
                imageView.setLayoutParams(pickerParams2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // isEditing goes back to false once the box is complete.
        isEditing = false;
    }
    /*
     * @brief 실제 그림을 그릴 수 있는 CanvasView
     */

	public boolean textBoxActive = false;// 선택된 텍스트박스의 배경으로 사용할 Drawable
	/**
	 * Long-press listener. CanvasHandler calls it when a held press hits no text or image object,
	 * or in modes other than 1 and 2.
	 */
	public GestureListener gestureCallback;
	/**
	 * Told the new mode when a long press opens a text or image object.
	 */
	public ModeChangedListener modeListener;
	public ObjectListener listener;
	/**
	 * Receives panel show and hide events through CanvasViewSettingListener.
	 */
	public SettingViewShowListener settingViewShowListener;

	public boolean showGuides = false;

	@Override
	public final void createTextBox2(Point point) {
		// Opens an empty text box at a touched point.
		if (engine == null) {
			return;
		}
		// Disabled editing opens no box.
		if (engine.config.editingDisabled) {
			return;
		}

		// The text views are built on first use.
		if (!dragging) {
			createTextBoxViews();
			dragging = true;
		}

		// A new box starts ready for typing, with the typing background and 40 px padding. With
		// buttonsVisible it is made focusable at once.
		textEditor.setBackgroundDrawable(pressedDrawable);
		textEditor.setPadding(40, 40, 40, 40);

		if (buttonsVisible) {
			textEditor.setFocusableInTouchMode(true);
		}

		// The configuration's style flags are applied to any visible editor first.
		applyStyleFlags(engine.config.styleFlags);
		getMaxTextSize();

		RectF rectF = new RectF(engine.config.getBounds());
		// With the configuration's bounds at the origin this offset changes nothing. Points
		// outside the rectangle open no box.
		rectF.offset(-2 * rectF.left, -2 * rectF.top);

		if (!rectF.contains(point.x, point.y)) {
			return;
		}

		RelativeLayout parent = (RelativeLayout) getParent();

		if (parent != null) {

			// layoutInProgress keeps the text watcher from resizing the box while it is built.
			layoutInProgress = true;

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditor
					.getLayoutParams();

			// The box's top-left goes 30 px up and left of the point, at the default box size. The
			// getLeft and getTop terms cancel. A touch at (300, 200) gives margins (270, 170).
			layoutParams.leftMargin = point.x - 30 - getLeft();
			layoutParams.topMargin = point.y - 30 - getTop();
			layoutParams.width = textBoxWidth;
			layoutParams.height = textBoxHeight;

			layoutParams.leftMargin = layoutParams.leftMargin + getLeft();
			layoutParams.topMargin = layoutParams.topMargin + getTop();

			// The mapped position decides whether the box must shift to stay inside.
			PointF contentPoint = engine.sceneData.mapPoint(new PointF(layoutParams.leftMargin,
					layoutParams.topMargin));

			// A box overrunning the right or bottom edge is moved back by its scaled size. One
			// starting left of or above the rectangle is moved to its edge.
			if (contentPoint.x + layoutParams.width > rectF.right) {
				layoutParams.leftMargin = (int) addScaled(this,
						layoutParams.width, rectF.right);
			}
			if (contentPoint.x < rectF.left) {
				layoutParams.leftMargin = (int) rectF.left;
			}
			if (contentPoint.y + layoutParams.height > rectF.bottom) {
				layoutParams.topMargin = (int) addScaled(this,
						layoutParams.height, rectF.bottom);
			}
			if (contentPoint.y < rectF.top) {
				layoutParams.topMargin = (int) rectF.top;
			}

			// A box that still overruns gets right or bottom margins. Otherwise they are cleared.
			if (layoutParams.leftMargin + layoutParams.width > getRight()) {
				layoutParams.rightMargin = layoutParams.leftMargin
						+ layoutParams.width;
			} else {
				layoutParams.rightMargin = 0;
			}
			if (layoutParams.topMargin + layoutParams.height > getBottom()) {
				layoutParams.bottomMargin = layoutParams.topMargin
						+ layoutParams.height;
			} else {
				layoutParams.bottomMargin = 0;
			}

			// Where isVisible is true, the editor is scaled by the zoom about the same fixed point
			// as in createTextBox3.
			if (isVisible) {
				textEditor.setPivotX(39f);
				textEditor.setPivotY(39f);
				textEditor.setScaleX(getScale());
				textEditor.setScaleY(getScale());
			}
			try {
				// The editor is emptied before the params are applied.
				textEditor.setText("");
				textEditor.setLayoutParams(layoutParams);
				// The room for growth is measured from the box top to the configuration's bottom.
				availableTextHeight = engine.config.getBounds().height()
						- layoutParams.topMargin - engine.config.getBounds().top;
			} catch (Exception e) {
				e.printStackTrace();
			}

			FontSpan fontSpan = new FontSpan(engine.config.fontName);
			// A failed font load falls back to SANS_SERIF and records "Sans serif" as the family.
			if (!FontSpan.typefaceCache.containsKey(this.textSettings.fontFamily)) {

				try {
					Typeface typeFaceFromFile = Typeface
							.createFromFile(FontSpan.fontPaths
									.get(this.textSettings.fontFamily));
					textEditor.setTypeface(typeFaceFromFile);
				} catch (Exception ex) {
					textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF,
							Typeface.NORMAL));
					this.textSettings.setFontFamily("Sans serif");
				}
				String text = String.format("createTextBox(Point) => %s : not cached", ( new StringBuilder(String
						.valueOf(this.fontDirectory))).append(
						this.textSettings.fontFamily).toString());

			} else {

				Typeface typefaceFromCache = FontSpan.typefaceCache
						.get(this.textSettings.fontFamily);

				textEditor.setTypeface(typefaceFromCache);

				// A cached typeface with no family name also records "Sans serif".
				if (this.textSettings.fontFamily == null) {
					this.textSettings.setFontFamily("Sans serif");
				}

			}

			touchObjectList();

			// The new box's info takes the current text colour, size, style bits and alignment,
			// with the configuration's font name and type 4.
			TextBoxInfo textBoxInfo = new TextBoxInfo(getTextColor(),
					getTextSize(), "", rectF, getTextAttribute(),
					this.textSettings.alignment, engine.config.fontName, 4);

			// Colour, size and font spans are laid over the empty text, so typed characters take
			// them on.
			this.textBuffer = new SpannableStringBuilder(textEditor.getText()
					.toString());

			this.textBuffer.setSpan(
					new ForegroundColorSpan(
							textBoxInfo.color), 0, textBuffer.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			textBuffer.setSpan(
					new AbsoluteSizeSpan(textBoxInfo.size * 4), 0, textBuffer
							.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			textBuffer.setSpan(fontSpan, 0, textBuffer.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			setTextAlignment(this.textSettings.alignment);

			int length = this.textBuffer.length();
			// Despite the variable's name, these are style bits, tested as in createTextBox3.
			int gravity = textBoxInfo.style;

			if ((gravity & 1) == 1) {
				this.textBuffer
						.setSpan(spanCache[1], 0, length,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if ((gravity & 2) == 2) {
				this.textBuffer
						.setSpan(spanCache[2], 0, length,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if ((gravity & 4) == 4) {
				this.textBuffer
						.setSpan(spanCache[3], 0, length,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if ((gravity & 8) == 8) {
				this.textBuffer
						.setSpan(spanCache[4], 0, length,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}

			// The empty spanned text is set, and the editor shown.
			textEditor.setText(textBuffer);

			textEditor.setVisibility(View.VISIBLE);

			// The close button is placed with the same rules as in createTextBox3.
			if (!buttonsVisible) {
				RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton
						.getLayoutParams();

				int displacement = 10;

				closeParams.leftMargin = layoutParams.leftMargin
						- handleOffsetX;
				closeParams.topMargin = layoutParams.topMargin - handleOffsetY
						+ displacement;
				closeParams.width = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
				closeParams.height = android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;

				// make left margin inside parent-canvas
				if (closeParams.leftMargin < 0) {
					closeParams.leftMargin = layoutParams.leftMargin
							+ layoutParams.width - 30;
				}
				if (closeParams.topMargin < 0) {
					closeParams.topMargin = layoutParams.topMargin
							+ layoutParams.height - 20;
				}

				if (closeParams.leftMargin < canvasBounds.left) {
					closeParams.leftMargin = (int) canvasBounds.left;
				}
				if (closeParams.leftMargin - 2 > canvasBounds.right) {
					closeParams.leftMargin = (int) (canvasBounds.right
							- handleOffsetX);
				}

				if (closeParams.topMargin < canvasBounds.top) {
					closeParams.topMargin = (int) canvasBounds.top;
				}

				if (closeParams.topMargin - 2 > getBottom()) {

					closeParams.topMargin = (int) (canvasBounds.bottom
							- handleOffsetY);
				}

				try {
					closeButton.setLayoutParams(closeParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
				closeButton.setVisibility(View.VISIBLE);
			}

			RelativeLayout.LayoutParams handleLayoutParams = (RelativeLayout.LayoutParams) handleButton
					.getLayoutParams();

			// The handle is centred above the box. Each scaled term is truncated on its own.
			handleLayoutParams.leftMargin = layoutParams.leftMargin
					- (int) (textEditor.getPaddingLeft() * getScale())
					+ ((int) (layoutParams.width * getScale() / 2))
					- pickerArrowWidth / 4;

			handleLayoutParams.topMargin = (int) addScaled(this,
					pickerArrowHeight, layoutParams.topMargin
							- deleteButtonHeight);
			handleLayoutParams.width = handleWidth;
			handleLayoutParams.height = deleteButtonHeight;

			// 1: handle moved below the text box, 2: handle moved back inside the bottom edge
			int handlePlacement = 0;

			// No room above moves the handle below the box. Running past the bottom pulls it back
			// inside the box's bottom edge.
			if (handleLayoutParams.topMargin < 0) {
				float textTop = addScaled(this, textEditor.getPaddingTop(),
						layoutParams.topMargin);
				float textBottom = getScale() * layoutParams.height + textTop;
				handleLayoutParams.topMargin = (int) (textEditor.getPaddingBottom()
						/ getScale() + textBottom + pickerArrowHeight);
				handlePlacement = 1;
			}

			if (handleLayoutParams.topMargin < getTop()) {
				float textTop = addScaled(this, textEditor.getPaddingTop(),
						layoutParams.topMargin);
				float textBottom = getScale() * layoutParams.height + textTop;
				handleLayoutParams.topMargin = (int) (textEditor.getPaddingBottom()
						/ getScale() + textBottom + pickerArrowHeight);
				handlePlacement = 1;
			}

			if (handleLayoutParams.topMargin + handleLayoutParams.height > getBottom()) {
				float textTop = addScaled(this, textEditor.getPaddingTop(),
						layoutParams.topMargin);
				float textBottom = getScale() * layoutParams.height + textTop;
				handleLayoutParams.topMargin = (int) (addScaled(this,
						textEditor.getPaddingBottom(), textBottom) - deleteButtonHeight);
				handlePlacement = 2;
			}

			try {
				handleButton.setLayoutParams(handleLayoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			handleButton.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams imageViewLayoutParams = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();

			imageViewLayoutParams.leftMargin = handleLayoutParams.leftMargin
					+ handleWidth / 2 - pickerArrowWidth / 2;

			// The test reduces to handlePlacement != 1, so the arrow points up only when the
			// handle went below the box.
			if (handlePlacement == 2 || handlePlacement != 1) {
				imageViewLayoutParams.topMargin = handleLayoutParams.topMargin
						+ deleteButtonHeight;

				this.imageView.setImageDrawable(this.resourceLoader
						.loadDrawable("/ploating_popup_picker_down.png"));
			} else {
				imageViewLayoutParams.topMargin = handleLayoutParams.topMargin
						- pickerArrowHeight;
				imageView.setImageDrawable(resourceLoader
						.loadDrawable("/ploating_popup_picker_up.png"));
			}

			imageViewLayoutParams.width = pickerArrowWidth;
			imageViewLayoutParams.height = pickerArrowHeight;

			try {
				imageView.setLayoutParams(imageViewLayoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			imageView.setVisibility(View.VISIBLE);

			// Gravity follows the alignment: NORMAL top-left, OPPOSITE top-right, CENTER
			// top-centre. LEFT and RIGHT leave gravity unchanged.
			switch (getAlignmentOrdinals()[textAlignment.ordinal()]) {
			case 1:
				textEditor.setGravity(Gravity.TOP | Gravity.LEFT);
				break;
			case 2:
				textEditor.setGravity(Gravity.TOP | Gravity.RIGHT);
				break;
			case 3:
				textEditor.setGravity(Gravity.TOP | Gravity.CENTER);
				break;

			default:
				break;
			}

			textEditor.requestFocus();
			textEditor.invalidate();
			// The text watcher resumes resizing once the box is complete.
			layoutInProgress = false;
		}

	}

	@Override
	public void setBackgroundColor(int color) {
		// Nothing changes without an engine or while editing is disabled.
		if (engine == null) {
			return;
		}
		if (engine.config.editingDisabled) {
			return;
		}
		// A one-row bitmap as wide as the canvas is filled with the colour.
		Bitmap bitmap = Bitmap.createBitmap(engine.config.canvasRect.width(), 1,
				Bitmap.Config.ARGB_8888);// bitmap for background
		bitmap.eraseColor(color);
		int width = engine.config.canvasRect.width();
		int height = engine.config.canvasRect.height();
		int width2 = bitmap.getWidth();
		int height2 = bitmap.getHeight();
		
		// The scaled size stays canvas-wide and one row high. An 800 by 480 canvas gives 800 by 1.
		if (width != 1) {
			width2 = Math.min(width, bitmap.getWidth());
		}
		if (height != 1) {
			height2 = Math.min(height, bitmap.getHeight());
		}
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width2, height2, true);
		BitmapCache cache = engine.sceneData;
		BitmapDrawable bitmapDrawable;
		// The old layer, background and overlay bitmaps are recycled when still alive. The new
		// background replaces them, and the layer and overlay drawables are cleared.
		if ((bitmapDrawable = cache.layerDrawable) != null) {
			if (!bitmapDrawable.getBitmap().isRecycled()
					&& !cache.layerDrawable.getBitmap().equals(null)) {
				cache.layerDrawable.getBitmap().recycle();
			}
		}
		if ((bitmapDrawable = cache.backgroundDrawable) != null) {
			if (!bitmapDrawable.getBitmap().isRecycled()
					&& !cache.backgroundDrawable.getBitmap().equals(scaledBitmap)) {
				cache.backgroundDrawable.getBitmap().recycle();
			}
		}
		if ((bitmapDrawable = cache.overlayDrawable) != null) {
			if (!bitmapDrawable.getBitmap().isRecycled()
					&& !cache.overlayDrawable.getBitmap().equals(null)) {
				cache.overlayDrawable.getBitmap().recycle();
			}
		}
		cache.layerDrawable = null;
		if (scaledBitmap != null) {
			// The one-row bitmap becomes the background drawable.
			cache.backgroundDrawable = new BitmapDrawable(scaledBitmap);
		} else {
			cache.backgroundDrawable = null;
		}
		cache.overlayDrawable = null;

		// Layers are refreshed and redrawn when a renderer and scene exist.
		if (engine.eventListener != null) {
			if (engine.sceneData != null) {
				engine.sceneData.refreshLayers();
				engine.eventListener.onFinish(engine, false);
				engine.eventListener.onFinish(engine, true);
				engine.redraw();
			}
		}
		// The unscaled source bitmap is recycled when it has not been already.
		if (!bitmap.isRecycled()) {
			bitmap.recycle();
		}

	}

	public void setBaseScale(float s) {
		// The zoom matrix is set to the given scale, and zoom returns to 1 at the origin. Scroll
		// bars are turned off.
		zoomController.matrix.setScale(s, s);
		zoomController.setZoom(1f, 0, 0);
		drawEnabled = false;
	}

	public void setData(byte[] data) {
		// Null data, or bytes that do not decode, leave the canvas unchanged.
		if (data == null) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp == null) {
			return;
		}
		// The image goes into both layer 3's fixed picture and layer 3; listeners are then told that
		// neither undo nor redo is available.
		engine.sceneData.clearLayers();
		new Canvas(engine.sceneData.fixedStroke2).drawBitmap(bmp, 0f, 0f, null);
		engine.sceneData.getLayerCanvas(3).drawBitmap(bmp, 0f, 0f, null);

		if (engine.historyListener != null) {
			engine.historyListener.onHistoryChanged(false, false);
		}
	}

	public void setDrawable(boolean flag) {
		// Turns stroke drawing on or off. Zoom still works while it is off.
		drawableEnabled = flag;
	}

	public void setDropperMode(boolean flag) {
		// Turns dropper mode on or off.
		colorPickerMode = flag;
	}

	public void setEnableZoom(boolean flag) {
		// Changes the view's flag and, when it exists, the zoom controller's flag.
		zoomEnabled = flag;
		if (zoomController != null)
			zoomController.zoomEnabled = flag;
	}

	public void setEraserCursorVisible(boolean flag) {
		// The engine must exist.
		engine.eraserCursorVisible = flag;
	}

	public void setHistoricalOperationSupport(boolean flag) {
		if (engine != null && engine.config != null) {
			engine.config.undoEnabled = flag;
			// Turning history off empties both the undo and redo lists and reports that neither is
			// possible.
			if (!flag) {
				if (engine.sceneData != null) {
					LinkedList<TextSource> undoList, redoList;

					undoList = engine.sceneData.undoItems;
					if (undoList != null) {
						undoList.clear();
					}
					redoList = engine.sceneData.redoItems;
					if (redoList != null) {
						redoList.clear();
					}
				}
				if (engine.historyListener != null) {
					engine.historyListener.onHistoryChanged(false, false);
				}
			}
		}
	}

	public void setInitializeFinishListener(Action2 action) {
	}

	public void setMatrix(Matrix matrix) {
		// Setting a matrix turns zoom gestures off. The engine takes the matrix and the view
		// redraws.
		zoomEnabled = false;
		if (this.engine != null) {
			engine.updateMatrix(matrix);
			invalidate();
		}
		if (actionListener != null) {
			// The matrix listener is told the new matrix.
			actionListener.onMatrixChanged(matrix);
		}
	}

	public void setMaxZoom(float zoomMax) {
		// The zoom controller must exist.
		zoomController.maxZoom = zoomMax;
	}

	public void setMinZoom(float zoomMin) {
		// Values of 0 or less are ignored. A zoom controller is created when missing.
		if (zoomMin <= 0) {
			return;
		}

		if (zoomController == null) {
			zoomController = new DrawContext(getContext(), bounds, new Rect());
		}
		zoomController.minZoom = zoomMin;
	}

	public void setMultiTouchCancel(boolean flag) {
		multiTouchCancel = flag;
	}

	@Override
	public void setObjectID(int id) {
		this.activeTextIndex = id;
	}

	public void setOnCanvasMatrixChangeListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setOnDropperColorChangeListener(Marker colorPickedListener) {
		this.colorPickedListener = colorPickedListener;

	}

	public void setOnHistoryChangeListener(DualBooleanCallback historyListener) {
		// The listener is stored on the engine, which must exist.
		this.engine.historyListener = historyListener;
	}

	public void setOnInitializeFinishListener(ContentListener contentListener) {
		this.initializeFinishListener = contentListener;
	}

	public void setOnLongPressListener(GestureListener gestureCallback) {
		this.gestureCallback = gestureCallback;
	}

	public void setOnModeChangedListener(ModeChangedListener modeListener) {
		this.modeListener = modeListener;
	}

	public void setOnObjectListener(ObjectListener objectListener) {
		this.objectListener = objectListener;
	}

	public void setOnSelectChangeListener(CanvasListener canvaslistener) {
	}

	public void setOnSelectedTextViewHoverListener(
			View.OnHoverListener hoverListener) {
		// On releases starting with "4" the listener goes into the hover holder, creating it if
		// needed. Elsewhere it is kept in hoverListener.
		String androidVersion = android.os.Build.VERSION.RELEASE;
		if (hoverHelper == null) {
			if (androidVersion.startsWith("4")) {
				hoverHelper = new HoverHolder();
			}
		}
		if (hoverHelper != null) {
			this.hoverHelper.hoverListener = hoverListener;
		} else {
			this.hoverListener = hoverListener;
		}

	}

	public void setOnSelectedTextViewTouchListener(
			View.OnTouchListener touchListener) {
		// touchListener forwards every editor touch to this listener first.
		this.touchListener2 = touchListener;
	}

	public void setOnSettingViewShowListener(
			SettingViewShowListener settingViewShowListener) {
		this.settingViewShowListener = settingViewShowListener;
	}

	public void setOutOfMemoryListener(
			ActionListener2 outOfMemoryListener) {
	}

	public void setPanningMode(boolean flag) {
		// Turns panning mode on or off.
		locked = flag;

	}

	/**
	 * @brief set pen setting information
	 * @param newPenInfo pen setting information
	 */
	public void setPenSettingInfo(PenSettings newPenInfo) {
		// The values are copied into the existing pen settings object, which is kept rather than
		// replaced. The eraser size is copied only when the eraser is selected.
		if (newPenInfo == null || penSettingInfo == null) {
			return;
		}
		penSettingInfo.setSelectedIndex(newPenInfo.selectedIndex);
		penSettingInfo
				.setColor(newPenInfo.getColor());
		penSettingInfo
				.setThickness(newPenInfo.getThickness());
		penSettingInfo
				.setAlpha(newPenInfo.getAlpha());
		if (newPenInfo.selectedIndex == 4) {
			penSettingInfo.setEraserSize(newPenInfo.eraserSize);
		}

		// penCallback becomes the listener, and the engine gets the stroke type and is redrawn.
		penSettingInfo.listener = penCallback;
		int PENTYPE = penSettingInfo.selectedIndex;
		setStrokeType(penCallback.canvasView, PENTYPE);
		CanvasSession session = penCallback.canvasView.engine;
		if (session != null) {
			session.redraw();
		}
		// The callbacks are fired by hand so the engine's colour, width and type follow the copied
		// values.
		penCallback.onStyleChanged();
		penSettingInfo.getColorAt(PENTYPE);
		penCallback.onColorChanged();
		penSettingInfo.getThicknessAt(PENTYPE);
		penCallback.onSizeChanged();
		penSettingInfo.getAlphaAt(PENTYPE);
		penCallback.onAlphaChanged();

	}

	public void setReObjectInfos(LinkedList<DrawingObject> actionHistory) {
		this.reObjectInfos = actionHistory;
	}

	public void setRemoveLongPressStroke(boolean removeLongPressStroke) {
		this.removeLongPressStroke = removeLongPressStroke;
	}

	public void setScrollDrawing(boolean flag) {
		this.drawEnabled = flag;
	}

	/**
	 * Carries the pen settings' changes to the engine, so the next stroke is drawn with them:
	 * colour and alpha, thickness (the eraser's too, in its slot) and eraser size. The other
	 * callbacks are for listeners that keep a settings panel in step.
	 */
	public static class CanvasSettingsListener implements PenSettings.PenSettingsListener {
		/**
		 * The canvas whose engine and pen settings this listener works with.
		 */
		public CanvasView canvasView;

		public CanvasSettingsListener(CanvasView canvasView) {
			this.canvasView = canvasView;
		}

		private StrokeSettings strokeSettings() {
			// Returns null while the engine is missing, which turns each callback into a no-op.
			CanvasSession engine = canvasView.engine;
			return engine == null ? null : engine.viewportHelper;
		}

		public void onColorChanged() {
			StrokeSettings settings = strokeSettings();
			// While the eraser (index 4) is selected, colour changes are not copied, so erasing
			// does not take the pen's colour.
			if (settings != null && canvasView.penSettingInfo != null && canvasView.penSettingInfo.selectedIndex != 4) {
				settings.color = canvasView.penSettingInfo.getArgb();
			}
		}

		public void onAlphaChanged() {
			// Alpha is part of the combined ARGB colour, so it is handled the same way.
			onColorChanged();
		}

		public void onThicknessChanged() {
			StrokeSettings settings = strokeSettings();
			// The stroke width follows the pen thickness.
			if (settings != null && canvasView.penSettingInfo != null) {
				settings.strokeWidth = canvasView.penSettingInfo.getThickness();
			}
		}

		public void onEraserSizeChanged() {
			StrokeSettings settings = strokeSettings();
			if (settings != null && canvasView.penSettingInfo != null) {
				// The eraser size always reaches the engine. It becomes the stroke width only
				// while the eraser is selected.
				settings.eraserSize = canvasView.penSettingInfo.eraserSize;
				if (canvasView.penSettingInfo.selectedIndex == 4) {
					settings.strokeWidth = canvasView.penSettingInfo.eraserSize;
				}
			}
		}

		public void onSizeChanged() {
			onThicknessChanged();
		}

		public void onStyleChanged() {
			// The stroke type and thickness rule follow the selected index.
			if (canvasView.penSettingInfo != null) {
				CanvasView.setStrokeType(canvasView, canvasView.penSettingInfo.selectedIndex);
			}
		}

		public void onPenTypeChanged() {
		}

		public void onPenSizeChanged() {
		}

		public void onEraserTypeChanged() {
		}
	}

	/**
	 * The base listener, without controller mirroring, that init attaches to the pen settings.
	 */
	public CanvasSettingsListener penSettingsListener = new CanvasSettingsListener(this);

	public interface CanvasListener {
	}

	public interface ModeChangedListener {
		void onModeChanged(int mode);
	}

	public interface SettingViewShowListener {
		void onPenSettingViewShow(boolean isShown);

		void onEraserSettingViewShow(boolean isShown);

		void onTextSettingViewShow(boolean isShown);

		void onFillingSettingViewShow(boolean isShown);
	}

	/** Passes the settings panels' showing and hiding on to the canvas's settings view listener. */
	public static class CanvasViewSettingListener implements SettingViewShowListener {
		/**
		 * The canvas whose settingViewShowListener receives the events.
		 */
		public final CanvasView canvasView;

		public CanvasViewSettingListener(CanvasView canvasView) {
			this.canvasView = canvasView;
		}

		@Override
		public void onPenSettingViewShow(boolean isShown) {
			// Each event is passed on only when a listener is set.
			if (canvasView.settingViewShowListener != null) {
				canvasView.settingViewShowListener.onPenSettingViewShow(isShown);
			}
		}

		@Override
		public void onEraserSettingViewShow(boolean isShown) {
			if (canvasView.settingViewShowListener != null) {
				canvasView.settingViewShowListener.onEraserSettingViewShow(isShown);
			}
		}

		@Override
		public void onTextSettingViewShow(boolean isShown) {
			if (canvasView.settingViewShowListener != null) {
				canvasView.settingViewShowListener.onTextSettingViewShow(isShown);
			}
		}

		@Override
		public void onFillingSettingViewShow(boolean isShown) {
			if (canvasView.settingViewShowListener != null) {
				canvasView.settingViewShowListener.onFillingSettingViewShow(isShown);
			}
		}
	}
    /**
     * Stored preferences for pens, fill and text, read by setSettingView.
     */
    public SettingPreferences actionHandler;
    public boolean editingText = false;
    public boolean showRuler = false;
    public boolean isRotating2 = false;
    /**
     * Attached to the settings panel so its show and hide events reach settingViewShowListener.
     */
    public CanvasViewSettingListener gestureHandler = new CanvasViewSettingListener(this);
    /**
     * Snapshot written by copyPenSettings, with the same field layout as the preference loader.
     */
    public IntBounds renderer = null;
    /**
     * When true, setSettingView loads saved pen, fill and text preferences and installs fonts.
     * When false it only moves the panel's pending listener into place.
     */
    public boolean scaling = true;

    public void setSettingView(SettingView settingView) {
        // A null panel changes nothing.
        if (settingView == null) {
            return;
        }
        this.settingView = settingView;
        // The panel's resource folder becomes the asset path for text view images and tool icons.
        this.assetPath = settingView.sdkResourcePath;
        settingView.settingVisibilityListener = this.gestureHandler;
        if (this.penSettingInfo == null) {
            this.penSettingInfo = new PenSettings(0);
        }
        // Pen and text settings are created when missing, and their listeners are set to the
        // canvas callbacks.
        this.penSettingInfo.listener = this.penCallback;
        if (this.textSettings == null) {
            this.textSettings = new TextSettings();
        }
        this.textSettings.listener = this.textCallback;
        // The panel gets references back to this view and its engine.
        this.settingView.canvasView = this;
        this.settingView.settingHost = this.engine;
        this.showGuides = false;
        this.showRuler = false;
        this.isRotating2 = false;
        // An editor that already exists takes the panel's hint.
        if (this.textEditor != null) {
            this.textEditor.setHint(this.settingView.textBoxHint);
        }
        if (this.scaling) {
            if (this.actionHandler == null) {
                this.actionHandler = new SettingPreferences(getContext());
            }
            SettingPreferences settingPreferences = this.actionHandler;
            // Saved pens are read into one IntBounds per index: left is the index, top the size,
            // bottom the alpha and right the colour.
            IntBounds[] intBoundsArr = new IntBounds[6];
            for (int i = 0; i < 6; i++) {
                // Keys are prefixed with the index: index 2 uses "2CURRENT_PEN_TYPE",
                // "2CURRENT_PEN_SIZE" and so on.
                String str = String.valueOf(i) + "CURRENT_";
                // An index counts as saved only when its PEN_TYPE key exists.
                if (settingPreferences.preferences.contains(String.valueOf(str) + "PEN_TYPE")) {
                    IntBounds intBounds = new IntBounds();
                    intBounds.left = i;
                    intBounds.top = settingPreferences.preferences.getInt(String.valueOf(str) + "PEN_SIZE", 0);
                    intBounds.bottom = settingPreferences.preferences.getInt(String.valueOf(str) + "PEN_ALPHA", 0);
                    intBounds.right = settingPreferences.preferences.getInt(String.valueOf(str) + "COLOR", 0);
                    intBoundsArr[i] = intBounds;
                } else {
                    intBoundsArr[i] = null;
                }
            }
            if (this.penSettingInfo == null && getContext() != null) {
                this.penSettingInfo = new PenSettings(0);
            }
            if (this.penSettingInfo != null) {
                for (int i2 = 0; i2 < 6; i2++) {
                    if (intBoundsArr[i2] != null) {
                        // Index 4 holds the eraser, which only keeps a size
                        if (i2 == 4) {
                            this.penSettingInfo.setEraserSize(intBoundsArr[i2].top);
                        } else {
                            // Each saved pen is selected in turn and given its colour, alpha and
                            // thickness.
                            this.penSettingInfo.setSelectedIndex(i2);
                            this.penSettingInfo.setColor(intBoundsArr[i2].right);
                            this.penSettingInfo.setAlpha(intBoundsArr[i2].bottom);
                            this.penSettingInfo.setThickness(intBoundsArr[i2].top);
                        }
                    }
                }
                SettingPreferences settingPreferences2 = this.actionHandler;
                // The saved current pen type, or 0, is selected last and pushed through
                // setPenSettingInfo so the engine matches.
                this.penSettingInfo.setSelectedIndex(settingPreferences2.preferences.contains("CURRENT_PENTYPE") ? settingPreferences2.preferences.getInt("CURRENT_PENTYPE", 0) : 0);
                setPenSettingInfo(this.penSettingInfo);
            }
            SettingPreferences settingPreferences3 = this.actionHandler;
            IndexHolder indexHolder;
            // A saved fill colour is applied to brushSettings, creating it when needed.
            if (settingPreferences3.preferences.contains("FILLING_COLOR")) {
                indexHolder = new IndexHolder();
                indexHolder.index = settingPreferences3.preferences.getInt("FILLING_COLOR", 0);
            } else {
                indexHolder = null;
            }
            if (indexHolder != null) {
                if (this.brushSettings == null && getContext() != null) {
                    this.brushSettings = new FillingManager(0);
                    this.brushSettings.canvasContext = engine;
                }
                if (this.brushSettings != null) {
                    this.brushSettings.setColor(indexHolder.index);
                    if (this.brushSettings != null) {
                        this.brushSettings.setColor(this.brushSettings.getColor());
                        this.brushSettings.listener = this.toolCallback;
                        // The fill listener is told so the controller shows the colour.
                        this.toolCallback.notifyChanged();
                    }
                }
            }
            // Text preferences and fonts are skipped while the viewport locks text settings.
            boolean textSettingLocked = false;
            if (this.engine != null && this.engine.viewportHelper != null) {
                textSettingLocked = this.engine.viewportHelper.textSettingLocked;
            }
            if (!textSettingLocked) {
                SettingPreferences settingPreferences4 = this.actionHandler;
                // Saved text settings exist only when TEXT_FONT was stored.
                TextInfo textInfo = settingPreferences4.preferences.contains("TEXT_FONT") ? new TextInfo() : null;
                if (textInfo != null) {
                    textInfo.fontFamily = settingPreferences4.preferences.getString("TEXT_FONT", "");
                    textInfo.alignment = settingPreferences4.preferences.getString("TEXT_ALIGNMENT", "");
                    textInfo.color = settingPreferences4.preferences.getInt("TEXT_COLOR", 0);
                    textInfo.style = settingPreferences4.preferences.getInt("TEXT_TYPE", 0);
                    textInfo.size = settingPreferences4.preferences.getInt("TEXT_SIZE", 0);
                }
                SettingView settingView2 = this.settingView;
                if (settingView2 != null) {
                    // Three platform font files are looked for in the system font folder. Each one
                    // found is registered under a generic family name.
                    File[] listFiles = new File("/system/fonts/").listFiles();
                    if (listFiles != null) {
                        for (File file : listFiles) {
                            String str2 = null;
                            if (file.getName().endsWith("DroidSans.ttf")) {
                                FontSpan.fontPaths.put("Sans serif", "/system/fonts/DroidSans.ttf");
                                str2 = "Sans serif";
                            } else if (file.getName().endsWith("DroidSerif-Regular.ttf")) {
                                FontSpan.fontPaths.put("Serif", "/system/fonts/DroidSerif-Regular.ttf");
                                str2 = "Serif";
                            } else if (file.getName().endsWith("DroidSansMono.ttf")) {
                                FontSpan.fontPaths.put("Monospace", "/system/fonts/DroidSansMono.ttf");
                                str2 = "Monospace";
                            }
                            if (str2 != null) {
                                settingView2.fontDisplayNames.add(str2);
                                settingView2.fontKeys.add(str2);
                            }
                        }
                    }
                    // Up to ten bundled fonts are read from the panel's "fontpath0" to "fontpath9"
                    // entries.
                    Resources resources = settingView2.getContext().getResources();
                    int i3 = 0;
                    while (i3 < 10) {
                        String str3 = "fontpath" + i3;
                        String str4 = "fontname" + i3;
                        if (settingView2.resourceStrings.containsKey(str3)) {
                            String str5 = settingView2.resourceStrings.get(str3);
                            // The file name is the last path segment ending in .ttf or .otf.
                            String[] split = str5.split("/");
                            String str6 = null;
                            for (String str7 : split) {
                                if (str7.endsWith(".ttf") || str7.endsWith(".otf")) {
                                    str6 = str7;
                                }
                            }
                            // Bundled fonts are copied into a fonts folder under the app's data
                            // directory, built from the package name.
                            String str8 = (("/data/data/" + settingView2.getContext().getPackageName()) + "/fonts") + "/";
                            File file2 = new File(str8);
                            if (file2.exists() || file2.mkdirs()) {
                                File file3 = new File(String.valueOf(str8) + str6);
                                // Copy the bundled font asset when it is missing or its size differs
                                if (!file3.exists()) {
                                    InputStream inputStream = null;
                                    FileOutputStream fileOutputStream = null;
                                    try {
                                        try {
                                            inputStream = settingView2.getContext().getAssets().open(str5);
                                            byte[] bArr = new byte[1024];
                                            fileOutputStream = new FileOutputStream(file3);
                                            while (true) {
                                                int read = inputStream.read(bArr);
                                                if (read == -1) {
                                                    break;
                                                }
                                                fileOutputStream.write(bArr, 0, read);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } finally {
                                        if (fileOutputStream != null) {
                                            try {
                                                fileOutputStream.close();
                                            } catch (IOException e3) {
                                                e3.printStackTrace();
                                            }
                                        }
                                        if (inputStream != null) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException e4) {
                                                e4.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    InputStream inputStream2 = null;
                                    FileOutputStream fileOutputStream2 = null;
                                    try {
                                        try {
                                            inputStream2 = settingView2.getContext().getAssets().open(str5);
                                            if (file3.length() != inputStream2.available()) {
                                                byte[] bArr2 = new byte[1024];
                                                fileOutputStream2 = new FileOutputStream(file3);
                                                while (true) {
                                                    int read2 = inputStream2.read(bArr2);
                                                    if (read2 == -1) {
                                                        break;
                                                    }
                                                    fileOutputStream2.write(bArr2, 0, read2);
                                                }
                                            }
                                        } catch (IOException e7) {
                                            e7.printStackTrace();
                                        }
                                    } finally {
                                        if (fileOutputStream2 != null) {
                                            try {
                                                fileOutputStream2.close();
                                            } catch (IOException e5) {
                                                e5.printStackTrace();
                                            }
                                        }
                                        if (inputStream2 != null) {
                                            try {
                                                inputStream2.close();
                                            } catch (IOException e6) {
                                                e6.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // A font with a "fontnameN" resource is registered under that
                                // string. Otherwise its file name without ".ttf" is used.
                                if (settingView2.resourceIds.containsKey(str4)) {
                                    settingView2.fontDisplayNames.add(resources.getString(settingView2.resourceIds.get(str4).intValue()));
                                    settingView2.fontKeys.add(resources.getString(settingView2.resourceIds.get(str4).intValue()));
                                    FontSpan.fontPaths.put(resources.getString(settingView2.resourceIds.get(str4).intValue()), String.valueOf(str8) + str6);
                                } else if (str6 != null) {
                                    String replace = str6.replace(".ttf", "");
                                    settingView2.fontDisplayNames.add(replace);
                                    settingView2.fontKeys.add(replace);
                                    FontSpan.fontPaths.put(replace, String.valueOf(str8) + str6);
                                }
                            } else {
                                // The font folder could not be created; stop installing fonts
                                break;
                            }
                        }
                        i3++;
                    }
                    // The list of display names is published to FontSpan for the font picker.
                    FontSpan.fontNames = new ArrayList<>(settingView2.fontDisplayNames);
                    if (textInfo != null) {
                        if (this.textSettings == null && getContext() != null) {
                            this.textSettings = new TextSettings();
                        }
                        if (this.textSettings != null) {
                            this.textSettings.setFontFamily(textInfo.fontFamily);
                            String str9 = textInfo.alignment;
                            // The saved alignment is matched against constant names. Anything that
                            // is not CENTER or OPPOSITE becomes NORMAL.
                            if (str9.equals(Layout.Alignment.ALIGN_CENTER.toString())) {
                                this.textSettings.setAlignment(Layout.Alignment.ALIGN_CENTER);
                            } else if (str9.equals(Layout.Alignment.ALIGN_OPPOSITE.toString())) {
                                this.textSettings.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                            } else {
                                this.textSettings.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                            }
                            this.textSettings.setColor(textInfo.color);
                            this.textSettings.setStyle(textInfo.style);
                            this.textSettings.setSize(textInfo.size);
                            // setTextSettingInfo fires every text callback, so an open editor
                            // takes the saved values.
                            setTextSettingInfo(this.textSettings);
                        }
                    }
                }
            }
            // The panel's pending listener learns the selected pen's index, colour and thickness.
            if (this.settingView.pendingChangedListener != null) {
                int i4 = this.penSettingInfo.selectedIndex;
                ((StorageUtil.SettingChangeListener) this.settingView.pendingChangedListener).setSelectedIndex(i4);
                int color = this.penSettingInfo.getColor();
                ((StorageUtil.SettingChangeListener) this.settingView.pendingChangedListener).setColor(color);
                int thickness = this.penSettingInfo.getThickness();
                ((StorageUtil.SettingChangeListener) this.settingView.pendingChangedListener).onThicknessChanged(thickness);
                this.penSettingInfo.getAlpha();
                ((StorageUtil.SettingChangeListener) this.settingView.pendingChangedListener).notifyChanged();
            }
            return;
        }
        // Without scaling, the pending listener just becomes the panel's active one.
        this.settingView.settingChangedListener = this.settingView.pendingChangedListener;
    }

    public void setTextAlignment(Layout.Alignment alignment) {
        // The alignment is stored even when nothing is being edited.
        this.textAlignment = alignment;
        // The span and gravity only change while editing.
        if (!this.editingText && !isEditing()) {
            return;
        }
        // The new span reads textAlignment on every call, so later changes show without another
        // span.
        this.spanCache[6] = new AlignmentSpan() {
            @Override
            public final Layout.Alignment getAlignment() {
                return CanvasView.this.textAlignment;
            }
        };
        // The text views are built when missing.
        if (!this.dragging) {
            createTextBoxViews();
            this.dragging = true;
        }
        // These gravity values are the ones createTextBox2 sets by name for cases 1 to 3. LEFT and
        // RIGHT, cases 4 and 5, leave gravity unchanged.
        switch (getAlignmentOrdinals()[alignment.ordinal()]) {
            case 1:
                this.textEditor.setGravity(51);
                return;
            case 2:
                this.textEditor.setGravity(53);
                return;
            case 3:
                this.textEditor.setGravity(49);
                return;
            default:
                return;
        }
    }

    public void setTextLongClickSelectOption(boolean z) {
        // Ignored while the engine or its viewport is missing.
        if (this.engine != null && this.engine.viewportHelper != null) {
            this.engine.viewportHelper.longClickSelectOption = z;
        }
    }

    public void setTextSettingInfo(TextSettings textSettings) {
        // A null argument changes nothing. Otherwise the values are copied and every text callback
        // fires.
        if (textSettings == null) {
            return;
        }
        if (this.textSettings != null) {
            this.textSettings.setStyle(textSettings.style);
            this.textSettings.setColor(textSettings.color);
            this.textSettings.setSize(textSettings.size);
            this.textSettings.setFontFamily(textSettings.fontFamily);
            this.textSettings.setAlignment(textSettings.alignment);
            this.textSettings.listener = this.textCallback;
            // The callbacks fire in this order: style, colour, font, size, alignment. Each one
            // restyles the editor when it exists.
            this.textCallback.onStyleChanged();
            this.textCallback.onColorChanged();
            this.textCallback.onFontChanged();
            this.textCallback.onSizeChanged();
            this.textCallback.onAlignmentChanged();
        }
    }

    public void setTouchEventDispatchMode(boolean z) {
        // onTouchEvent returns the opposite of this flag.
        this.hasPendingChanges = z;
    }

    public void setUsingHistoricalEventForStroke(boolean z) {
        // Passed to the engine's viewport, which must exist.
        if (this.engine != null) {
            this.engine.viewportHelper.usingHistoricalEvent = z;
        }
    }

    public void setZoomEnable(boolean z) {
        // Changes the view's flag and, when it exists, the zoom controller's.
        this.zoomEnabled = z;
        if (this.zoomController != null) {
            this.zoomController.zoomEnabled = z;
        }
    }

    public final void updateMinZoom(int i, int i2) {
        // The minimum zoom is 1 while the orientation matches the first layout.
        float portrait;
        if (this.isRotated == isPortrait()) {
            portrait = 1.0f;
        } else {
            // After a rotation the view must cover the size kept from the first layout. A portrait
            // 480 by 800 start now at 800 by 480 gives max(800/480, 480/800) = 1.67.
            portrait = Math.max((float) i / (this.isRotated ? this.clipRect : this.fallbackRect).width(), (float) i2 / (this.isRotated ? this.clipRect : this.fallbackRect).height());
        }
        setMinZoom(portrait);
        applyZoom(portrait);
        // The current orientation is recorded for the next comparison.
        this.isDragging = isPortrait();
    }

    public final void handleTouchEvent(MotionEvent motionEvent) {
        // Touches are ignored until the engine and its viewport exist.
        if (this.engine == null) {
            return;
        }
        if (this.engine.viewportHelper == null) {
            return;
        }
        int action = motionEvent.getAction();
        // Down stops the parent intercepting, and up allows it again, as in onTouchEvent.
        if (action == 0) {
            ViewParent parent = getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ViewGroup viewGroup = (ViewGroup) parent;
                parent.requestDisallowInterceptTouchEvent(true);
                // Cancel any gesture the parent may already have started
                MotionEvent obtain = MotionEvent.obtain(0L, 0L, 3, 0.0f, 0.0f, 0);
                viewGroup.onTouchEvent(obtain);
                obtain.recycle();
            }
        } else if (action == 1) {
            ViewParent parent2 = getParent();
            if (parent2 != null && (parent2 instanceof ViewGroup)) {
                parent2.requestDisallowInterceptTouchEvent(false);
            }
        }
        // The input method is Tablet when the masked meta state equals lastAction, and Hand
        // otherwise.
        if ((motionEvent.getMetaState() & this.lastAction) == this.lastAction) {
            this.engine.setInputMethod(StrokeSprite.InputMethod.Tablet);
        } else {
            this.engine.setInputMethod(StrokeSprite.InputMethod.Hand);
        }
        // The event goes straight to the engine, without the long-press, zoom and text-box
        // handling of onTouchEvent.
        this.engine.onTouchEvent(motionEvent);
        // Finger up after a temporary erase restores the saved width and returns to drawing.
        if (action == 1 && this.isItalic) {
            this.isItalic = false;
            this.engine.viewportHelper.strokeWidth = this.scale;
            setActionMode(1);
        }
    }

    public final void copyPenSettings(PenSettings penSettings) {
        // The snapshot is created on first use and then overwritten.
        if (this.renderer == null) {
            this.renderer = new IntBounds();
        }
        // The fields are laid out as in setSettingView: left index, top thickness, right colour,
        // bottom alpha, each for the selected index.
        int selectedIndex = penSettings.selectedIndex;
        this.renderer.left = selectedIndex;
        this.renderer.top = penSettings.getThicknessAt(selectedIndex);
        this.renderer.right = penSettings.getColorAt(selectedIndex);
        this.renderer.bottom = penSettings.getAlphaAt(selectedIndex);
    }

    public int actionBarHeight;

    /**
     * Width of the move handle. It starts at 10 and is replaced by the handle bitmap's width in
     * createTextBoxViews.
     */
    public int handleWidth = 10;

    public boolean textMode = false;

    public boolean hoverActive = false;

    public int b2 = 0;

    public boolean suspended = false;

    /**
     * When false, long presses are not passed to gestureCallback.
     */
    public boolean forwardEvents = true;

    /**
     * Copies the given text settings into the canvas and into the setting view.
     */
    public final void applySettings(TextSettings textSettings) {

        // Nothing happens without settings, an engine and its viewport.
        if ((textSettings != null) && (engine != null) && (engine.viewportHelper != null)) {

            if (this.textSettings != null) {

                this.textSettings.setStyle(textSettings.style);

                this.textSettings.setColor(textSettings.color);
                this.textSettings.setSize(textSettings.size);
                this.textSettings.setFontFamily(textSettings.fontFamily);
                this.textSettings.setAlignment(textSettings.alignment);

                this.textSettings.listener = textCallback;
                // The callbacks restyle any open editor and update the controller.
                this.textCallback.onStyleChanged();
                this.textCallback.onColorChanged();
                this.textCallback.onSizeChanged();
                this.textCallback.onFontChanged();
                this.textCallback.onAlignmentChanged();

                // The panel's copy of the text settings is updated only where it differs, and then
                // its views are refreshed.
                if (settingView != null) {
                    TextSettings newTextSettings = this.textSettings;
                    TextSettings curTextSettings = settingView.textSetting;

                    if (curTextSettings != null)
                    {
                        // A missing font family on the panel always counts as different.
                        if (curTextSettings.fontFamily == null || !curTextSettings.fontFamily.equals(newTextSettings.fontFamily)) {
                            settingView.textSetting.setFontFamily(newTextSettings.fontFamily);
                        }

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

                        // The panel's text settings get their callback back before the views are
                        // refreshed.
                        settingView.textSetting.settingsView = settingView.penSettingsCallback;
                        settingView.updateTextSettingViews();
                    }
                }
            }
        }
    }

    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        // Throws any Throwable without declaring it. The cast to E is erased at runtime, so
        // checked exceptions pass through unchanged.
        throw (E) throwable;
    }

    /**
     * Handler for the long-press message posted by onTouchEvent. Any other message number throws.
     */
    public final class CanvasHandler extends Handler
    {
        @Override
        public final void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case 2 :
                // A gesture that moved, zoomed or was already handled is not a long press.
                if(isErasing)
                    return;

                Bundle stBundle = msg.getData();
                float posX = stBundle.getFloat("pos_x");
                float posY = stBundle.getFloat("pos_y");

                // A down event is rebuilt at the position stored with the message.
                MotionEvent humanMotion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, posX, posY, 0);

                int enginMode = engine.getMode();

                // In drawing and erasing modes a long press can open the text or image object
                // under the finger.
                if (enginMode == 1 || enginMode == 2) {
                    // The current mode is remembered so deleting the object or leaving image mode
                    // returns to it.
                    defaultMode = getMode();
                    BitmapCache objectManager = engine.sceneData;
                    PointF touchPoint = new PointF(humanMotion.getX(), humanMotion.getY());
                    RectF touchArea = new RectF(touchPoint.x, touchPoint.y, touchPoint.x + 1.0f, touchPoint.y + 1.0f);
                    final RectF touchRect = new RectF();
                    // Map the touched point into canvas coordinates
                    objectManager.session.inverseMatrix.mapRect(touchRect, touchArea);
                    CanvasObject targetObject = null;

                    // Text objects are searched before images, each list from the topmost object
                    // down.
                    Class[] es = { TextObject.class, ImageObject.class };
                    for (Class c : es) {
                        LinkedList<CanvasObject> objects = objectManager.getObjects(c);
                        Collections.reverse(objects);
                        for (CanvasObject object : objects) {
                            if (object.enabled && object.hitTest(touchRect)) {
                                // A text object is only selected when the viewport allows text
                                // editing. A hit that stays unselected is passed over and the
                                // search continues.
                                if (!(object instanceof TextObject) || objectManager.session.viewportHelper.textEditable)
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
                        // Everything is deselected, then only the target is selected again.
                        engine.deselectAll();
                        if (targetObject instanceof TextObject){
                            TextObject clickedObject = (TextObject)targetObject;
                            clickedObject.select();
                            // The text object switches the engine to text mode, and the injected
                            // down is flagged as simulated while the engine handles it.
                            engine.setMode(4);

                            engine.inputState.simulated = true;
                            engine.onTouchEvent(humanMotion);
                            engine.inputState.simulated = false;

                            // Where isVisible is false, zoom returns to 1 before the editor opens.
                            if (!isVisible) {
                                setMinZoom(1.0f);
                                applyZoom(1.0f);
                            }
                            // The object is disabled while its text is in the editor.
                            clickedObject.enabled = false;

                            // The editor is opened over the object's screen rectangle with its
                            // colour, size, text, bounds, style, alignment and font.
                            final TextBoxInfo info = new TextBoxInfo(clickedObject.getColor(), clickedObject.getFontSize(), clickedObject.content.text.toString(),
                                    clickedObject.updateBounds(), clickedObject.getStyle2(), clickedObject.getAlignment(), clickedObject.getFontFamily());
                            RectF rectf = engine.sceneData.toScreenRect(clickedObject.m_bounds);
                            CanvasView.this.createTextBox3(rectf, clickedObject.content.text, info);
                            // The input state is attached to the engine after the editor opens.
                            engine.inputState.attach(engine);

                            // isSelecting lets the next mode change turn zoom back on.
                            if (zoomEnabled) {
                                isSelecting = true;
                            }

                            if (!isVisible) {
                                setZoomEnable(false);
                            }
                            // The rest of this gesture can no longer trigger a long press.
                            isErasing = true;

                            // The mode listener is told the new mode.
                            if(modeListener != null){
                                modeListener.onModeChanged(4);
                            }
                        } else if (targetObject instanceof ImageObject) {
                            // An image turns the eraser off and enters mode 3, and the injected
                            // down reaches the engine.
                            toggleEraser(false);
                            engine.setMode(3);

                            engine.onTouchEvent(humanMotion);
                            if(modeListener != null){
                                modeListener.onModeChanged(3);
                            }
                        }
                    } else {
                        // No hit calls the long-press listener, when set and allowed, and marks
                        // the gesture handled.
                        if (gestureCallback != null && forwardEvents) {
                            // The long-press listener is told where the press is.
                            gestureCallback.onLongPressed(humanMotion);
                            isErasing = true;
                        }
                        // With removeLongPressStroke set, everything is deselected before the
                        // redraw.
                        if (removeLongPressStroke) {
                            engine.deselectAll();
                        }
                        engine.redraw();
                    }
                } else {

                    // In other modes, a visible editor's keyboard is hidden before the long-press
                    // listener is called.
                    if (gestureCallback != null && forwardEvents) {
                        if (isEditing()) {
                            hideSoftInput();
                        }
                        gestureCallback.onLongPressed(humanMotion);
                        isErasing = true;
                    }
                }

                // The rebuilt event is recycled after use.
                humanMotion.recycle();

                break;

            default :
                // Only message 2 is expected.
                throw new RuntimeException("Unknown message " + msg);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Matrix callbacks with empty defaults. setMatrix calls onMatrixChanged, and a finished zoom
     * gesture calls onMatrixChangeFinished.
     */
    public interface ActionListener
    {
        default void notifyChanged() {
        }

        default void onMatrixChanged(Matrix matrix) {
        }

        default void onMatrixChangeFinished() {
        }
    }

    public interface SelectionListener {
    }

    public interface HoverListener {
    }

    public interface ToolChangeListener {
    }

    public interface CanvasViewExtensible {
    }
}

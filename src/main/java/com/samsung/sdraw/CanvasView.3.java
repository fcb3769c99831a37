package com.samsung.sdraw;
import util.Sha1Math;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Canvas view whose embedded text editor is resized and repositioned as the user types, with a
 * close button, handle button and arrow kept next to it.
 */
public class CanvasView extends View implements CanvasContract {
    public Rect clipRect = new Rect();
    public boolean isEditing = false;
    public Object[] spanCache = new Object[7];
    public CanvasSession engine;
    public LinkedList<DrawingObject> actionHistory;
    public ArrayList<CanvasObject> objectList;
    public RectF canvasBounds = new RectF(0f, 0f, 800f, 480f);
    public boolean dirty = false;
    public String fontDirectory = "/system/fonts/";

    public TextSettings textSettings;
    public SpannableStringBuilder textBuffer;
    public SpannableStringBuilder pendingText;
    public EditText textEditor;
    public TextSettings changeListener;
    public int defaultTextSize = 10;

    public boolean allowResize = false;
    public Object lock = new Object() { };

    public boolean buttonsVisible = true;

    public ImageView imageView;
    public interface OutsideTouchTracker {
    }

    public int lastLineCount = 0;
    public int lastTextSize = 10;
    public boolean layoutInProgress = false;

    public interface ActionListener {
    }

    public SettingView settingView;

    public ImageButton handleButton;
    public ImageButton closeButton;
    public int pointerCount;
    public int downY;
    public HandlePosition handlePosition;
    public float availableTextHeight;
    public int handleOffsetY;
    public int handleOffsetX;
    public int pageCount;
    public int handleWidth;
    public int deleteButtonHeight;
    public int pickerArrowHeight;
    public int pickerArrowWidth;
    public LabeledTextView resourceLoader;
    public Rect boundsRect;
    // Set when an edit no longer fits, so the next edit keeps the previous text snapshot
    public boolean changed2;

    /**
     * Shows the soft keyboard when the editor gains focus and hides it when focus is lost, using
     * this view's window token.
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
     * beforeTextChanged records the line count and text size before an edit, and afterTextChanged
     * compares against them to decide whether to relayout the editor and its buttons.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        public final void afterTextChanged(Editable s) {
            // The editor has not been laid out yet, so no width is available to measure lines
            // against.
            if (textEditor.getWidth() <= 0) {
                return;
            }

            // Before the first edit, spanCache[0] must already hold a ForegroundColorSpan, or the
            // cast below throws.
            CanvasView.this.getContext();
            // setFilters replaces the whole filter array, so only this length filter stays on the
            // editor.
            textEditor.setFilters(new InputFilter[] {new MaxLengthInputFilter()});
            ((ForegroundColorSpan)spanCache[0]).getForegroundColor();
            StrokeSettings g = engine.settings;
            g.color = g.color;
            int newColor = engine.settings.color;
            spanCache[0] = new ForegroundColorSpan(newColor);

            // Apply spans to existing text
            if (CanvasView.this.isTextInputActive()) {
                // All foreground color spans are removed and one span covers the whole text, with
                // flag 18 (SPAN_INCLUSIVE_INCLUSIVE), so text typed at either end takes the
                // current color.
                SpannableStringBuilder spannable = (SpannableStringBuilder)textEditor.getText();
                Object[] existingSpans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);

                // Clear existing spans
                for (int i = 0; i < existingSpans.length; i++) {
                    spannable.removeSpan(existingSpans[i]);
                }

                // Apply new span to entire text
                spannable.setSpan(spanCache[0], 0, spannable.length(), 18);
                textEditor.invalidate();
            }

            // Apply text style changes based on settings
            applyStyleFlags(engine.settings.style);

            // Apply alignment changes
            CanvasView.this.setTextAlignment(engine.settings.alignment);

            // Apply font size changes
            int newSize = engine.settings.size;
            setFontSize(newSize);

            // Calculate and apply layout changes
            int lineCount = 0;
            DynamicLayout layout = null;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)textEditor.getLayoutParams();
            TextSettings textSettings = CanvasView.this.textSettings;
            // Falls back to 10 when no text settings are set, matching the defaults of
            // defaultTextSize and lastTextSize.
            int sizeMultiplier = textSettings != null ? textSettings.textSize : 10;

            // Calculate layout if there's text content
            Editable textContent = textEditor.getText();
            if (textContent != null) {
                SpannableStringBuilder text = new SpannableStringBuilder(textEditor.getText());
                // Empty text is measured as the hint at 40px, so an empty box keeps the hint's
                // line count.
                if (text.length() <= 0) {
                    text.append(settingView != null ? settingView.textBoxHint : "Insert Text");
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(40);
                    text.setSpan(sizeSpan, 0, text.length(), 18);
                }

                // Ensure minimum width
                int padding = textEditor.getPaddingLeft() + textEditor.getPaddingRight();
                // Keeps the box at least four text-size units wider than its padding; for padding
                // 20 and size 10 that is 60.
                if (params.width < padding + sizeMultiplier * 4) {
                    params.width = padding + sizeMultiplier * 4;
                    textEditor.setLayoutParams(params);
                }

                // Create layout with appropriate width
                if (textEditor.getLayoutParams().width <= textEditor.getPaddingLeft() + textEditor.getPaddingRight()) {
                    // Used when the params give no width beyond padding: lines are measured
                    // against the editor's current on-screen width.
                    TextPaint paint = CanvasView.this.textEditor.getPaint();
                    int width = CanvasView.this.textEditor.getWidth() - (CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight());
                    Layout.Alignment alignment =
                            CanvasView.this.textEditor.getLayout() != null ? CanvasView.this.textEditor.getLayout().getAlignment() : null;
                    layout = new DynamicLayout(text, paint, width, alignment, 1.0f, 0.0f, false);
                } else {
                    // Otherwise lines are measured against the width the params request, which may
                    // not be applied on screen yet.
                    TextPaint paint = CanvasView.this.textEditor.getPaint();
                    int width = CanvasView.this.textEditor.getLayoutParams().width - (CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight());
                    Layout.Alignment alignment =
                            CanvasView.this.textEditor.getLayout() != null ? CanvasView.this.textEditor.getLayout().getAlignment() : null;
                    layout = new DynamicLayout(text, paint, width, alignment, 1.0f, 0.0F, false);
                }

                lineCount = layout.getLineCount();
            }

            // Only adjust layout if text or size has changed and no layout is in progress
            if (lineCount != lastLineCount || sizeMultiplier != lastTextSize) {
                // Relayout runs only when the line count or text size differs from the
                // beforeTextChanged snapshot, and never while layoutInProgress is set.
                if (!layoutInProgress) {
                    if (lineCount > 0 && layout != null) {
                        Rect rect = new Rect();
                        int padding = textEditor.getPaddingBottom() + textEditor.getPaddingTop();
                        layout.getLineBounds(lineCount - 1, rect);
                        // Height needed for all lines: bottom of the last line plus vertical
                        // padding; a last line ending at 90 with padding 10 gives 100.
                        int newHeight = rect.bottom + padding;

                        // Adjust layout height based on text content
                        if ((float)newHeight < availableTextHeight) {
                            // The text still fits below the box's top, so the box simply grows to
                            // the needed height.
                            params.height = newHeight;
                            if ((float)newHeight > availableTextHeight) {
                                params.height = (int)(availableTextHeight - 10.0F);
                            }

                            textEditor.setLayoutParams(params);
                        } else if (newHeight + engine.settings.getBounds().top >= engine.settings.getBounds().height() || textEditor.getHeight() >= rect.bottom + padding) {
                            // The box cannot grow, so if the text length differs from the pending
                            // snapshot outside editing mode, the next beforeTextChanged keeps that
                            // snapshot.
                            if (!(pendingText.length() == s.length())) {
                                if (!isEditing) {
                                    changed2 = true;
                                }
                            }
                        } else {
                            // There is room above, so the box moves up by one line height, with
                            // its top clamped at 0.
                            Rect bounds = new Rect();
                            textEditor.getLineBounds(0, bounds);;
                            int lineHeight = bounds.height();
                            params.topMargin = params.topMargin - lineHeight;
                            if (params.topMargin < 0) {
                                params.topMargin = 0;
                            }

                            // For bounds 480 high starting at 0 and topMargin 100,
                            // availableTextHeight is 380 and the box height becomes 370.
                            availableTextHeight = (float)(engine.settings.getBounds().height() - params.topMargin - engine.settings.getBounds().top);
                            params.height = (int)(availableTextHeight - 10.0F);
                            textEditor.setLayoutParams(params);
                        }

                        // Adjust button positions
                        if (!buttonsVisible) {
                            // Close button sits up and left of the box by the handle offsets,
                            // falls back to the box's right or bottom edge when that goes
                            // negative, then is kept within canvasBounds.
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

                            // A failed setLayoutParams is only printed; the button keeps its
                            // previous position.
                            try {
                                closeButton.setLayoutParams(closeParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Adjust handle button position
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)handleButton.getLayoutParams();
                        // Horizontal center of the box in scaled units; leftMargin 100,
                        // paddingLeft 10, width 200 at scale 1 give 100 - 10 + 100 = 190.
                        int center = params.leftMargin - (int)((float)textEditor.getPaddingLeft() * getScale()) + (int)((float)params.width * getScale() / 2.0F);
                        param.leftMargin = center - pickerArrowWidth / 4;
                        param.topMargin = (int)Sha1Math.a(CanvasView.this, pickerArrowHeight, (float)(params.topMargin - deleteButtonHeight));
                        // 0 means the handle is above the box, 1 means it was moved below, 2 means
                        // it was pushed up from the view's bottom; this picks the arrow image.
                        int arrowOffset = 0;
                        param.width = handleWidth;
                        param.height = deleteButtonHeight;
                        // The handle would go off the top, so it is placed from the box's height
                        // and bottom padding instead.
                        if (param.topMargin < 0) {
                            float shifted = kotlin.reflect.p_2.d(CanvasView.this, (float) textEditor.getPaddingTop(), (float) params.topMargin);
                            float below = kotlin.reflect.p_2.k(CanvasView.this, (float) params.height, shifted);
                            param.topMargin = (int)((float) textEditor.getPaddingBottom() / getScale() + below + (float) pickerArrowHeight);
                            arrowOffset = 1;
                        }

                        if (param.topMargin < getTop()) {
                            float shifted = kotlin.reflect.p_2.d(CanvasView.this, (float) textEditor.getPaddingTop(), (float) params.topMargin);
                            float below = kotlin.reflect.p_2.k(CanvasView.this, (float) params.height, shifted);
                            param.topMargin = (int)((float) textEditor.getPaddingBottom() / getScale() + below + (float) pickerArrowHeight);
                            arrowOffset = 1;
                        }

                        // Checked last, so a handle overflowing the bottom overrides the earlier
                        // moves and sets arrowOffset to 2.
                        if (param.topMargin + param.height > getBottom()) {
                            float shifted = kotlin.reflect.p_2.d(CanvasView.this, (float) textEditor.getPaddingTop(), (float) params.topMargin);
                            float below = kotlin.reflect.p_2.k(CanvasView.this, (float) params.height, shifted);
                            param.topMargin = (int)(kotlin.reflect.p_2.d(CanvasView.this, (float) textEditor.getPaddingBottom(), below) - deleteButtonHeight);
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
                        // Centers the arrow under the handle; handle left 180, handleWidth 60 and
                        // arrow width 40 give 180 + 30 - 20 = 190.
                        arrowParams.leftMargin = handleCenter + handleWidth / 2 - pickerArrowWidth / 2;
                        ImageView imageElement;
                        // True for every value but 1: the arrow goes below the handle pointing
                        // down, and only after a move below the box does it sit above pointing up.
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

        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot of the text before the edit, kept from the earlier edit when changed2 was
            // set; the flag is cleared right after.
            if (!changed2) {
                pendingText = new SpannableStringBuilder(textEditor.getText());
            }

            changed2 = false;
            lastTextSize = getTextSize();
            Editable text = textEditor.getText();
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
            // Same hint substitution as afterTextChanged, so both line counts are measured on the
            // same text.
            if (spannableBuilder.length() <= 0) {
                String textboxHint = settingView != null ? settingView.textBoxHint : "Insert Text";
                spannableBuilder.append(textboxHint);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(40);
                spannableBuilder.setSpan(sizeSpan, 0, spannableBuilder.length(), 18);
            }

            TextPaint paint = textEditor.getPaint();
            int width = textEditor.getWidth() - (textEditor.getPaddingLeft() + textEditor.getPaddingRight());
            Layout.Alignment alignment = textEditor.getLayout() != null ? textEditor.getLayout().getAlignment() : null;
            // Width is at least 1, since an unmeasured editor can report zero width and a layout
            // needs a positive width.
            DynamicLayout layout = new DynamicLayout(
                    spannableBuilder,
                    paint,
                    Math.max(1, width),
                    alignment,
                    1.0f,
                    0.0f,
                    false
            );
            lastLineCount = layout.getLineCount();
        }

        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    public boolean isRotating = false;
    public boolean isResizing = false;
}

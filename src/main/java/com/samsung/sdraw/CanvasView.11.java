package com.samsung.sdraw;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import util.Sha1Math;

/**
 * A View that opens a text editor over the canvas, together with a close button, a drag handle and
 * a picker arrow. All of these are laid out in its RelativeLayout parent.
 */
public class CanvasView extends View implements CanvasContract {

    public boolean buttonsVisible = true;
    public CanvasSession engine;

    public int defaultTextSize = 10;

    // ===========================================================
    // Fields
    // ===========================================================
    public ArrayList<CanvasObject> objectList;

    public boolean isVisible = true;

    public boolean isEditing = false;

    public boolean dirty;
    public boolean dragging = false;

    public Rect bounds;
    // The SpannableStringBuilder instance
    public SpannableStringBuilder textBuffer;

    // The TextSettings instance to be used to manage the settings of the text
    // shown in the text editor, when text editor is visible.
    public TextSettings textSettings;

    // A cache to hold the Spans available for the text shown in the text
    // editor.
    public Object[] spanCache = new Object[7];

    public EditText textEditor;

    public LabeledTextView StrLoader;

    public ImageButton closeButton;

    public ImageButton handleButton;

    public ImageView imageView;

    public TextSettings changeListener;

    public boolean changed = false;

    public int pickerArrowHeight;

    public int pickerArrowWidth;

    public int deleteButtonHeight;

    public int handleWidth;

    public int handleOffsetX;

    public int handleOffsetY;

    public DrawContext currentContext;

    public boolean colorsApplied = false;

    public HandlePosition handlePosition;

    public String assetPath = "";

    public String fontDirectory = "/system/fonts/";

    public Drawable backgroundDrawable;

    public boolean allowResize = false;

    public RectF canvasBounds = new RectF(0, 0, 800, 480);

    public SettingView settingView;

    public boolean changed2 = false;

    public float availableTextHeight;


    // *******************************************************************************
    // Implementation of Abstracts
    // *******************************************************************************

    // Initialize the text editor with the given text and text box info.
    @Override
    public final void createTextBox3(RectF rectf, Editable text, TextBoxInfo info) {

        // Without an engine, or while its state is locked, nothing is created or shown.
        if (engine == null) {
            return;
        }

        if (engine.state.locked) {
            return;
        }
        // The overlay views are created once. dragging records that they exist.
        if (!dragging) {
            createTextBoxViews();
            dragging = true;
        }
        textEditor.setBackgroundDrawable(backgroundDrawable);

        textEditor.setPadding(40, 40, 40, 40);

        // When buttons are visible, the editor stops taking focus from touch, and the close button
        // below is not shown.
        if ((buttonsVisible) && (textEditor.isFocusableInTouchMode()))
            textEditor.setFocusableInTouchMode(false);

        // The setting view's text settings are copied to changeListener only once per view, and
        // only after settingView.textSetting exists.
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

        // The box's own settings replace textSettings on every call.
        textSettings.setColor(info.color);
        textSettings.setSize(info.size);
        textSettings.setStyle(info.style);
        textSettings.setFontFamily(info.fontFamily);
        textSettings.setAlignment(info.alignment);

        applySettings(textSettings);

        getMaxTextSize();

        applyStyleFlags(this.engine.state.styleFlags);

        // The parent must be a RelativeLayout, because every overlay is positioned through
        // RelativeLayout.LayoutParams. A null parent skips all layout.
        RelativeLayout parent = (RelativeLayout) this.getParent();

        // isEditing stays true only while the overlays are being laid out.
        isEditing = true;

        if (parent != null) {

            // 1. Set text editor
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
            // Margins subtract the padding, so the text area rather than the padded background
            // starts at rectf's corner. With rectf.left 100 and padding 40, leftMargin is 60 and
            // width is the text width plus 80.
            params.leftMargin = (int) rectf.left - this.textEditor.getPaddingLeft();
            params.topMargin = (int) rectf.top - this.textEditor.getPaddingTop();
            params.width = (int) (info.rect.width() + this.textEditor.getPaddingLeft() + this.textEditor
                    .getPaddingRight());
            params.height = (int) (info.rect.height()
                    + this.textEditor.getPaddingTop() + this.textEditor
                    .getPaddingBottom());

            android.graphics.PointF pf = engine.transformer.mapToView(new PointF(params.leftMargin, params.topMargin));

            // The box is shrunk so it does not run past the right or bottom edge of this view.
            if (pf.x + params.width > this.getRight()) {
                params.width = this.getRight() - params.leftMargin;
            }
            if (pf.y + params.height > this.getBottom()) {
                params.height = this.getBottom() - params.topMargin;
            }

            int right = params.leftMargin + params.width;
            int bottom = params.topMargin + params.height;

            // A right or bottom margin is set only when the box overhangs the view. Otherwise it
            // is reset to 0 so values from an earlier call don't linger.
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

            // This is the room left below the box's top edge: the canvas height minus the box top
            // offset by the visible rect's top.
            availableTextHeight = (engine.state.canvasRect.height()
                    - (rectf.top + engine.state.getVisibleRect().top));

            if (isVisible) {
                this.textEditor.setPivotX(39f);
                this.textEditor.setPivotY(39f);
                this.textEditor.setScaleX(getScale());
                this.textEditor.setScaleY(getScale());
            }

            this.textEditor.setLayoutParams(params);

            Typeface tf;

            // On a cache miss the typeface is loaded from its file path on every call and is not
            // stored in the cache here. Any failure falls back to normal sans-serif.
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
            // The buffer is rebuilt from the plain string, so any spans on the incoming text are
            // dropped. The font, color, size and style spans set below then cover the whole text
            // uniformly.
            this.textBuffer = new SpannableStringBuilder(this.textEditor
                    .getText()
                    .toString());

            // set size first
            setFontSize(textSettings.size);

            // INCLUSIVE_INCLUSIVE over the full length lets text typed at either end inherit the
            // span.
            this.textBuffer.setSpan(span, 0, this.textBuffer.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            this.textBuffer.setSpan(new ForegroundColorSpan(textSettings.color),
                    0, this.textBuffer.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // spanCache slot 5 is attached only after setFontSize has run.
            this.textBuffer.setSpan(spanCache[5], 0, this.textBuffer.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // set alignment
            setTextAlignment(textSettings.alignment);

            int end = this.textBuffer.length();

            // Each test ORs getTextAttribute() into info.style, so the caller's TextBoxInfo keeps
            // the merged flags after this call. Bits 1, 2, 4 and 8 pick spanCache slots 1 to 4.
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

            this.textEditor.setText(this.textBuffer);

            this.textEditor.setVisibility(View.VISIBLE);
            // The close button is placed only when buttons are hidden. It is offset up and left of
            // the box by the handle offsets.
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

                // If the offset pushes the close button off the left or top edge, it moves to the
                // box's far corner instead. With leftMargin 60 and handleOffsetX 80 the result
                // would be -20, so it becomes 60 + width - 30.
                if (closeParams.leftMargin < 0) {
                    closeParams.leftMargin = params.leftMargin + params.width
                            - 30; // -30 is for proper anchor point
                }
                if (closeParams.topMargin < 0) {
                    closeParams.topMargin = params.topMargin + params.height
                            - 20;
                }
                // The close button is then kept inside canvasBounds, which defaults to 800 x 480.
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

            // The handle is centred over the scaled box width and shifted left by a quarter of the
            // arrow width.
            handleParams.leftMargin = (int) (Sha1Math.addScaled(this, this.textEditor.getPaddingLeft(),
                    params.leftMargin) + (params.width * getScale() / 2f) - (pickerArrowWidth / 4f));
            handleParams.topMargin = (int) Sha1Math.addScaled(this, pickerArrowHeight,
                    params.topMargin - deleteButtonHeight);
            handleParams.width = handleWidth;
            handleParams.height = deleteButtonHeight;

            // 0: handle above the text box, 1: moved below it, 2: moved up from the bottom edge
            int handleSide = 0;

            // A handle that would sit above the view is moved under the box, past the bottom
            // padding and the arrow height.
            if (handleParams.topMargin < 0) {
                handleParams.topMargin = (int) (Sha1Math.addScaled(this, this.textEditor.getPaddingTop(),
                        params.topMargin) + (params.height * getScale())
                        + (this.textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight);
                handleSide = 1;
            }
            if (handleParams.topMargin < getTop()) {
                handleParams.topMargin = (int) (Sha1Math.addScaled(this, this.textEditor.getPaddingTop(),
                        params.topMargin) + (params.height * getScale())
                        + (this.textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight);
                handleSide = 1;
            }

            // This check runs last and wins over the two above. A handle that would run past the
            // bottom is pulled back inside and marked as side 2.
            if ((handleParams.topMargin + handleParams.height) > getBottom()) {
                handleParams.topMargin = (int) (Sha1Math.addScaled(this, this.textEditor.getPaddingBottom(),
                        Sha1Math.addScaled(this, this.textEditor.getPaddingTop(),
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
            // The arrow is centred under the handle. With handleWidth 100 and pickerArrowWidth 20,
            // it sits 40 px right of the handle's left margin.
            pickerParams.leftMargin = handleParams.leftMargin
                    + (handleWidth / 2) - (pickerArrowWidth / 2);
            // Sides 0 and 2 both put the arrow below the handle with the down image. Only side 1,
            // a handle moved under the box, puts the arrow above it with the up image.
            if (handleSide == 2) {
                pickerParams.topMargin = handleParams.topMargin + deleteButtonHeight;
                imageView.setImageDrawable(StrLoader.loadDrawable("/ploating_popup_picker_down.png"));
            } else if (handleSide == 1) {
                pickerParams.topMargin = handleParams.topMargin - pickerArrowHeight;
                imageView.setImageDrawable(StrLoader.loadDrawable("/ploating_popup_picker_up.png"));
            } else {
                pickerParams.topMargin = handleParams.topMargin + deleteButtonHeight;
                imageView.setImageDrawable(StrLoader.loadDrawable("/ploating_popup_picker_down.png"));
            }
            pickerParams.width = pickerArrowWidth;
            pickerParams.height = pickerArrowHeight;

            try {
                imageView.setLayoutParams(pickerParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageView.setVisibility(View.VISIBLE);

            // The cursor is placed at the end of the text before focus is requested.
            this.textEditor.setSelection(this.textEditor.getText().length());
            this.textEditor.requestFocus();
            this.textEditor.invalidate();

            // This is a second layout pass. fitTextBounds may resize the box, and the box is then
            // clipped to the view, so the handle and arrow are placed again below to follow the
            // final box.
            params = (RelativeLayout.LayoutParams) this.textEditor
                    .getLayoutParams();
            pf = engine.transformer.mapToView(new PointF(params.leftMargin, params.topMargin));

            // The Rect carries width and height in its right and bottom fields, and the result is
            // read back the same way.
            Rect rect = new Rect(params.leftMargin, params.topMargin,
                    params.width, params.height);

            boolean isNewRect = fitTextBounds(rect, true);

            if (isNewRect) {
                params.width = rect.right;
                params.height = rect.bottom;
            }

            // For editing, target text box point should be adjusted
            if (pf.x < 0) {
                // Width absorbs the leftMargin before the margin is reset. With leftMargin -30 and
                // width 200, width becomes 170, so the right edge stays at 170.
                params.width += params.leftMargin;
                params.leftMargin = 0;
            }
            if (pf.y < 0) {
                params.height += params.topMargin;
                params.topMargin = 0;
            }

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

            handleParams2.leftMargin = (int) (Sha1Math.addScaled(this, this.textEditor.getPaddingLeft(),
                    params.leftMargin) + (params.width * getScale() / 2f) - (pickerArrowWidth / 4f));
            handleParams2.topMargin = (int) Sha1Math.addScaled(this, pickerArrowHeight,
                    params.topMargin - deleteButtonHeight);
            handleParams2.width = handleWidth;
            handleParams2.height = deleteButtonHeight;

            int handleSide2 = 0;

            if (handleParams2.topMargin < 0) {
                handleParams2.topMargin = (int) (Sha1Math.addScaled(this, this.textEditor.getPaddingTop(),
                        params.topMargin) + (params.height * getScale())
                        + (this.textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight);
                handleSide2 = 1;
            }
            if (handleParams2.topMargin < getTop()) {
                handleParams2.topMargin = (int) (Sha1Math.addScaled(this, this.textEditor.getPaddingTop(),
                        params.topMargin) + (params.height * getScale())
                        + (this.textEditor.getPaddingBottom() / getScale()) + pickerArrowHeight);
                handleSide2 = 1;
            }

            if ((handleParams2.topMargin + handleParams2.height) > getBottom()) {
                handleParams2.topMargin = (int) (Sha1Math.addScaled(this, this.textEditor.getPaddingBottom(),
                        Sha1Math.addScaled(this, this.textEditor.getPaddingTop(),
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
                imageView.setImageDrawable(StrLoader.loadDrawable("/ploating_popup_picker_down.png"));
            } else if (handleSide2 == 1) {
                pickerParams2.topMargin = handleParams2.topMargin - pickerArrowHeight;
                imageView.setImageDrawable(StrLoader.loadDrawable("/ploating_popup_picker_up.png"));
            } else {
                pickerParams2.topMargin = handleParams2.topMargin + deleteButtonHeight;
                imageView.setImageDrawable(StrLoader.loadDrawable("/ploating_popup_picker_down.png"));
            }
            pickerParams2.width = pickerArrowWidth;
            pickerParams2.height = pickerArrowHeight;

            try {
                imageView.setLayoutParams(pickerParams2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isEditing = false;
    }

}

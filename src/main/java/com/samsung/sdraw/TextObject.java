/*
 * Lays out an Editable with a DynamicLayout, places it at position and reads its formatting back
 * from the spans at the start of the text. createLayout chooses a wrap width and widens it in
 * small steps while the text runs much taller than the box. It then sets baseRect to that width by
 * inputHeight and can queue the object in TextBoxRegistry. updateBounds offsets baseRect by
 * position, and draw translates the canvas the same way before drawing the layout. The span
 * getters feed toInfo and toXml and read content, which is null before createLayout and emptied by
 * release.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * Canvas object that renders editable text.
 */
public final class TextObject extends CanvasObject {
    /**
     * Box at the origin: width from createLayout, height as passed in rather than the layout's
     * height.
     */
    public RectF baseRect;
    public TextContent content;

    public TextPaint paint;
    public Context context;
    public PointF position;

    public TextObject(Context context) {
        this.context = context;
        this.position = new PointF();
    }

    public final void createLayout(Editable text, int deside, int inputHeight, Layout.Alignment alignment, boolean renderAsBitmap, int inputLayerId) {
        int width = deside;
        // Both checks fall back to the width of the text on one line; -1 is already negative, so
        // the second also covers other negative widths.
        if (deside == -1) {
            width = (int) Layout.getDesiredWidth(text, this.paint);
        }

        if (width < 0) {
            width = (int) Layout.getDesiredWidth(text, this.paint);
        }

        int targetWidth = width;
        TextContent content = new TextContent();
        this.content = content;
        content.text = text;
        content.layout = new DynamicLayout(text, this.paint, targetWidth, alignment, 1.0f, 0.0f, false);

        int densityDpi = this.context.getResources().getDisplayMetrics().densityDpi;
        // getFontSize is a quarter of the first AbsoluteSizeSpan size, so getFontSize()*4 is about
        // that span size. Widening starts only when the width exceeds 1.5 such sizes, the screen
        // density is not 160 dpi, and the layout is taller than one such size plus inputHeight.
        if (targetWidth > (getFontSize() * 4) * 1.5d
                && densityDpi != 160
                && (getFontSize() * 4) + inputHeight < this.content.layout.getHeight()) {
            // Widens by 4 pixels a pass until the height fits or offset passes three font sizes.
            // With getFontSize() 10, offset runs 0, 4, ..., 28, so there are at most 8 passes and
            // 32 extra pixels.
            for (int offset = 0; offset <= getFontSize() * 3 && (getFontSize() * 4) + inputHeight < this.content.layout.getHeight(); offset += 4) {
                targetWidth += 4;
                this.content.layout = new DynamicLayout(text, this.paint, targetWidth, alignment, 1.0f, 0.0f, false);
            }
        }

        // -1 keeps the current layerId; placeText always passes -1.
        if (inputLayerId != -1) {
            this.layerId = inputLayerId;
        }

        this.baseRect = new RectF(0.0f, 0.0f, targetWidth, inputHeight);
        updateBounds();

        // The object joins the registry's pending list, and a RegistryRunnable thread is started
        // only while the registry's started flag is false.
        if (renderAsBitmap) {
            TextBoxRegistry registry = TextBoxRegistry.Holder.INSTANCE;
            registry.pending.add(this);
            if (!registry.started) {
                new Thread(new RegistryRunnable(registry)).start();
            }
        }
    }

    public final void placeText(Editable text, PointF position, int width, int height,
                   Layout.Alignment alignment, boolean renderAsBitmap) {
        int resolvedWidth = width;
        if (width == -1) {
            resolvedWidth = (int) Layout.getDesiredWidth(text, this.paint);
        }

        // Position is set first because createLayout ends with updateBounds, which offsets by it.
        this.position = position;
        createLayout(text, resolvedWidth, height, alignment, renderAsBitmap, -1);
    }

    public final int getColor() {
        int length = this.content.text.length();
        // nextSpanTransition ends the first run where the ForegroundColorSpan set stays the same,
        // so only spans at the start of the text count; with none, the default color is returned.
        int segmentEnd = this.content.text.nextSpanTransition(0, length, ForegroundColorSpan.class);
        ForegroundColorSpan[] spans = this.content.text.getSpans(0, segmentEnd, ForegroundColorSpan.class);
        if (spans.length <= 0) {
            return StrokeSettings.DEFAULT_TEXT_COLOR;
        }

        return spans[0].getForegroundColor();
    }

    public final int getFontSize() {
        int length = this.content.text.length();
        int segmentEnd = this.content.text.nextSpanTransition(0, length, AbsoluteSizeSpan.class);
        AbsoluteSizeSpan[] spans = this.content.text.getSpans(0, segmentEnd, AbsoluteSizeSpan.class);
        // Needs an AbsoluteSizeSpan at the start of the text, since with none spans[0] throws; a
        // span size of 40 gives 10.
        return spans[0].getSize() / 4;
    }

    public final int getStyle2() {
        int fontStyle = 0;

        int length = this.content.text.length();
        int segmentEnd = this.content.text.nextSpanTransition(0, length, StyleSpan.class);
        // Builds a sum from the spans at the start: exact BOLD adds 1, exact ITALIC adds 2 and any
        // UnderlineSpan adds 4, so bold with underline gives 5.
        StyleSpan[] boldItalicSpans = this.content.text.getSpans(0, segmentEnd, StyleSpan.class);
        for (int i = 0; i < boldItalicSpans.length; i++) {
            if (boldItalicSpans[i].getStyle() == Typeface.BOLD) {
                fontStyle++;
            }
            if (boldItalicSpans[i].getStyle() == Typeface.ITALIC) {
                fontStyle += 2;
            }
        }

        int length2 = this.content.text.length();
        segmentEnd = this.content.text.nextSpanTransition(0, length2, UnderlineSpan.class);
        UnderlineSpan[] underlineSpans = this.content.text.getSpans(0, segmentEnd, UnderlineSpan.class);
        if (underlineSpans.length > 0) {
            fontStyle += 4;
        }

        return fontStyle;
    }

    public final Layout.Alignment getAlignment() {
        return this.content.layout.getAlignment();
    }

    public final String getFontFamily() {
        int length = this.content.text.length();
        int segmentEnd = this.content.text.nextSpanTransition(0, length, FontSpan.class);
        FontSpan[] fontSpans = this.content.text.getSpans(0, segmentEnd, FontSpan.class);
        if (fontSpans.length < 1) {
            return StrokeSettings.DEFAULT_FONT_FAMILY;
        }

        // The last font span found at the start wins; with none, the default family is returned.
        return fontSpans[fontSpans.length - 1].getFamily();
    }

    public final TextBoxInfo toInfo() {
        int color = getColor();
        int fontSize = getFontSize();
        String textString = this.content.text.toString();
        // Recomputes m_bounds first, so the info carries the current position.
        RectF layoutBounds = updateBounds();
        int fontStyle = getStyle2();
        Layout.Alignment alignment = getAlignment();
        String fontFamily = getFontFamily();

        TextBoxInfo info = new TextBoxInfo(color, fontSize, textString, layoutBounds, fontStyle, alignment, fontFamily, this.layerId);
        info.id = this.id;
        return info;
    }

    @Override
    public final void draw(Canvas canvas, RectF viewport) {
        if (!this.intersects(viewport)) {
            return;
        }

        if (!this.visible) {
            return;
        }

        // save and restore keep the translation from reaching later drawing on the same canvas.
        canvas.save();
        canvas.translate(this.position.x, this.position.y);
        this.content.layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public final RectF updateBounds() {
        this.m_bounds = new RectF(this.baseRect);
        this.m_bounds.offset(this.position.x, this.position.y);

        return m_bounds;
    }

    @Override
    public final void release() {
        TextContent content = this.content;
        content.layout = null;
        // content.text is the Editable passed to createLayout, not a copy, so the caller's
        // Editable is emptied too.
        content.text.clear();
        this.content.text = null;
    }

    @Override
    public final StringBuilder toXml() {
        StringBuilder builder = new StringBuilder();
        String textValue = this.content.text.toString();
        String fontFamilyValue = getFontFamily();
        String alignmentName = getAlignment().toString();

        // Uses m_bounds as last computed, without refreshing it. The color prints as eight hex
        // digits with alpha, so 0xFF131313 gives ff131313. The text also escapes quotes, while
        // font and alignment escape only &, < and >.
        builder.append(String.format("<text rect=\"%d,%d,%d,%d\" size=\"%d\" color=\"#%08x\" visible=\"%d\" text=\"%s\" id=\"%d\" style=\"%d\" font=\"%s\" alignment=\"%s\" layerID=\"%d\"/>",
                (int) this.m_bounds.left, (int) this.m_bounds.top, (int) this.m_bounds.right, (int) this.m_bounds.bottom, getFontSize(), getColor(),
                this.visible ? 1 : 0,
                textValue != null ? textValue.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;") : textValue,
                this.id, getStyle2(),
                fontFamilyValue != null ? fontFamilyValue.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") : fontFamilyValue,
                alignmentName != null ? alignmentName.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") : alignmentName,
                this.layerId));

        return builder;
    }

    /**
     * Editable text and the layout that renders it.
     */
    public static final class TextContent {
        /**
         * The Editable the layout was built on; DynamicLayout reflows when it is edited.
         */
        public Editable text;
        public DynamicLayout layout;
    }
}

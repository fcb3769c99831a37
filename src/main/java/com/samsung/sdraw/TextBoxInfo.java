package com.samsung.sdraw;

import android.graphics.RectF;
import android.text.Layout;

/** A text box as the canvas reports it: colour, font size, text, area, style flags, alignment, font and layer. */
public class TextBoxInfo extends DrawingObject {
    public int color;
    public int size;
    public String text;
    public RectF rect;
    /** Bold 1, italic 2, underline 4. */
    public int style;
    public Layout.Alignment alignment;
    public String fontFamily;
    public int layerId;

    /** A text box on the text layer (1). */
    public TextBoxInfo(int color, int size, String text, RectF rect, int style, Layout.Alignment alignment,
            String fontFamily) {
        this(color, size, text, rect, style, alignment, fontFamily, 1);
    }

    public TextBoxInfo(int color, int size, String text, RectF rect, int style, Layout.Alignment alignment,
            String fontFamily, int layerId) {
        this.color = color;
        this.size = size;
        this.text = text;
        this.rect = rect;
        this.style = style;
        this.alignment = alignment;
        this.fontFamily = fontFamily;
        this.layerId = layerId;
    }
}

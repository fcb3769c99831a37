package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;

/** What a page's objects are made with: text objects are made here, with their context and base paint. */
public class BrushSettings {
    public Context context;

    public BrushSettings(Context context) {
        this.context = context;
    }

    /** A text object laid out at the given size on the given layer. */
    public final TextObject createText(int width, int height, int layer, Editable text, Layout.Alignment alignment) {
        TextObject textObject = new TextObject(context);
        // The text's spans give its colour, size and style; the paint is the plain base.
        textObject.paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textObject.paint.setTextSize(TextSettings.DEFAULT_SIZE * 4);
        textObject.paint.setColor(TextSettings.DEFAULT_COLOR);
        textObject.createLayout(text, width, height, alignment, false, layer);
        return textObject;
    }
}

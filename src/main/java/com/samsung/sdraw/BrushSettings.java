package com.samsung.sdraw;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;

/** What a page's objects are made with: here the context text objects are created in. */
public class BrushSettings {
    public Context context;

    public BrushSettings(Context context) {
        this.context = context;
    }

    /** A text object laid out at the given size on the given layer. */
    public final TextObject createText(int width, int height, int layer, Editable text, Layout.Alignment alignment) {
        TextObject textObject = new TextObject(context);
        textObject.createLayout(text, width, height, alignment, false, layer);
        return textObject;
    }
}

package com.samsung.sdraw;

import android.graphics.Point;
import android.text.Editable;

/**
 * What the canvas session and the SDK facade ask of the view that draws for them: whether a text
 * box is open for editing, and where it is, how big, and what it holds.
 */
public interface CanvasContract {
    boolean isEditing();

    Point getTextBoxPosition();

    int getTextBoxWidth();

    int getTextBoxHeight();

    Editable getTextBoxText();
}

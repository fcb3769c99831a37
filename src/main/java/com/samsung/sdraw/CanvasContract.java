package com.samsung.sdraw;

import android.graphics.Point;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

/**
 * What the canvas session and the SDK facade ask of the view that draws for them: whether a text
 * box is open for editing, where it is, how big, what it holds and how it is aligned; opening and
 * closing text boxes; the id of the object being edited.
 */
public interface CanvasContract {
    boolean isEditing();

    Point getTextBoxPosition();

    int getTextBoxWidth();

    int getTextBoxHeight();

    Editable getTextBoxText();

    Layout.Alignment getTextBoxAlignment();

    int getObjectID();

    void setObjectID(int id);

    void hideEditor();

    void createTextBox2(Point point);

    void createTextBox3(RectF rect, Editable text, TextBoxInfo info);
}

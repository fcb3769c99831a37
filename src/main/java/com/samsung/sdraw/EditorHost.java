package com.samsung.sdraw;

/** A view that hosts the floating text editor: whether it is editing, and being told when the editor was hidden. */
public interface EditorHost {
    boolean isEditing();

    void onEditorHidden();
}

package com.samsung.sdraw;

import android.text.Layout;
import android.text.style.AlignmentSpan;

/** Aligns a text box's text as its canvas view's text alignment says (normal when none is set). */
public class TextAlignmentSpan implements AlignmentSpan {
    public final CanvasView view;

    public TextAlignmentSpan(CanvasView view) {
        this.view = view;
    }

    @Override
    public Layout.Alignment getAlignment() {
        return view.textAlignment != null ? view.textAlignment : Layout.Alignment.ALIGN_NORMAL;
    }
}

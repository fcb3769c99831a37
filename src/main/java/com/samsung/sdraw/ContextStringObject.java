package com.samsung.sdraw;

import android.content.Context;

/**
 * Text label created from a context and a string.
 */
public final class ContextStringObject extends TextLabel {
    /**
     * Both arguments go to TextLabel, and no state of its own is kept.
     */
    public ContextStringObject(Context context, String text) {
        super(context, text);
    }
}

/*
 * Declares a CheckedTextView subclass with two constructors and a final touch override; each body
 * throws a RuntimeException, so only the type and its signatures are usable.
 */
package com.htc.quickselection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CheckedTextView;

public class HtcCheckableImageView extends CheckedTextView
{
    public HtcCheckableImageView(Context context, AttributeSet attrs)
    {
        super(null, null, 0);
        throw new RuntimeException("Stub!");
    }

    /**
     * defStyle is not forwarded either; the superclass always receives nulls and zero.
     */
    public HtcCheckableImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(null, null, 0);
        throw new RuntimeException("Stub!");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        throw new RuntimeException("Stub!");
    }
}

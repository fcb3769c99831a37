/*
 * Declares an ImageView that also implements Checkable, overriding drawable-state creation,
 * drawing, touch handling and the isChecked, setChecked and toggle trio. Every constructor and
 * method body throws a RuntimeException, so the class supplies only its type and signatures, and
 * creating it or calling any member fails at run time.
 */
package com.htc.quickselection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.ImageView;

public class CheckableImageView extends ImageView implements Checkable
{
    /**
     * The context and attrs arguments are ignored; the superclass always receives nulls and a zero
     * style before the throw.
     */
    public CheckableImageView(Context context, AttributeSet attrs)
    {
        super(null, null, 0);
        throw new RuntimeException("Stub!");
    }

    @Override
    public final boolean isChecked()
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final int[] onCreateDrawableState(int extraSpace)
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        throw new RuntimeException("Stub!");
    }

    /**
     * Unlike the other overrides here, setChecked is not final, so a subclass may override it.
     */
    @Override
    public void setChecked(boolean checked)
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void toggle()
    {
        throw new RuntimeException("Stub!");
    }
}

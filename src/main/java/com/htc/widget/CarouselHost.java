/*
 * Declares a FrameLayout that registers as a touch-mode listener and exposes accessors named for
 * tabs: the current index, tag, tab view, current view and a content FrameLayout. It also returns
 * the package's CarouselWidget and offers setters for the current tab by tag and for the tab hint.
 * It overrides drawing, key dispatch, attach and detach, configuration changes, measuring, size
 * changes and touch interception. Every constructor and method body throws a RuntimeException, so
 * callers compile against the signatures, but any call fails at run time.
 */
package com.htc.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class CarouselHost extends FrameLayout implements
    ViewTreeObserver.OnTouchModeChangeListener
{
    public CarouselHost(Context context, AttributeSet attrs)
    {
        super(null, null, 0);
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void dispatchDraw(Canvas canvas)
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        throw new RuntimeException("Stub!");
    }

    /**
     * The return type is the Gallery-based CarouselWidget declared in this package.
     */
    public CarouselWidget getCarouselWidget()
    {
        throw new RuntimeException("Stub!");
    }

    public int getCurrentTab()
    {
        throw new RuntimeException("Stub!");
    }

    public String getCurrentTabTag()
    {
        throw new RuntimeException("Stub!");
    }

    public View getCurrentTabView()
    {
        throw new RuntimeException("Stub!");
    }

    public View getCurrentView()
    {
        throw new RuntimeException("Stub!");
    }

    public FrameLayout getTabContentView()
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void onAttachedToWindow()
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void onDetachedFromWindow()
    {
        throw new RuntimeException("Stub!");
    }

    /**
     * Both touch hooks are final, so subclasses cannot alter how this layout intercepts or
     * consumes touches.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        throw new RuntimeException("Stub!");
    }

    /**
     * This is the ViewTreeObserver.OnTouchModeChangeListener callback; because it is final, a
     * subclass cannot change the reaction to touch-mode switches.
     */
    @Override
    public final void onTouchModeChanged(boolean isInTouchMode)
    {
        throw new RuntimeException("Stub!");
    }

    /**
     * The tab setters are not final, unlike the framework overrides, so subclasses can override
     * them.
     */
    public void setCurrentTabByTag(String tag)
    {
        throw new RuntimeException("Stub!");
    }

    public void setTabHintEnabled(boolean enabled)
    {
        throw new RuntimeException("Stub!");
    }
}

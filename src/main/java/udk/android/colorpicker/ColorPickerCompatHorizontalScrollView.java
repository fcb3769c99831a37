/*
 * Lets a horizontal scroll view stop taking touch gestures away from its children. While
 * scrollDisabled is true, onInterceptTouchEvent returns false, so events go on to child views.
 * Otherwise the platform's normal interception decides.
 */
package udk.android.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ColorPickerCompatHorizontalScrollView extends HorizontalScrollView {

    public boolean scrollDisabled=false;

    public ColorPickerCompatHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ColorPickerCompatHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.scrollDisabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The argument is stored as given, so passing true turns interception off despite the
     * parameter's name.
     */
    public void setScrollDisabled(final boolean enable) {
        this.scrollDisabled = enable;
    }
}

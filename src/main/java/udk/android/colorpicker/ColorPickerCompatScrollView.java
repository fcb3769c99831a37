/*
 * Lets a vertical scroll view stop intercepting touch events. While scrollDisabled is true,
 * onInterceptTouchEvent returns false and events pass to child views. Otherwise the base
 * ScrollView logic applies.
 */
package udk.android.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ColorPickerCompatScrollView extends ScrollView {

    public boolean scrollDisabled=false;

    public ColorPickerCompatScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }
    
    public ColorPickerCompatScrollView(Context context, AttributeSet attrs) {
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
     * The value is stored unchanged, so true disables interception.
     */
    public void setScrollDisabled(final boolean enable) {
        this.scrollDisabled = enable;
    }
}

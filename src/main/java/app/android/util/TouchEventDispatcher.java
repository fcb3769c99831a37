package app.android.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a touch event made elsewhere (a pen device) to a view, on the view's thread, then
 * recycles it.
 */
public final class TouchEventDispatcher implements Runnable {
    public final View view;
    public final MotionEvent event;

    public TouchEventDispatcher(View view, MotionEvent event) {
        this.view = view;
        this.event = event;
    }

    @Override
    public void run() {
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

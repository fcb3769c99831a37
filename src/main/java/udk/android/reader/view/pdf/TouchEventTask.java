/*
 * Toggles zoom at the stored touch event's coordinates, which are read when the task runs rather
 * than when it is built.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

public final class TouchEventTask implements Runnable {
    public final ReaderState handler;
    public final MotionEvent event;

    public TouchEventTask(ReaderState readerState, MotionEvent motionEvent) {
        this.handler = readerState;
        this.event = motionEvent;
    }

    @Override
    public final void run() {
        this.handler.zoomService.toggleZoom(this.event.getX(), this.event.getY());
    }
}

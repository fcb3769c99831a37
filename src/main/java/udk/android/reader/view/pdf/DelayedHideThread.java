/*
 * Hides the reader controls 600 ms after the thread starts, unless the touch state still reports a
 * press at that moment.
 */
package udk.android.reader.view.pdf;

public final class DelayedHideThread extends Thread {
    public final ReaderState view;

    public DelayedHideThread(ReaderState readerState) {
        this.view = readerState;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(600L);
        } catch (Exception e) {
            // An exception from sleep is caught, and the press check still runs.
            androidx.core.view.m0.o(e.getMessage(), e);
        }
        if (!this.view.touchState.isPressed()) {
            this.view.controller.setControlsVisible(false);
        }
    }
}

/*
 * Waits in 100 ms steps until bitmapReleaseDeadline passes, rereading the deadline at each step so
 * a later deadline extends the wait. It then wakes one thread waiting on recycleLock and clears
 * bitmapReleaseThread.
 */
package udk.android.reader.view.pdf;

import app.android.util.ThreadUtil;

public final class NotifyWaiter extends Thread {
    public final RenderDataManager annotationService;

    public NotifyWaiter(RenderDataManager renderDataManager) {
        this.annotationService = renderDataManager;
    }

    @Override
    public final void run() {
        while (System.currentTimeMillis() < this.annotationService.bitmapReleaseDeadline) {
            ThreadUtil.sleepQuietly(100L);
        }
        // The lock is held around notify, as Object.notify requires, and any exception from notify
        // is ignored.
        synchronized (this.annotationService.recycleLock) {
            try {
                this.annotationService.recycleLock.notify();
            } catch (Exception e) {
            }
        }
        this.annotationService.bitmapReleaseThread = null;
    }
}

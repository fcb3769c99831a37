package udk.android.reader.view.pdf;

import app.android.util.ThreadUtil;

/**
 * Polls every 50 ms until renderScheduledAt passes, then wakes the prepare thread to work on the
 * queued render requests.
 */
public final class RenderRequestThread extends Thread {
    public final RenderDataManager manager;

    public RenderRequestThread(RenderDataManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // The time is re-read on every pass, so a new request moves the wakeup later.
        while (System.currentTimeMillis() < manager.renderScheduledAt) {
            ThreadUtil.sleepQuietly(50L);
        }
        synchronized (manager.prepareLock) {
            manager.prepareLock.notify();
        }
        manager.renderThread = null;
    }
}

/*
 * Runs a given Runnable on its own new thread: once started, run calls task.run a single time.
 */
package udk.android.reader.view.pdf;

public final class PenPreset extends Thread {
    public final Runnable task;

    public PenPreset(Runnable task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.run();
    }
}

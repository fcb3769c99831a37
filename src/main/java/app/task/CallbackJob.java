package app.task;

import kotlin.Unit;
import okhttp3.internal.concurrent.Task;

import callback.Callback;

import app.ui.styles.update.UpdateCallback;

public final class CallbackJob extends Task {
    public final Callback<Unit> callback;

    /**
     * The name goes to Task, and every runOnce call invokes the stored callback exactly once.
     */
    public CallbackJob(String str, UpdateCallback updateCallback) {
        super(str, true);
        this.callback = updateCallback;
    }

    // runs the callback once; -1 means the job is not scheduled again
    @Override
    public final long runOnce() {
        this.callback.invoke();
        return -1;
    }
}

/*
 * Runnable that passes the value stored in a holder to a result callback, cast to a file
 * attachment; it does nothing when no callback was given.
 */
package annotation.render;

import app.android.util.EventHolder;
import app.android.util.ResultCallback;

/**
 * Delivers the result to the registered listener.
 */
public final class ResultDeliveryTask implements Runnable {
    public final ResultCallback listener;
    public final EventHolder result;

    public ResultDeliveryTask(ResultCallback resultCallback, EventHolder eventHolder) {
        this.listener = resultCallback;
        this.result = eventHolder;
    }

    @Override 
    public void run() {
        if (this.listener != null) {
            // The holder may hold null, for example after a failed attachment placement, and null
            // is then passed on as the result.
            this.listener.onResult((FileAttachment) this.result.value);
        }
    }
}

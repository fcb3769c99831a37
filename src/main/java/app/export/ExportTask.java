/*
 * Writes the action's content to a file at path, creating or truncating it through
 * FileOutputStream. Any Throwable is logged with m0.o and stored in result for the completion
 * step. In finally, m0.l receives the stream, which is null if opening failed.
 */
package app.export;

import androidx.core.view.m0;

import java.io.FileOutputStream;

import udk.android.reader.pdf.action.Action;

import app.android.util.EventHolder;

public final class ExportTask implements Runnable {
    public final String path;
    public final Action action;
    public final EventHolder<Throwable> result;

    public ExportTask(String str, Action action, EventHolder<Throwable> eventHolder) {
        this.path = str;
        this.action = action;
        this.result = eventHolder;
    }

    @Override
    public final void run() {
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(this.path);
            action.writeContentToStream(fileOutputStream);
        } catch (Throwable error) {
            m0.o(error.getMessage(), error);
            result.value = error;
        } finally {
            m0.l(fileOutputStream);
        }
    }
}

/*
 * Runs after an export task. When it holds a PreviewTask and the shared holder has no Throwable,
 * it reads the task's action content type and exporter. With a null callback or a recorded error,
 * it does nothing.
 */
package app.export;

import app.android.util.EventHolder;
import app.android.util.TaskMarker;

public final class ExportCompletion implements Runnable {
    public final TaskMarker callback;
    public final EventHolder<Throwable> result;

    public ExportCompletion(PreviewTask previewTask, EventHolder<Throwable> eventHolder) {
        this.callback = previewTask;
        this.result = eventHolder;
    }

    @Override
    public final void run() {
        if (callback != null) {
            Throwable throwable = (Throwable) result.value;
            if (throwable != null) {
                // nothing is done on failure
            } else {
                // The cast holds because the constructor only accepts a PreviewTask.
                PreviewTask previewTask = (PreviewTask) callback;
                PdfExporter pdfExporter = previewTask.owner;
                previewTask.action.getContentType();
                pdfExporter.getClass();
            }
        }
    }
}

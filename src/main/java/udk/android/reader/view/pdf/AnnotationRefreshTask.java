/*
 * Selects the given free-text annotation at once, then sets the input handler's cursor to
 * pageIndex from a separate thread about 100 ms later, so run returns without waiting.
 */
package udk.android.reader.view.pdf;

import annotation.render.FreeTextAnnotation2;
import app.android.util.ThreadUtil;

public final class AnnotationRefreshTask implements Runnable {
    public final PDFView view;
    public final FreeTextAnnotation2 annotation;
    public final int pageIndex;

    public AnnotationRefreshTask(PDFView view, FreeTextAnnotation2 annotation, int pageIndex) {
        this.view = view;
        this.annotation = annotation;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void run() {
        // Selection happens on the caller's thread before the delayed cursor thread is started.
        this.view.getAnnotationService().setSelectedAnnotation(this.annotation);
        new Thread() {
            @Override
            public final void run() {
                ThreadUtil.sleepQuietly(100L);
                ((InputHandler) AnnotationRefreshTask.this.view.inputHandler).setCursor(AnnotationRefreshTask.this.pageIndex);
            }
        }.start();
    }
}

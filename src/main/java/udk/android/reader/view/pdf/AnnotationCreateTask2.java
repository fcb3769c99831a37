/*
 * Creates a note annotation at a tapped point. run first maps x onto the active half of a
 * double-page spread, switching sides when the tap falls on the other half, then posts the
 * creation through view.post, so page and zoom are read only when that posted code runs. After
 * creation, onDone is started on its own thread. When no contents were given and a note came back,
 * the new note's popup is opened.
 */
package udk.android.reader.view.pdf;

import annotation.render.NoteAnnotation;
import kr.co.obdafen.ebook.common.PdfViewActionRunnable;
import udk.android.reader.pdf.ImageAnnotationData;
import udk.android.reader.pdf.annotation.AnnotationManager;

public final class AnnotationCreateTask2 implements Runnable {
    public final PDFView view;
    public final int x;
    public final String title;
    public final String contents;
    public final int y;
    public final ImageAnnotationData annotationType;
    public final Runnable onDone;

    public AnnotationCreateTask2(PDFView pDFView, int i, String str, int i2, ImageAnnotationData imageAnnotationData, PdfViewActionRunnable pdfViewActionRunnable) {
        this.view = pDFView;
        this.x = i;
        // The constructor takes no title, so title stays null for every task.
        this.title = null;
        this.contents = str;
        this.y = i2;
        this.annotationType = imageAnnotationData;
        this.onDone = pdfViewActionRunnable;
    }

    @Override
    public final void run() {
        int x = this.x;
        if (this.view.pdf.getMultiplConfigurationService().isDoublePageMode()) {
            // Example: page width 1000 and x 700 give the right half; if the left side was active,
            // the side is switched and x becomes 200 on that page.
            boolean z = ((float) this.x) < this.view.pdf.getPageWidth() * 0.5f;
            if (z != this.view.pdf.isLeftInDoublePageView()) {
                this.view.selectSideAt(this.view.pageLayout.offsetX + ((float) this.x));
            }
            if (!z) {
                x = (int) (((float) x) - (this.view.pdf.getPageWidth() * 0.5f));
            }
        }
        final int x2 = x;
        this.view.post(new Runnable() {
            @Override
            public final void run() {
                AnnotationManager annotationService = AnnotationCreateTask2.this.view.pdf.getAnnotationService();
                NoteAnnotation createNoteAnnotation = annotationService.createNoteAnnotation(AnnotationCreateTask2.this.title, AnnotationCreateTask2.this.contents, AnnotationCreateTask2.this.view.getPage(), AnnotationCreateTask2.this.view.getZoom(), x2, AnnotationCreateTask2.this.y, AnnotationCreateTask2.this.annotationType, true);
                if (AnnotationCreateTask2.this.onDone != null) {
                    new Thread(AnnotationCreateTask2.this.onDone).start();
                }
                if (createNoteAnnotation != null && AnnotationCreateTask2.this.contents == null) {
                    new AnnotationPopupTask(AnnotationCreateTask2.this.view, annotationService, createNoteAnnotation, false).run();
                }
            }
        });
    }
}

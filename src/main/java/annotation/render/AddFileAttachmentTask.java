/*
 * Runnable that creates a file attachment annotation on one page, asks the document to place it at
 * the given scale and position, and on success caches it, notifies listeners of the addition and
 * saves the document if the configuration asks for it. The result goes into the supplied holder:
 * the new annotation, or null when placement failed, so callers should read the holder only after
 * run has finished.
 */
package annotation.render;

import androidx.viewpager2.widget.d;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.EventHolder;

public final class AddFileAttachmentTask implements Runnable {
    public final AnnotationManager annotation;
    public final EventHolder callback;
    public final String fileName;
    public final int pageIndex;
    public final float fileScale;
    public final int left;
    public final int top;

    public AddFileAttachmentTask(AnnotationManager annotationManager, EventHolder eventHolder,
            String str, int i, float f, int i2, int i3) {
        this.annotation = annotationManager;
        this.callback = eventHolder;
        this.fileName = str;
        this.pageIndex = i;
        this.fileScale = f;
        this.left = i2;
        this.top = i3;
    }

    @Override 
    public void run() {
        AnnotationManager manager = this.annotation;
        FileAttachment attachment = new FileAttachment(manager.pdf, this.pageIndex, null,
                LibConfiguration.ANNOTATION_FILEATTACHMENT_NAME);
        attachment.filePath = this.fileName;
        attachment.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_FILEATTACHMENT);
        // Defaults are applied after the file path and stroke color are set on the attachment, and
        // before the document is asked to place it.
        AnnotationManager.initAnnotation(attachment);
        if (!manager.pdf.addFileAttachment(attachment, this.fileScale, this.left, this.top, false)) {
            attachment = null;
        } else {
            // The attachment is cached before listeners are notified, and the document is saved
            // only after that notification.
            manager.cacheAnnotation(attachment);
            d event = new d();
            event.a = attachment;
            manager.notifyAdded(event);
            if (LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY) {
                manager.pdf.save();
            }
        }
        // Set in both branches, so a holder reused from an earlier run never keeps a stale
        // annotation.
        this.callback.value = attachment;
    }
}

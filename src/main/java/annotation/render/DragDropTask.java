/*
 * Loads the media file named by a sticker annotation's drag-and-drop action into the annotation's
 * image slide service. It then resets the annotation's frame animation to its first frame and
 * starts it. The reset runs whether or not the load succeeded.
 */
package annotation.render;

import android.net.Uri;

import java.io.FileInputStream;

import udk.android.reader.pdf.ImageSlideService;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.annotation.StickerAnnotation;

/**
 * Loads the drag and drop image slides of an annotation and starts its animation.
 */
public final class DragDropTask implements Runnable {
    /**
     * Drop image annotation
     */
    public final StickerAnnotation annot;

    public DragDropTask(final StickerAnnotation annot) {
        this.annot = annot;
    }

    @Override
    public final void run() {
        StickerAnnotation image = this.annot;

        // If there is no action or no media URI, only the loading is skipped; the animation reset
        // below still runs.
        final Action action = Action.fromAnnotation(image.pdf, image, "EZPDF_DRAGNDROP");
        if (action != null) {
            Uri uri = action.getMediaContentUri(null, true);
            if (uri != null) {
                if (image.slideService == null) {
                    image.slideService = new ImageSlideService(ImageSlideService.ControlType.None);
                }

                try {
                    // Anything thrown while opening or loading the file is caught here, so the
                    // reset below is still reached.
                    if (image.slideService.load(new FileInputStream(uri.getPath()), image.pingPong)) {
                        if (image.slideService != null) {
                            image.slideService.slideListener = new ImageSlideService.SlideListener() {};
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }
        image.buildFrames(false);
        image.frameIndex = 0;
        image.lastFrameTime = System.currentTimeMillis();
        image.frameStep = 1;
        // A pingPong of 0 counts as one loop; a pingPong of 3 gives three loops.
        image.remainingLoops = image.pingPong==0?1:image.pingPong;
        image.running = true;
        image.animating = true;
    }
}

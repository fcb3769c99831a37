package udk.android.reader.view.pdf;

import java.util.ArrayList;
import java.util.HashSet;

import udk.android.reader.pdf.annotation.Annotation;

/**
 * The slide shows of a view's annotations: which are showing (by page and annotation index), the
 * view they move (readerView) and the host their slides are shown in (slideHost).
 */
public final class SlideController {
    public final PDFView readerView;
    public final ViewController slideHost;
    private final HashSet<String> showing = new HashSet<String>();

    public SlideController(PDFView readerView) {
        this.readerView = readerView;
        this.slideHost = readerView.viewController;
    }

    public static void setSlideShowing(SlideController controller, int page, int index, boolean showing) {
        synchronized (controller.showing) {
            if (showing) controller.showing.add(page + ":" + index);
            else controller.showing.remove(page + ":" + index);
        }
    }

    public boolean isSlideShowing(int page, int index) {
        synchronized (showing) {
            return showing.contains(page + ":" + index);
        }
    }

    /** Shows (or hides) the annotation again, as its slide show leaves it; notify tells the annotation's listeners. */
    public static void showAnnotation(SlideController controller, Annotation annotation, boolean visible, boolean notify) {
        final ArrayList<Annotation> list = new ArrayList<Annotation>();
        list.add(annotation);
        controller.readerView.getAnnotationService().setVisibility(list, visible, notify);
    }
}

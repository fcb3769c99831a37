package udk.android.reader.view.pdf;

import java.util.List;

import annotation.render.MediaAnnotation;
import app.android.util.ThreadUtil;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.annotation.Annotation;

/**
 * Background music: media annotations whose rendition plays hidden (window type 2). They play on
 * their own, not through the page's or a tap's actions: from when their page is turned to, on
 * across the pages after it.
 */
public final class BGMControlService {
    public static boolean isBgm(PDF pdf, Annotation annotation) {
        if (!(annotation instanceof MediaAnnotation)) return false;
        final Action action = Action.fromAnnotation(pdf, annotation, null);
        return action != null && action.getKind() == 6 && action.getScreenMode() == 2;
    }

    /** Plays the background music of page (that not playing yet). */
    public static void playPage(PDFView view, int page) {
        final udk.android.reader.pdf.annotation.AnnotationManager service = view.getAnnotationService();
        if (!service.isPageCached(page)) service.ensurePageLoaded(page, true);
        final List<Annotation> annotations = service.getPageAnnotations(page);
        if (annotations == null) return;
        for (Annotation annotation : annotations) {
            if (isBgm(view.pdf, annotation)) {
                ThreadUtil.checkAndRunOnUiThread(new MediaRunnable(view.viewController, Action.fromAnnotation(view.pdf, annotation, null),
                        "multimedia_play", 2, null, null));
            }
        }
    }
}

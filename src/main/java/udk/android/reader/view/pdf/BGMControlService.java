package udk.android.reader.view.pdf;

import annotation.render.MediaAnnotation;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.annotation.Annotation;

/**
 * Background music: media annotations whose rendition plays hidden (window type 2). They play on
 * their own, not through the page's or a tap's actions.
 */
public final class BGMControlService {
    public static boolean isBgm(PDF pdf, Annotation annotation) {
        if (!(annotation instanceof MediaAnnotation)) return false;
        final Action action = Action.fromAnnotation(pdf, annotation, null);
        return action != null && action.getKind() == 6 && action.getScreenMode() == 2;
    }
}

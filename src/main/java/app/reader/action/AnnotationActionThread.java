/*
 * Runs one page's actions for a single event type, calling the shared executor synchronously on
 * this thread. For PO and PV events outside mode 3, it first looks for kind-5 page-reset actions
 * under either event. Finding one skips the general pass, and only a reset registered under the
 * current event actually runs. Otherwise each non-background-music annotation's action for the
 * event runs in list order.
 */
package app.reader.action;

import java.util.List;

import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.reader.view.pdf.BGMControlService;
import app.android.util.ThreadUtil;
import common.CloseablesKt;

/**
 * Executes annotation actions for a given page in a separate thread.
 */
public final class AnnotationActionThread extends Thread {
    public final int page;
    public final String eventType;
    public final int actionMode;
    public final ActionExecutor executor;

    public AnnotationActionThread(ActionExecutor executor, int page, String eventType, int actionMode) {
        this.executor = executor;
        this.page = page;
        this.eventType = eventType;
        this.actionMode = actionMode;
    }

    @Override
    public final void run() {
        // Documents opened from a package get a one-second delay before the page is read.
        if (this.executor.pdf.isOpenedFromPackage()) {
            ThreadUtil.sleepQuietly(1000L);
        }
        AnnotationManager annotationManager = this.executor.pdf.getAnnotationService();
        if (!annotationManager.isPageCached(this.page)) {
            annotationManager.ensurePageLoaded(this.page, true);
        }
        List annots = annotationManager.getPageAnnotations(this.page);
        ActionExecutor actionExecutor = this.executor;
        String str = this.eventType;
        int i = this.actionMode;
        // A page reset action on page open/view replaces the page's other actions for that event.
        boolean actionSucceed = false;
        if ((str.equals("PO") || str.equals("PV")) && i != 3) {
            String[] strArr = new String[]{"PO", "PV"};
            if (CloseablesKt.hasItems(annots)) {
                // A reset under either event counts as found, so a PO run with a reset only under
                // PV runs nothing at all.
                for (int i2 = 0; i2 < 2; i2++) {
                    String str2 = strArr[i2];
                    for (int i3 = 0; i3 < annots.size(); i3++) {
                        Annotation annotation = (Annotation) annots.get(i3);
                        Action fromRenderObject = Action.fromAnnotation(actionExecutor.pdf, annotation, str2);
                        if (fromRenderObject != null && fromRenderObject.getKind() == 5) {
                            if ("ezpdf_reset_page".equals(fromRenderObject.getDestURI())) {
                                actionSucceed = true;
                                if (str.equals(str2)) {
                                    actionExecutor.executeAction(fromRenderObject, str, i, null);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!actionSucceed && CloseablesKt.hasItems(annots)) {
            for (int i4 = 0; i4 < annots.size(); i4++) {
                Annotation annotation2 = (Annotation) annots.get(i4);
                // An annotation that also has a PV action is skipped for PO, and one that also has
                // a PI action is skipped for PC, so it does not act twice.
                if (!BGMControlService.isBgm(this.executor.pdf, annotation2) && ((!this.eventType.equals("PO") || Action.fromAnnotation(this.executor.pdf, annotation2, "PV") == null) && (!this.eventType.equals("PC") || Action.fromAnnotation(this.executor.pdf, annotation2, "PI") == null))) {
                    Action fromAnnotation2 = Action.fromAnnotation(this.executor.pdf, annotation2, this.eventType);
                    if (fromAnnotation2 != null) {
                        this.executor.executeAction(fromAnnotation2, this.eventType, this.actionMode, null);
                    }
                }
            }
        }
    }
}

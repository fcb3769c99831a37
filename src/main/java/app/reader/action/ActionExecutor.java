/*
 * Turns PDF actions into viewer behaviour. executeAction switches on the action kind and hands the
 * work to the host view or the document's services: navigation, page commands, media, scripts,
 * timed visibility, forms and attachments. It then runs any chained next actions one by one,
 * pausing 200 ms before each. triggerAnnotation is the tap entry point: it fires an annotation's
 * D, default, U and Fo actions in that order, and for timed annotations it starts a show timer
 * before them and a hide timer after them. The two page scans read annotations from the manager's
 * cache when the page is loaded and from the document otherwise. All of these share the pdf and
 * view fields, and view must hold a PDFView before any kind that casts it runs.
 */
package app.reader.action;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.RectF;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import common.CloseablesKt;
import app.android.util.EventHolder;
import app.android.util.ThreadUtil;
import app.export.ExportOptionsListener;
import app.export.PdfExporter;
import app.ink.data.FieldState;
import annotation.render.ActionAnnotation;
import annotation.render.FileAttachment;
import annotation.render.RichMediaAnnotation;
import annotation.render.ScreenAnnotation;
import annotation.render.TimedAnnotation;
import udk.android.reader.JavaScriptService;
import udk.android.reader.ReaderAppContext;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.reader.view.PageElement;
import udk.android.reader.view.pdf.BGMControlService;
import udk.android.reader.view.pdf.MediaRunnable;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.ViewController;

public final class ActionExecutor {
    public PDF pdf;
    /**
     * Assigned from outside; kinds 1 to 8, 12, 14 and 17 cast it to PDFView, so it must be set to
     * one before such an action arrives.
     */
    public ActionHost view;

    public EventHolder<String> stringCache;

    public ArrayList pageActionObjects = null;
    public int actionCount = 0;

    public ActionExecutor(PDF pdf) {
        this.pdf = pdf;
        // The holder starts out with a null value.
        this.stringCache = new EventHolder<String>(null);
        // pageActionObjects stays null unless the per-object page action option is switched on
        // when the executor is built.
        if (LibConfiguration.USE_ANNOTATION_PAGE_ACTION_BY_OBJECT) this.pageActionObjects = new ArrayList();
    }

    /**
     * Builds a rectangle from the offset of the first rectangle inside the second one and the size of their overlap.
     */
    public static RectF computeVisibleRect(ActionExecutor executor, RectF rect, RectF area) {
        float left = Math.max(-rect.left, area.left);
        float top = Math.max(-rect.top, area.top);
        // Worked case: rect (10,20,110,220) and area (0,0,50,100) give left max(-10,0)=0, top 0,
        // width min(110,50)-max(10,0)=40 and height 80, so the result is (0,0,40,80); disjoint
        // inputs give a negative width or height.
        float width = Math.min(rect.right, area.right) - Math.max(rect.left, area.left);
        float height = Math.min(rect.bottom, area.bottom) - Math.max(rect.top, area.top);
        return new RectF(left, top, width + left, height + top);
    }

    /**
     * Locks user interaction for the annotation's lock duration and scrolls the annotation into view.
     */
    public static void focusLockedAnnotation(ActionExecutor executor, Annotation annotation) {
        // A missing lock duration reads as 0, so annotations without it neither lock interaction
        // nor scroll.
        if (executor.pdf.getAnnotationIntValue(annotation, "EZPDF_LOCK_DURATION", 0) > 0) {
            PDFView pdfView = (PDFView) executor.view;
            int lockDuration = pdfView.pdf.getAnnotationIntValue(annotation, "EZPDF_LOCK_DURATION", 0);
            if (lockDuration > 0) {
                pdfView.getInteractionService().lockFor(lockDuration, pdfView);
                RectF annotationRect = annotation.getZoomedRect(pdfView.getZoom());
                RectF viewRect = pdfView.viewport.getRect();
                // Each axis is moved only when its scroll is free, with scroll modes 3
                // (horizontal) and 2 (vertical) overriding the lock for one axis each.
                boolean horizontalLocked = pdfView.pageLayout.isHorizontalScrollLocked();
                float dy = 0.0F;
                float dx;
                if (horizontalLocked && pdfView.pdf.getMultiplConfigurationService().getScrollMode() != 3) {
                    dx = 0.0F;
                } else {
                    float target;
                    float source;
                    // An annotation wider than the viewport is aligned by its left edge, otherwise
                    // by its centre; viewport 0..1000 and annotation 1200..1400 give dx = 500 -
                    // 1300 = -800.
                    if (viewRect.width() < annotationRect.width()) {
                        target = viewRect.left;
                        source = annotationRect.left;
                    } else {
                        target = viewRect.centerX();
                        source = annotationRect.centerX();
                    }
                    dx = target - source;
                }
                if (!pdfView.pageLayout.isVerticalScrollLocked()
                        || pdfView.pdf.getMultiplConfigurationService().getScrollMode() == 2) {
                    float target;
                    float source;
                    if (viewRect.height() < annotationRect.height()) {
                        target = viewRect.top;
                        source = annotationRect.top;
                    } else {
                        target = viewRect.centerY();
                        source = annotationRect.centerY();
                    }
                    dy = target - source;
                }
                // Both offsets go into one animated scroll, so a locked axis contributes 0.
                pdfView.getAnimationService().scrollBy(dx, dy);
            }
        }
    }

    /**
     * Tells whether the overlap of the two rectangles is larger than the configured share of either area,
     * measured along the scroll direction.
     */
    public static boolean isOverlapSufficient(ActionExecutor executor, RectF rect, RectF area, RectF otherArea) {
        // Rectangles that do not intersect are never sufficient, whatever the ratio.
        if (RectF.intersects(rect, area)) {
            float ratio = LibConfiguration.USE_ANNOTATION_PAGE_ACTION_BY_OBJECT_AMOUT;
            float left = Math.max(rect.left, area.left);
            float right = Math.min(rect.right, area.right);
            float top = Math.max(rect.top, area.top);
            float bottom = Math.min(rect.bottom, area.bottom);
            RectF overlap = new RectF(left, top, right, bottom);
            // Sorting keeps width and height non-negative even if the clipped edges cross.
            overlap.sort();
            float overlapSize;
            float areaSize;
            float otherAreaSize;
            // Scroll mode 3 measures along the width, every other mode along the height.
            if (executor.pdf.getMultiplConfigurationService().getScrollMode() == 3) {
                overlapSize = overlap.width();
                areaSize = area.width();
                otherAreaSize = otherArea.width();
            } else {
                overlapSize = overlap.height();
                areaSize = area.height();
                otherAreaSize = otherArea.height();
            }
            // Passing either threshold is enough: with a ratio of 0.5, area height 400, other
            // height 1000 and overlap 250, 250 > 200 returns true.
            if (overlapSize > areaSize * ratio || overlapSize > otherAreaSize * ratio) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used for chained next actions as well, so those always run with mode 0 and no draft.
     */
    public final void execute(Action action, String additionalAction) {
        executeAction(action, additionalAction, 0, null);
    }

    /**
     * The mode i and the draft are passed through to media and page commands: mode 3 suppresses
     * the page reset, and kind 12 may overwrite it.
     */
    public final void executeAction(Action action, final String str2, int i, ActionDraft actionDraft) {
        // A closing document stops here, before the main action and before any chained actions.
        if (pdf.isClosedOrReadyForClose()) return;

        // The chain is read before dispatch, so it still runs when the branch for this kind does
        // nothing or breaks out early.
        List<Action> nextActions = action.getNextActions();
        int kind = action.getKind();

        ArrayList actions = null;
        // Kinds 1 to 4 are left entirely to the view's own handler.
        switch (kind) {
            case 1:
                ((PDFView) view).handleAction(action);
                break;

            case 2:
                ((PDFView) view).handleAction(action);
                break;

            case 3:
                ((PDFView) view).handleAction(action);
                break;

            case 4:
                ((PDFView) view).handleAction(action);
                break;

            // Kind 5 picks its behaviour from the destination string; fixed names map to page
            // navigation or page commands, and anything else is parsed as an action draft.
            case 5:
                PDFView viewToolDo = (PDFView) view;

                String destURI = action.getDestURI();
                if ("PrevPage".equals(destURI)) {
                    viewToolDo.prevPage();
                } else if ("NextPage".equals(destURI)) {
                    viewToolDo.nextPage(false);
                } else if ("FirstPage".equals(destURI)) {
                    viewToolDo.gotoPage(1, false);
                } else if ("LastPage".equals(destURI)) {
                    viewToolDo.gotoPage(viewToolDo.pdf.getPageCount(), false);
                } else if ("ezpdf_close_doc".equals(destURI)) {
                    // The document is not closed from here.
                } else if ("ezpdf_reset_page".equals(destURI)) {
                    // Mode 3 skips the whole reset; the page thread uses the same rule for page
                    // open and view events.
                    if (i != 3) {
                        int page = viewToolDo.getPage();

                        // The page's annotations are loaded into the manager first, so
                        // getPageAnnotations sees the full list.
                        AnnotationManager annotationService = viewToolDo.getAnnotationService();
                        if (!annotationService.isPageCached(page)) {
                            annotationService.ensurePageLoaded(page, true);
                        }
                        List<Annotation> pageAnnotations = annotationService.getPageAnnotations(page);
                        if (!CloseablesKt.isNullOrEmpty(pageAnnotations)) {
                            actions = new ArrayList();
                            for (int i2 = 0; i2 < pageAnnotations.size(); i2++) {
                                Annotation renderObject = pageAnnotations.get(i2);
                                // Only annotations with a non-zero visibleState are restored: 1
                                // makes them visible and any other non-zero value hides them;
                                // listeners hear about them only if at least one changed.
                                if (renderObject.visibleState != 0) {
                                    annotationService.pdf.updateAnnotationVisible(renderObject, renderObject.visibleState == 1);
                                    actions.add(renderObject);
                                }
                            }
                        }
                        if (CloseablesKt.hasItems(actions)) {
                            androidx.viewpager2.widget.d changeEvent = new androidx.viewpager2.widget.d();
                            changeEvent.b = actions;
                            viewToolDo.getAnnotationService().fireAnnotationsChanged(changeEvent);
                        }

                        viewToolDo.resetPage(page, 0);

                        // The quiz service returns the annotations it reset, and they get their
                        // own change notification.
                        actions = viewToolDo.getQuizService().resetQuizzes(viewToolDo.getContext(), page, false, true, true);
                        if (CloseablesKt.hasItems(actions)) {
                            androidx.viewpager2.widget.d changeEvent2 = new androidx.viewpager2.widget.d();
                            changeEvent2.b = actions;
                            viewToolDo.getAnnotationService().fireAnnotationsChanged(changeEvent2);
                        }

                        viewToolDo.setKtapVisible(page, true);

                        ViewController viewController = viewToolDo.viewController;
                        // Marking the pending refresh and removing elements both happen under the
                        // elements lock; walking the list backwards keeps removals from shifting
                        // entries that have not yet been visited.
                        synchronized (viewController.elements) {
                            viewController.pendingRefresh = true;
                            ArrayList arrayList = viewController.elements;
                            if (arrayList != null) {
                                if (arrayList.size() > 0) {
                                    for (int i3 = viewController.elements.size() - 1; i3 >= 0; i3 += -1) {
                                        viewController.view.getActionService().getClass();
                                        PageElement pageElement = (PageElement) viewController.elements.get(i3);
                                        if (pageElement.shouldRemove(true)) {
                                            viewController.removeElement(pageElement);
                                        }
                                    }
                                }
                            }
                        }

                        // Every ActionAnnotation on the page has its toggle appearance reset, and
                        // the changed ones are reported in a third notification.
                        actions = new ArrayList();
                        AnnotationManager annotationService2 = viewController.view.getAnnotationService();
                        if (!annotationService2.isPageCached(page)) {
                            annotationService2.ensurePageLoaded(page, true);
                        }
                        List<Annotation> pageAnnotations2 = annotationService2.getPageAnnotations(page);
                        if (!CloseablesKt.isNullOrEmpty(pageAnnotations2)) {
                            for (Annotation renderObject2 : pageAnnotations2) {
                                if (renderObject2 instanceof ActionAnnotation) {
                                    viewController.view.getAnnotationService().updateToggleAppearance(renderObject2, true, false);
                                    actions.add(renderObject2);
                                }
                            }
                        }
                        if (CloseablesKt.hasItems(actions)) {
                            androidx.viewpager2.widget.d changeEvent3 = new androidx.viewpager2.widget.d();
                            changeEvent3.b = actions;
                            viewToolDo.getAnnotationService().fireAnnotationsChanged(changeEvent3);
                        }

                        // The page is redrawn once, after the visibility, quiz, element and toggle
                        // changes are all in place.
                        viewToolDo.refreshPage(0, page, 3);
                    }
                } else if ("ezpdf_ktap_open_all".equals(destURI)) {
                    viewToolDo.openKtapAll(viewToolDo.getPage());
                } else if ("ezpdf_ktap_close_all".equals(destURI)) {
                    viewToolDo.setKtapVisible(viewToolDo.getPage(), false);
                } else if ("ezpdf_check_answers".equals(destURI)) {
                    viewToolDo.checkAnswers(viewToolDo.getPage());
                } else if ("ezpdf_clear_answers".equals(destURI)) {
                    viewToolDo.clearAnswers(viewToolDo.getPage());
                } else if ("ezpdf_record_voice".equals(destURI)) {
                    // Voice recording is not started from here.
                    Object caller = action.getCaller();
                    if (caller instanceof Annotation) {
                        Annotation renderObject3 = (Annotation) caller;
                    }
                } else {
                    // An unparsable destination yields no draft and the action does nothing.
                    ActionDraft actionDraft2 = Action.getActionDraft(destURI, null);
                    if (actionDraft2 != null) {
                        // A parent-play request is handed to the parent view as a plain annotation
                        // play; with no parent view the switch is left, but the chained actions
                        // still run.
                        if ("ezpdf_play_parent".equals(actionDraft2.name)) {
                            viewToolDo = viewToolDo.parentView;
                            if (viewToolDo != null) {
                                actionDraft2.name = "ezpdf_play_annot";
                            } else {
                                break;
                            }
                        }
                        viewToolDo.runActionDraft(actionDraft2);
                    }
                }
                break;

            // Rendition op 1 closes and op 2 pauses; every other op value plays.
            case 6:
            case 7:
            case 8:
                String publishedCommand;
                switch (action.getRenditionOP()) {
                    case 1:
                        publishedCommand = "multimedia_close";
                        break;
                    case 2:
                        publishedCommand = "multimedia_pause";
                        break;
                    case 3:
                        publishedCommand = "multimedia_play";
                    default:
                        publishedCommand = "multimedia_play";
                        break;
                }
                ViewController viewController = ((PDFView) view).viewController;
                // The media work is given to ThreadUtil.checkAndRunOnUiThread, so it reaches the
                // UI thread from whichever thread executeAction runs on.
                ThreadUtil.checkAndRunOnUiThread(new MediaRunnable(viewController, action, publishedCommand,
                        i, actionDraft, null));
                break;

            // Unhandled kinds do nothing, but their chained actions still run.
            default:
                break;

            // Kind 12 needs both a target annotation and a non-empty command; otherwise nothing is
            // played.
            case 12:
                String pubishedCommand2 = action.getMediaExecuteCommand();
                Annotation mediaExecuteDestAnnotation = action.getMediaExecuteDestAnnotation();
                if (mediaExecuteDestAnnotation != null && CloseablesKt.hasText(pubishedCommand2)) {
                    Action fromAnnotation = Action.fromAnnotation(pdf, mediaExecuteDestAnnotation, null);
                    // If the target has no action of its own, an empty action still carries the
                    // target as its caller.
                    if (fromAnnotation == null) fromAnnotation = Action.getEmptyAction(pdf, mediaExecuteDestAnnotation, null);

                    PDFView viewMediaExecute = (PDFView) view;

                    // A play command forces mode 2 and a stop command mode 1; any other command
                    // keeps the mode the caller passed in.
                    if (pubishedCommand2.equals("ezpdf_play_annot")) {
                        i = 2;
                    } else if (pubishedCommand2.equals("ezpdf_stop_annot")) {
                        i = 1;
                    }
                    Annotation caller2 = (Annotation) fromAnnotation.getCaller();
                    // ActionAnnotation targets go through a MediaRunnable that also receives the
                    // triggering action; other targets are played by page and index.
                    if (caller2 instanceof ActionAnnotation) {
                        ViewController viewController2 = viewMediaExecute.viewController;
                        ThreadUtil.checkAndRunOnUiThread(new MediaRunnable(viewController2,
                                fromAnnotation, pubishedCommand2, i, actionDraft, action));
                    } else {
                        viewMediaExecute.playAnnotation(caller2.page, caller2.index, i, null);
                    }
                }
                break;

            case 17:
                PDFView viewAttachment = (PDFView) view;

                PdfExporter fileAttachmentService = viewAttachment.pdf.getFileAttachmentService();
                Context context = viewAttachment.getContext();

                // The first menu entry is always the save option; the delete option is added only
                // when the attachment's icon matches the deletable icon, ignoring case.
                ArrayList<String> list = new ArrayList();
                list.add("Save As File");

                if (action.getCaller() instanceof FileAttachment
                        && CloseablesKt.isSameIgnoreCase(((FileAttachment) action.getCaller()).icon, FileAttachment.DELETABLE_ICON, true)) {
                    list.add("Delete");
                }

                // The listener receives the same list, so it can match the chosen position to its
                // label.
                new AlertDialog.Builder(context).setTitle(action.getDestURI()).setItems((CharSequence[]) list.toArray(new String[0]),
                        new ExportOptionsListener(fileAttachmentService, list, context, action)).create().show();

                // The warning toast appears together with the menu, not after a choice is made.
                Toast.makeText(context, "Open the attached file only if you are sure it is safe.", Toast.LENGTH_SHORT).show();
                break;

            // Script actions run only when scripting is enabled in the configuration and the
            // caller is not blocked.
            case 13:
                Annotation caller3 = (Annotation) action.getCaller();
                if (LibConfiguration.USE_JAVASCRIPT && !CloseablesKt.isScriptBlocked(caller3)) {
                    String annotationJavaScript = this.pdf.getAnnotationJavaScript(caller3, str2);
                    JavaScriptService javaScriptService = ReaderAppContext.getInstance().getJavaScriptService();
                    if (javaScriptService != null && CloseablesKt.hasText(annotationJavaScript)) {
                        // The event name is str2 when given; with no name, a FieldState caller
                        // defaults to "U" and any other caller stays at null.
                        String eventName = str2 != null ? str2 : caller3 instanceof FieldState ? "U" : null;
                        // Non-field callers run the script against the current document; field
                        // callers dispatch it as a user-interaction event on the field's full
                        // name, for example "U" when a field is tapped with no event given.
                        if (eventName == null || !(caller3 instanceof FieldState)) {
                            javaScriptService.executeScriptWithCurrentDocuemnt(annotationJavaScript);
                        } else {
                            javaScriptService.dispatchEventFieldUserInteraction(((FieldState) caller3).getField().fullName,
                                    eventName, annotationJavaScript);
                        }
                    }
                }
                break;

            case 14:
                PDFView viewTimedControl = (PDFView) view;
                TimedAnnotation renderObject5 = (TimedAnnotation) action.getCaller();
                if (renderObject5 != null) {
                    // The target annotations are looked up on the caller's own page by reference
                    // number, after that page is loaded.
                    int[] linkedRefNos = viewTimedControl.pdf.getAnnotationActionTargetRefNos(renderObject5);
                    ArrayList arrayList2 = new ArrayList();
                    if (linkedRefNos != null && linkedRefNos.length > 0) {
                        boolean linkHideGetHide = action.getLinkHideGetHide();

                        AnnotationManager annotationService2 = viewTimedControl.pdf.getAnnotationService();
                        int page = renderObject5.page;
                        if (!annotationService2.isPageCached(page)) {
                            annotationService2.ensurePageLoaded(page, true);
                        }

                        for (int i3 : linkedRefNos) {
                            arrayList2.add(annotationService2.getAnnotationByRef(page, i3));
                        }
                        if (!arrayList2.isEmpty()) {
                            // Targets are shown when the hide flag is false and hidden when it is
                            // true.
                            viewTimedControl.getAnnotationService().setVisibility(arrayList2, !linkHideGetHide, true);
                        }
                    }
                }
                break;

            // Form submit and form reset both receive the calling annotation and leave the rest to
            // the form service.
            case 15:
                pdf.getFormService().handleActionSubmit((Annotation) action.getCaller());
                break;

            case 16:
                pdf.getFormService().handleActionReset((Annotation) action.getCaller());
                break;
        }

        // Chained actions run one after another on the calling thread, each after a 200 ms sleep
        // and with the same event name; deeper chains unfold through the recursion in execute.
        if (CloseablesKt.hasItems(nextActions)) {
            for (Action action2 : nextActions) {
                ThreadUtil.sleepQuietly(200);
                execute(action2, str2);
            }
        }
    }

    /**
     * Collects the page's actions that show an embedded PDF in screen mode 3.
     */
    public final ArrayList getPageActions(int page) {
        // A page that is not cached is read straight from the document without being loaded into
        // the manager.
        ArrayList list = new ArrayList();

        List<Annotation> annotations = null;
        AnnotationManager annotationService = pdf.getAnnotationService();
        if (annotationService.isPageCached(page)) {
            annotations = annotationService.getPageAnnotations(page);
        } else {
            annotations = this.pdf.getAnnotations(page);
        }
        if (CloseablesKt.isNullOrEmpty(annotations)) {
            return list;
        }

        for (int i = 0; i < annotations.size(); i++) {
            Annotation renderObject = annotations.get(i);
            if (renderObject instanceof ActionAnnotation) {
                Action action = Action.fromAnnotation(this.pdf, renderObject, null);
                // An action is kept only when its content type is exactly "application/pdf" and
                // its screen mode is 3.
                if (action != null && "application/pdf".equals(action.getContentType()) && action.getScreenMode() == 3) {
                    list.add(action);
                }
            }
        }

        return list;
    }

    /**
     * Collects the page's screen and rich media annotations that may play automatically and whose
     * content is not an ezPDF, image, video or PDF type.
     */
    public final ArrayList getNonMediaAnnotations(int page) {
        ArrayList actions = new ArrayList();

        List<Annotation> annotations;
        AnnotationManager annotationService = pdf.getAnnotationService();
        if (annotationService.isPageCached(page)) {
            annotations = annotationService.getPageAnnotations(page);
        } else {
            annotations = this.pdf.getAnnotations(page);
        }
        if (CloseablesKt.hasItems(annotations)) {
            boolean hasAction = false;
            for (int i = 0; i < annotations.size(); i++) {
                Annotation renderObject = annotations.get(i);

                // Background-music annotations are never returned.
                boolean isBgm = BGMControlService.isBgm(pdf, renderObject);

                if (!isBgm && ((renderObject instanceof ScreenAnnotation) || (renderObject instanceof RichMediaAnnotation))) {

                    // Autoplay counts as allowed unless the annotation sets its disable flag; a
                    // missing flag reads as false.
                    hasAction = !pdf.getAnnotationBooleanValue(renderObject, "EZPDF_DISABLE_AUTOPLAY", false);
                    if (hasAction) {
                        Action action = Action.fromAnnotation(pdf, renderObject, null);
                        if (action != null) {
                            String contentType = action.getContentType();

                            // A null content type is kept; types containing the vendor marker
                            // (checked case-sensitively), starting with image or video, or equal
                            // to application/pdf (both ignoring case) are dropped, so "audio/mpeg"
                            // is kept and "Video/MP4" is not.
                            if (contentType == null || (contentType.indexOf("vnd.ezpdf") <= -1
                                    && !contentType.toLowerCase().startsWith("image")
                                    && !contentType.toLowerCase().startsWith("video")
                                    && !contentType.toLowerCase().equals("application/pdf"))) {
                                actions.add((ActionAnnotation)renderObject);
                            }
                        }
                    }
                }
            }
        }
        return actions;
    }

    /**
     * Background-music annotations ignore taps entirely, timers included.
     */
    public final void triggerAnnotation(Annotation annotation, int i, ActionDraft actionDraft) {
        if (BGMControlService.isBgm(pdf, annotation)) return;

        boolean isTimed = annotation instanceof TimedAnnotation;
        if (isTimed) {
            TimedAnnotation timedAnnotation = (TimedAnnotation) annotation;
            // The show timer starts before any action runs and only when showTime is positive;
            // both timers use mode 2 on the annotation's page.
            if (timedAnnotation.showTime > 0) {
                PDF.Viewer viewer = this.pdf.getViewer();
                if (viewer != null) {
                    PDFView pdfView = (PDFView) viewer;
                    int i2 = timedAnnotation.page;
                    int i3 = timedAnnotation.showTime;
                    pdfView.startTimer(i2, i3, 2);
                }
            }
        }
        // Up to four actions run in a fixed order, and each is marked as coming from a user tap.
        for (String event : new String[]{"D", null, "U", "Fo"}) {
            Action action = Action.fromAnnotation(pdf, annotation, event);
            if (action != null) {
                action.setInvokedFromUserTap(true);
                // An event accepted by isDefaultEvent is still tagged with the "D" additional
                // action.
                if (CloseablesKt.isDefaultEvent(event)) {
                    action.setAdditionalAction("D");
                }
                executeAction(action, event, i, actionDraft);
            }
        }
        if (isTimed) {
            TimedAnnotation timedAnnotation2 = (TimedAnnotation) annotation;
            // The hide timer starts only after all the tap actions and their chains have finished
            // running on this thread.
            if (timedAnnotation2.hideTime > 0) {
                PDF.Viewer viewer = this.pdf.getViewer();
                if (viewer != null) {
                    PDFView pdfView = (PDFView) viewer;
                    int i4 = timedAnnotation2.page;
                    int i5 = timedAnnotation2.hideTime;
                    pdfView.startTimer(i4, i5, 2);
                }
            }
        }
    }
}

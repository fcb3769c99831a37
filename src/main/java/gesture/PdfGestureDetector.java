/*
 * Turns the touches of a PDF reader view into two timed press steps and carries them out on the
 * handler's thread. onTouchEvent keeps a copy of the down event and schedules two delayed
 * messages. Moving past the touch slop, a second finger, or lifting the finger removes them
 * through cancelPress. The first message tries, in order, to drag a scrap selection, transform an
 * annotation, grab a text selection cursor or drag a line quiz answer, and it stops at the first
 * step that takes the press. The second message runs the long-press chain, and both messages read
 * currentDownEvent and the ReaderState's layout, managers and services.
 */
package gesture;

import android.content.ClipData;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.o_2;
import androidx.core.view.m0;

import common.Checks;

import java.util.ArrayList;
import java.util.List;

import markup.AnnotationPoints;
import model.PageRegion;
import quizdata.Quiz;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.CaretPosition;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.MeasureAnnotation;
import udk.android.reader.pdf.annotation.StickerAnnotation;
import udk.android.reader.pdf.quiz.QuizItem;
import udk.android.reader.pdf.quiz.QuizService;
import udk.android.reader.view.pdf.AnnotationTransformService;
import udk.android.reader.view.pdf.ContextMenuRunnable;
import udk.android.reader.view.pdf.ImageSelectionItem;
import udk.android.reader.view.pdf.ChangeListener;
import udk.android.reader.view.pdf.InteractionState;
import udk.android.reader.view.pdf.LineAnnotationTransformService;
import udk.android.reader.view.pdf.LongPressListener;
import udk.android.reader.view.pdf.MeasureAnnotationTransformService;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PageLayoutController;
import udk.android.reader.view.pdf.PendingStatusNotifier;
import udk.android.reader.view.pdf.ReaderState;
import udk.android.reader.view.pdf.QuizLineTouchHandler;
import udk.android.reader.view.pdf.TextSelectionListener;
import udk.android.reader.view.pdf.TextSelectionService;
import udk.android.reader.view.pdf.scrap.ScrapController;
import udk.android.reader.view.pdf.scrap.ScrapDragShadow;
import udk.android.reader.view.pdf.scrap.ScrapSelection;
import app.android.util.GeometryUtils;

/**
 * Handles delayed long-press and tap messages for a PDF view. The handler casts listener to
 * ReaderState (the view state it reads), so listener must be one when these messages arrive.
 */
public final class PdfGestureDetector {
    /**
     * These are the platform's static default timeouts in milliseconds. onTouchEvent adds them to
     * the down event's time to schedule the two press messages.
     */
    public static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    public static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * Has no methods of its own. It only types the object passed to the constructor.
     */
    public interface GestureListener {
    }

    /**
     * When the listener passed in also implements this, the constructor stores it in
     * extendedListener. Only onLongPress is called here, from the DOUBLE_TAP_MESSAGE case.
     */
    public interface ExtendedGestureListener {
        boolean onDoubleTap();

        boolean onLongPress();

        boolean onSingleTapUp();
    }

    /**
     * Is an inner class so it can read the detector's fields, such as currentDownEvent, stillDown
     * and listener. It is built with Handler's no-argument constructor, so it runs on the Looper
     * of the thread that creates the detector.
     */
    public final class GestureHandler extends Handler {

        @Override
        public final void handleMessage(Message msg) {
            // msg.what selects one of the three message codes. Any other value throws.
            switch (msg.what) {
                case LONGPRESS_MESSAGE: {
                    ReaderState viewListener = (ReaderState) listener;
                    MotionEvent event = currentDownEvent;
                    // In double-page view the right-hand page sits in the right half of the view.
                    // The down event is copied and shifted left by half the view width so x falls
                    // in that page's own range: with a view 2000 wide, a touch at x 1500 becomes
                    // 500. The copy leaves currentDownEvent itself unshifted.
                    if (viewListener.pdf.getMultiplConfigurationService().isDoublePageView()) {
                        PDF pdf = viewListener.pdf;
                        if (!pdf.isLeftInDoublePageView(pdf.getPage())) {
                            event = MotionEvent.obtain(event);
                            event.offsetLocation(0.0F - viewListener.layout.getViewWidth() * 0.5F, 0.0F);
                        }
                    }
                    // This moment is compared below with interactionState.lastTouchTime, and the
                    // annotation step only runs when the difference is above zero.
                    long currentTimeMillis = System.currentTimeMillis();
                    boolean handled;
                    if (LibConfiguration.USE_SCRAP) {
                        ScrapSelection selection = viewListener.scrapController.selection;
                        // The scrap hit test uses page coordinates (event minus the layout offset)
                        // at the current zoom. With no selection, or a touch outside it, the press
                        // falls through to the annotation step.
                        if (selection != null) {
                            float zoom = viewListener.pdf.getZoom();
                            PageLayoutController layout = viewListener.layout;
                            float x = event.getX() - layout.offsetX;
                            if (selection.contains(zoom, x, event.getY() - layout.offsetY)) {
                                // Start dragging the selected scrap
                                ScrapController scrapController = viewListener.scrapController;
                                ScrapSelection current = scrapController.selection;
                                // The clip carries a fixed label and a custom MIME type so a drop
                                // target can tell a scrap drag apart from other drags. The shadow
                                // is built from the touch point in view coordinates.
                                if (current != null && LibConfiguration.DND_POSSIBLE) {
                                    ClipData.Item item = new ClipData.Item("ScrapSateReady");
                                    String[] mimeTypes = {"application/vnd.ezpdfscrap.state"};
                                    ClipData data = new ClipData("ScrapData", mimeTypes, item);
                                    ScrapDragShadow shadow = new ScrapDragShadow(current, scrapController.view,
                                            event.getX(), event.getY());
                                    // Unless history is kept, the selection is removed from the
                                    // controller before the drag starts. draggingSelection still
                                    // keeps the reference, so whatever handles the drop can reach
                                    // it.
                                    if (!LibConfiguration.SCRAP_MAINTAIN_HISTORY) {
                                        scrapController.remove(current);
                                    }
                                    scrapController.draggingSelection = current;
                                    scrapController.view.startDragAndDrop(data, shadow, null, 512);
                                }
                                // A touch inside the selection takes the press even when
                                // DND_POSSIBLE is off and no drag starts.
                                handled = true;
                            } else {
                                handled = false;
                            }
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                    String.format("## %b, %d, %d - %d", Boolean.valueOf(handled),
                            Long.valueOf(currentTimeMillis - viewListener.interactionState.lastTouchTime),
                            Long.valueOf(currentTimeMillis), Long.valueOf(viewListener.interactionState.lastTouchTime));
                    if (!handled && currentTimeMillis - viewListener.interactionState.lastTouchTime > 0L) {
                        // For these documents, a top-level sticker that is not read-only and lies
                        // under the finger is selected first, so the transform check below can act
                        // on it in the same press. If no sticker is hit, the existing selection is
                        // kept.
                        if (viewListener.pdf.isEdupdf() && viewListener.pdf.isEdupdf()) {
                            List annotations = viewListener.annotationManager.getPageAnnotations(viewListener.pdfView.getPage());
                            if (!Checks.isEmpty(annotations)) {
                                ArrayList<Annotation> candidates = new ArrayList<>();
                                for (Annotation annotation : (List<Annotation>) annotations) {
                                    if (annotation instanceof StickerAnnotation) {
                                        StickerAnnotation sticker = (StickerAnnotation) annotation;
                                        if (sticker.parent == null && !sticker.isReadOnly()) {
                                            candidates.add(annotation);
                                        }
                                    }
                                }
                                Annotation annotation = viewListener.findAnnotationAt(candidates, event.getX(), event.getY());
                                if (annotation != null) {
                                    viewListener.annotationManager.setSelectedAnnotation(annotation);
                                }
                            }
                        }
                        Annotation.TransformingType type;
                        Annotation selected;
                        // getTransformingType gets the layout scale and the touch in page
                        // coordinates. A null type leaves the press to the text cursor step.
                        if (viewListener.annotationManager.hasSelection()
                                && (selected = viewListener.annotationManager.selectedAnnotation) != null) {
                            PageLayoutController layout = viewListener.layout;
                            PointF point = new PointF(event.getX() - layout.offsetX, event.getY() - layout.offsetY);
                            type = selected.getTransformingType(viewListener.layout.getScale(), point);
                        } else {
                            type = null;
                        }
                        if (type != null) {
                            // Start transforming the selected annotation
                            Annotation annotation = viewListener.annotationManager.selectedAnnotation;
                            // The service class is chosen by the annotation's class. Each service
                            // is marked transforming and installed as touchDelegate on its
                            // gestureListener, and the quiz step below only runs while
                            // viewListener.touchDelegate is null.
                            if (annotation instanceof LineAnnotation) {
                                LineAnnotationTransformService service = new LineAnnotationTransformService(
                                        viewListener.pdfView, viewListener, (LineAnnotation) annotation, type);
                                service.transforming = true;
                                service.gestureListener.touchDelegate = service;
                            } else if (annotation instanceof MeasureAnnotation) {
                                MeasureAnnotationTransformService service = new MeasureAnnotationTransformService(
                                        viewListener.pdfView, viewListener, (MeasureAnnotation) annotation, type);
                                service.transforming = true;
                                service.gestureListener.touchDelegate = service;
                            } else {
                                AnnotationTransformService service = new AnnotationTransformService(
                                        viewListener.pdfView, viewListener, annotation, type);
                                service.transforming = true;
                                service.gestureListener.touchDelegate = service;
                            }
                            // An editable annotation drawn onto the page image has its
                            // renderOnPage value kept in savedRenderOnPage and turned off. The
                            // page is then rendered again without it, but only when the old value
                            // was not already false, so no needless render is requested.
                            if (annotation.isEditable() && annotation.isDrawnOnPage()) {
                                Boolean previous = annotation.savedRenderOnPage = annotation.renderOnPage;
                                annotation.renderOnPage = false;
                                if (!previous.equals(Boolean.FALSE)) {
                                    int page = viewListener.pdf.getPage();
                                    viewListener.layout.requestRender(viewListener.pdf.getZoom(), page, false);
                                }
                            }
                            handled = true;
                        }
                    }
                    // Runs only when nothing above took the press and a text selection exists. The
                    // start cursor is tried first, and the end cursor only when the start cursor
                    // misses.
                    if (!handled && viewListener.textSelectionService.hasSelection()) {
                        // Grab one of the text selection cursors
                        InteractionState state = viewListener.interactionState;
                        float x = event.getX();
                        float y = event.getY();
                        PointF grabOffset;
                        try {
                            // The cursor comes back in page coordinates and is moved into view
                            // coordinates by the layout offset. The hit box reaches size (twice
                            // SIZE_PX_CURSOR) left and up, and twice size right and down. If
                            // SIZE_PX_CURSOR were 10, a cursor at (100, 200) would take touches
                            // from (80, 180) to (140, 240).
                            PointF cursor = viewListener.textSelectionService.getStartCursor(viewListener.layout.getScale());
                            PageLayoutController layout = viewListener.layout;
                            cursor.x = layout.offsetX + cursor.x;
                            cursor.y = layout.offsetY + cursor.y;
                            float size = LibConfiguration.SIZE_PX_CURSOR * 2.0F;
                            float cursorX = cursor.x;
                            float cursorY = cursor.y;
                            float extent = size * 2.0F;
                            if (new RectF(cursorX - size, cursorY - size, cursorX + extent, cursorY + extent).contains(x, y)) {
                                // The offset is the cursor minus the touch, so a later drag can
                                // keep the cursor where it was grabbed. A cursor at (100, 200)
                                // touched at (110, 215) gives (-10, -15).
                                grabOffset = new PointF(cursor.x - x, cursor.y - y);
                            } else {
                                grabOffset = null;
                            }
                        } catch (Exception e) {
                            m0.o(e.getMessage(), e);
                            grabOffset = null;
                        }
                        // This is written even when null, which clears an offset left from an
                        // earlier grab.
                        state.cursorGrabOffset = grabOffset;
                        if (grabOffset != null) {
                            InteractionState grabState = viewListener.interactionState;
                            // The two dragging flags are set as opposites, so only one cursor
                            // moves at a time.
                            grabState.draggingEndCursor = false;
                            grabState.draggingStartCursor = true;
                            handled = true;
                        } else {
                            InteractionState endState = viewListener.interactionState;
                            float endX = event.getX();
                            float endY = event.getY();
                            PointF endOffset;
                            try {
                                PointF cursor = viewListener.textSelectionService.getEndCursor(viewListener.layout.getScale());
                                PageLayoutController layout = viewListener.layout;
                                cursor.x = layout.offsetX + cursor.x;
                                cursor.y = layout.offsetY + cursor.y;
                                float size = LibConfiguration.SIZE_PX_CURSOR * 2.0F;
                                float cursorX = cursor.x;
                                float extent = 2.0F * size;
                                float cursorY = cursor.y;
                                // This mirrors the start cursor's box: it reaches twice size left
                                // and up from the end cursor, and size right and down.
                                if (new RectF(cursorX - extent, cursorY - extent, cursorX + size, cursorY + size).contains(endX, endY)) {
                                    endOffset = new PointF(cursor.x - endX, cursor.y - endY);
                                } else {
                                    endOffset = null;
                                }
                            } catch (Exception e) {
                                m0.o(e.getMessage(), e);
                                endOffset = null;
                            }
                            endState.cursorGrabOffset = endOffset;
                            if (endOffset != null) {
                                InteractionState grabState = viewListener.interactionState;
                                grabState.draggingEndCursor = true;
                                grabState.draggingStartCursor = false;
                                handled = true;
                            }
                        }
                    }
                    // Skipped while any touch delegate is installed, so an annotation transform
                    // that installed one is not overridden.
                    if (!handled && viewListener.touchDelegate == null && viewListener.pdf.isEdupdf()) {
                        // Start dragging a line quiz answer
                        QuizService quizService = viewListener.pdf.getQuizService();
                        int page = viewListener.pdf.getPage();
                        ArrayList quizzes;
                        ArrayList lineAnnotations;
                        // Line annotations are cached on the service under a key of the quiz
                        // list's hashCode, "@" and the page. A hashCode of 12345 on page 3 gives
                        // "12345@3". The list is rebuilt when the key differs or the cache is
                        // null, so turning a page rebuilds it.
                        if (LibConfiguration.QUIZ_DRAGGABLE && !Checks.isEmpty(quizzes = quizService.getQuizzes())) {
                            if (!(quizzes.hashCode() + "@" + page).equals(quizService.cacheKey)
                                    || (lineAnnotations = quizService.cachedLineAnnotations) == null) {
                                lineAnnotations = new ArrayList<>();
                                for (Quiz quiz : (ArrayList<Quiz>) quizzes) {
                                    for (int index = 0; index < quiz.getItemCount(); index++) {
                                        QuizItem item = quiz.getItem(index);
                                        // Only LINE quiz items count. Their field annotations on
                                        // the current page are collected by field name.
                                        if (QuizItem.QuizType.LINE == item.type) {
                                            lineAnnotations.addAll(quizService.pdf.getFieldAnnotationsInPage(item.getFieldName(), page));
                                        }
                                    }
                                }
                                quizService.cachedLineAnnotations = lineAnnotations;
                                quizService.cacheKey = quizzes.hashCode() + "@" + page;
                            }
                        } else {
                            // Stays null when quiz dragging is off or there are no quizzes.
                            lineAnnotations = null;
                        }
                        if (Checks.hasItems(lineAnnotations)) {
                            Annotation annotation = viewListener.findAnnotationAt(lineAnnotations, event.getX(), event.getY());
                            if (annotation != null) {
                                // The hit annotation is recorded as the one being dragged, and a
                                // QuizLineTouchHandler becomes the view's touch delegate for the
                                // moves that follow.
                                quizService.draggingAnnotation = annotation;
                                viewListener.touchDelegate = new QuizLineTouchHandler(viewListener, quizService);
                            }
                        }
                    }
                    break;
                }

                case TAP_MESSAGE: {
                    // A pending DOUBLE_TAP_MESSAGE is dropped once the long press fires, and
                    // deferConfirmSingleTap is set.
                    removeMessages(DOUBLE_TAP_MESSAGE);
                    deferConfirmSingleTap = true;
                    ReaderState viewListener = (ReaderState) listener;
                    MotionEvent event = currentDownEvent;
                    InteractionState interactionState = viewListener.pdfView.getInteractionState();
                    // The long press only proceeds when the finger stayed within 20 px of its down
                    // point, no touch delegate is active and no zoom gesture is running. Down at
                    // (100, 100) and now at (112, 116) is exactly 20, which is not above 20, so it
                    // proceeds.
                    if (!(GeometryUtils.distance(interactionState.currentX, interactionState.currentY,
                            interactionState.downX, interactionState.downY) > 20.0F)
                            && (viewListener.touchDelegate == null && !viewListener.zoomGesture.isInProgress())) {
                        viewListener.longPressTime = System.currentTimeMillis();
                        // In continuous mode a touch outside the page rect is reported to the
                        // view, but the chain below still runs.
                        if (viewListener.pdf.getMultiplConfigurationService().isContinuousMode()
                                && !viewListener.layout.getPageRect().contains(event.getX(), event.getY())) {
                            viewListener.pdfView.handleOutsideTouch(event, null, true);
                        }
                        // The side is chosen from the unshifted x first. The no-argument
                        // isLeftInDoublePageView check below then sees the newly chosen side when
                        // deciding whether to shift the event.
                        if (viewListener.pdf.getMultiplConfigurationService().isDoublePageView()) {
                            viewListener.pdfView.selectSideAt(event.getX());
                        }
                        if (viewListener.pdf.getMultiplConfigurationService().isDoublePageView()
                                && !viewListener.pdf.isLeftInDoublePageView()) {
                            event = MotionEvent.obtain(event);
                            event.offsetLocation(0.0F - viewListener.layout.getViewWidth() * 0.5F, 0.0F);
                        }
                        boolean longPressedOnSelection;
                        // When enabled, a press on the selected annotation fires the long-press
                        // listener at once and skips every later step.
                        if (LibConfiguration.LONGPRESSABLE_FROM_SELECTED_ANNOTATION && viewListener.annotationManager.hasSelection()) {
                            Annotation selected = viewListener.annotationManager.selectedAnnotation;
                            float scale = viewListener.layout.getScale();
                            PageLayoutController layout = viewListener.layout;
                            float x = event.getX() - layout.offsetX;
                            if (selected.contains(scale, x, event.getY() - layout.offsetY)) {
                                viewListener.pdf.getPage();
                                viewListener.pdf.getZoom();
                                LongPressListener longPressListener = viewListener.pdfView.longPressListener;
                                if (longPressListener != null) {
                                    longPressListener.onLongPress();
                                }
                                longPressedOnSelection = true;
                            } else {
                                longPressedOnSelection = false;
                            }
                        } else {
                            longPressedOnSelection = false;
                        }
                        if (!longPressedOnSelection) {
                            boolean consumed;
                            // A press on the selected annotation counts as consumed, so it is
                            // neither reselected nor handed to the text, image or menu steps.
                            if (viewListener.annotationManager.hasSelection()) {
                                Annotation selected = viewListener.annotationManager.selectedAnnotation;
                                float scale = viewListener.layout.getScale();
                                PageLayoutController layout = viewListener.layout;
                                float x = event.getX() - layout.offsetX;
                                consumed = selected.contains(scale, x, event.getY() - layout.offsetY);
                            } else {
                                consumed = false;
                            }
                            // The current page is tried first. In double-page view the other page
                            // is tried next, with its own event copy shifted left by half the view
                            // width when that page is not the left one.
                            if (LibConfiguration.ENABLE_ANNOTATION_LONGTAP_SELECT) {
                                if (!consumed) {
                                    consumed = viewListener.selectAnnotationAt(event, viewListener.pdf.getPage(), false);
                                }
                                if (!consumed && viewListener.pdf.getMultiplConfigurationService().isDoublePageView()) {
                                    PDF pdf = viewListener.pdf;
                                    int otherPage = pdf.getOtherPageInDoublePageView(pdf.getPage());
                                    MotionEvent otherEvent;
                                    if (!viewListener.pdf.isLeftInDoublePageView(otherPage)) {
                                        otherEvent = MotionEvent.obtain(event);
                                        otherEvent.offsetLocation(0.0F - viewListener.layout.getViewWidth() * 0.5F, 0.0F);
                                    } else {
                                        otherEvent = event;
                                    }
                                    consumed = viewListener.selectAnnotationAt(otherEvent, otherPage, true);
                                }
                            }
                            // Runs only when no annotation took the press.
                            if (!consumed && LibConfiguration.USE_TEXTSELECTION) {
                                // Select the highlights on the touched text block
                                TextSelectionService textSelection = viewListener.textSelectionService;
                                float x = event.getX() - viewListener.layout.offsetX;
                                float y = event.getY() - viewListener.layout.offsetY;
                                boolean highlightFound = false;
                                // Holds the service's monitor while it checks that the document is
                                // open and not closing and looks up the caret. Listeners are
                                // called while it is still held.
                                synchronized (textSelection) {
                                    if (textSelection.pdf.isOpened() && !textSelection.pdf.isClosedOrReadyForClose()) {
                                        PDF pdf = textSelection.pdf;
                                        CaretPosition caret = pdf.findCaretPos(pdf.getPage(), textSelection.pdf.getZoom(), new PointF(x, y));
                                        if (caret != null) {
                                            int block = caret.block;
                                            CaretPosition start = new CaretPosition(block, 0);
                                            // The range spans caret positions 0 to 1000 in the
                                            // touched block, and any highlight in it counts.
                                            CaretPosition end = new CaretPosition(block, 1000);
                                            List<AnnotationPoints> highlights = textSelection.pdf.getHighlightInRange(start, end);
                                            if (Checks.hasItems(highlights)) {
                                                // A hit stores the highlights and the range on the
                                                // service before listeners hear onHighlightsFound. A
                                                // miss only calls onHighlightsNotFound and leaves
                                                // the stored fields as they were.
                                                textSelection.highlights = highlights;
                                                textSelection.rangeStart = start;
                                                textSelection.rangeEnd = end;
                                                for (TextSelectionListener selectionListener : (ArrayList<TextSelectionListener>) textSelection.listeners) {
                                                    selectionListener.onHighlightsFound();
                                                }
                                                highlightFound = true;
                                            } else {
                                                for (TextSelectionListener selectionListener : (ArrayList<TextSelectionListener>) textSelection.listeners) {
                                                    selectionListener.onHighlightsNotFound();
                                                }
                                            }
                                        }
                                    }
                                }
                                // The layout is flagged so it can treat the touch as used, and the
                                // image and menu steps are skipped.
                                if (highlightFound) {
                                    viewListener.layout.touchConsumed = true;
                                    consumed = true;
                                }
                            }
                            if (!consumed) {
                                ImageSelectionItem touchedImage = null;
                                if (LibConfiguration.USE_IMAGESELECTION) {
                                    PendingStatusNotifier imageSelection = viewListener.imageSelectionService;
                                    int page = viewListener.pdf.getPage();
                                    float zoom = viewListener.pdf.getZoom();
                                    float x = event.getX() - viewListener.layout.offsetX;
                                    float y = event.getY() - viewListener.layout.offsetY;
                                    // Collect the image blocks of the page, overlapping ones replaced by their union
                                    ArrayList<ImageSelectionItem> items = new ArrayList<>();
                                    List<PageRegion> imageBlocks = imageSelection.pdf.getImageBlockList(page);
                                    if (Checks.hasItems(imageBlocks)) {
                                        // Each block is compared with the items already kept, in
                                        // order. With no overlap it is added as its own item.
                                        // Blocks A (0,0,100,100), B (50,50,150,150) and C
                                        // (300,300,400,400) give A, then A replaced by the union
                                        // (0,0,150,150), then C: two items.
                                        for (PageRegion imageBlock : imageBlocks) {
                                            int index = 0;
                                            while (true) {
                                                if (index >= items.size()) {
                                                    PDF pdf = imageSelection.pdf;
                                                    items.add(new ImageSelectionItem(pdf, page, imageBlock.points));
                                                    break;
                                                }
                                                ImageSelectionItem existing = items.get(index);
                                                RectF blockRect = imageBlock.toRect(100.0F);
                                                RectF existingRect = existing.toRect(100.0F);
                                                // RectF.union grows existingRect in place to cover
                                                // both blocks, and the union is what goes back
                                                // into page points. Only the first overlapping item
                                                // is replaced, at its own index, and the new block
                                                // itself is not added. All rects are taken at zoom
                                                // 100 so the merge does not depend on the current
                                                // zoom.
                                                if (!RectF.intersects(existingRect, blockRect)) {
                                                    index++;
                                                    continue;
                                                }
                                                existingRect.union(blockRect);
                                                items.remove(existing);
                                                PDF pdf = imageSelection.pdf;
                                                double[] points = pdf.pgPts(page, 100.0F, existingRect);
                                                items.add(index, new ImageSelectionItem(pdf, page, points));
                                                break;
                                            }
                                        }
                                    }
                                    // Each item is tested at the current zoom against the touch in
                                    // page coordinates, and the first one containing the touch is
                                    // taken.
                                    for (ImageSelectionItem item : items) {
                                        if (item.toRect(zoom).contains(x, y)) {
                                            touchedImage = item;
                                            break;
                                        }
                                    }
                                }
                                // Any pending status is sent out before the new one is stored. The
                                // change then carries the previous pendingStatus in a_5 and the
                                // touched item in b, and it is passed to every listener.
                                if (touchedImage != null) {
                                    PendingStatusNotifier imageSelection = viewListener.imageSelectionService;
                                    if (imageSelection.hasPending()) {
                                        imageSelection.dispatchPending();
                                    }
                                    o_2 change = new o_2();
                                    change.a_5 = imageSelection.pendingStatus;
                                    imageSelection.pendingStatus = touchedImage;
                                    change.b = touchedImage;
                                    for (ChangeListener selectionListener : (ArrayList<ChangeListener>) imageSelection.listeners) {
                                        selectionListener.onChanged(change);
                                    }
                                } else if (viewListener.layout.getPageRect().contains(event.getX(), event.getY())) {
                                    // Show the long press context menu
                                    PDFView pdfView = viewListener.pdfView;
                                    float x = event.getX();
                                    float y = event.getY();
                                    // The menu lists the long-press commands, plus the
                                    // annotation-add commands when all three annotation flags are
                                    // on. With no commands nothing is shown.
                                    ArrayList commands = new ArrayList<>();
                                    commands.addAll(pdfView.getMenuCommandsForLongPress());
                                    if (LibConfiguration.USE_ANNOTATION && LibConfiguration.USE_ANNOTATION_HANDLE
                                            && LibConfiguration.USE_ANNOTATION_ADD_CONTEXTMENU) {
                                        commands.addAll(pdfView.getAnnotationAddCommands());
                                    }
                                    if (!Checks.isEmpty(commands)) {
                                        // Annotation and text selections are cleared and any
                                        // pending image status is sent out before the menu
                                        // appears.
                                        AnnotationManager annotationService = pdfView.pdf.getAnnotationService();
                                        if (annotationService.hasSelection()) {
                                            annotationService.clearSelection();
                                        }
                                        TextSelectionService textSelectionService = pdfView.getTextSelectionService();
                                        if (textSelectionService.hasSelection()) {
                                            textSelectionService.clearSelection();
                                        }
                                        PendingStatusNotifier imageSelectionService = pdfView.getImageSelectionService();
                                        if (imageSelectionService.hasPending()) {
                                            imageSelectionService.dispatchPending();
                                        }
                                        // The key joins the touch point, scale, offsets and
                                        // content size. Only x, y and scale are separated, so x
                                        // 120.0, y 80.0, scale 1.5, offsets 10.0 and 20.0 and
                                        // content 800.0 by 1200.0 give
                                        // "120.0_80.0_1.510.020.0800.01200.0". A key equal to the
                                        // last one posts no new menu.
                                        String menuKey = x + "_" + y + "_" + pdfView.layout.getScale() + pdfView.layout.offsetX
                                                + pdfView.layout.offsetY + pdfView.layout.getContentWidth()
                                                + pdfView.layout.getContentHeight();
                                        String lastKey = pdfView.lastContextMenuKey;
                                        if (lastKey == null || !lastKey.equals(menuKey)) {
                                            pdfView.lastContextMenuKey = menuKey;
                                            // The area is a 10 by 10 box around the touch in page
                                            // pixels, truncated to int. With x 120 and offsetX 10
                                            // it runs from 105 to 115. pgPts turns it into page
                                            // points at the current page and zoom for the menu's
                                            // region.
                                            int[] area = new int[4];
                                            PageLayoutController layout = pdfView.layout;
                                            float offsetX = layout.offsetX;
                                            area[0] = (int) (x - 5.0F - offsetX);
                                            float offsetY = layout.offsetY;
                                            area[1] = (int) (y - 5.0F - offsetY);
                                            area[2] = (int) (x + 5.0F - offsetX);
                                            area[3] = (int) (y + 5.0F - offsetY);
                                            double[] points = pdfView.pdf.pgPts(pdfView.getPage(), pdfView.getZoom(), area);
                                            PDF pdf = pdfView.pdf;
                                            int page = pdfView.getPage();
                                            PageRegion region = new PageRegion(pdf, page, points);
                                            // The menu is posted to run later on the view's
                                            // message queue instead of inside this handler.
                                            pdfView.post(new ContextMenuRunnable(menuKey, commands, region, pdfView));
                                        }
                                    }
                                }
                            }
                            // The image and menu steps never set consumed, so the long-press
                            // listener runs after them too.
                            if (!consumed) {
                                viewListener.pdf.getPage();
                                viewListener.pdf.getZoom();
                                LongPressListener longPressListener = viewListener.pdfView.longPressListener;
                                if (longPressListener != null) {
                                    longPressListener.onLongPress();
                                }
                            }
                        }
                    }
                    break;
                }

                case DOUBLE_TAP_MESSAGE:
                    // The listener's onLongPress is called only when there is an extended listener
                    // and the finger has already been lifted.
                    if (extendedListener != null && !stillDown)
                        extendedListener.onLongPress();
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * LONGPRESS_MESSAGE is scheduled first and TAP_MESSAGE later. cancelPress removes these two,
     * and TAP_MESSAGE removes DOUBLE_TAP_MESSAGE.
     */
    private static final int LONGPRESS_MESSAGE = 1;
    private static final int TAP_MESSAGE = 2;
    private static final int DOUBLE_TAP_MESSAGE = 3;

    /**
     * Created during field setup, so the detector must be built on a thread that has a Looper.
     */
    public final GestureHandler handler = new GestureHandler();
    /**
     * The constructor sets this to true. When it is false, ACTION_DOWN schedules no press
     * messages.
     */
    public boolean longpressEnabled;
    /**
     * When true, a second finger going down leaves the pending press messages in place.
     */
    public boolean ignoreMultiTouch;

    /**
     * The constructor requires this to be non-null, and the handler casts it to ReaderState.
     */
    public final GestureListener listener;
    public ExtendedGestureListener extendedListener;

    /**
     * A copy of the latest ACTION_DOWN owned by the detector. It is recycled when the next down
     * arrives and read by both message cases.
     */
    public MotionEvent currentDownEvent;
    public MotionEvent previousUpEvent;

    public VelocityTracker velocityTracker;

    /**
     * deferConfirmSingleTap is set by the long-press message. stillDown is true from down until up
     * or cancel. alwaysInTapRegion drops to false at the first move beyond the slop.
     */
    public boolean deferConfirmSingleTap;
    public boolean stillDown;
    public boolean inLongPressWindow;
    public boolean longPressed;
    public boolean inDoubleTap;
    public boolean alwaysInTapRegion;

    /**
     * The down position that every move is measured from for the slop check.
     */
    public float downFocusX;
    public float downFocusY;

    /**
     * Squared slops let the move check compare squared distances without a square root. A slop of
     * 8 gives 64, and a move of (5, 7) gives 74, which cancels the press.
     */
    public int touchSlopSquare;
    public int doubleTapSlopSquare;
    public int minimumFlingVelocity;
    public int maximumFlingVelocity;

    public PdfGestureDetector(final Context context, final GestureListener $listener) {

        listener = $listener;

        // An instanceof test on null is false, so the null check below still runs for a null
        // listener.
        if (listener instanceof ExtendedGestureListener) {
            extendedListener = (ExtendedGestureListener) listener;
        }
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        longpressEnabled = true;
        ignoreMultiTouch = false;

        // ViewConfiguration.get returns values scaled for the context's display density.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        int touchSlop = configuration.getScaledTouchSlop();
        int doubleTapSlop = configuration.getScaledDoubleTapSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        touchSlopSquare = touchSlop * touchSlop;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * Takes the view's touches: a press held still for TAP_TIMEOUT sends LONGPRESS_MESSAGE (what
     * lies under it is grabbed), held on for LONGPRESS_TIMEOUT more sends TAP_MESSAGE (the long
     * press). A move beyond the touch slop, a second finger (unless ignored) or the lift drops
     * what is still pending.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The previous copy is recycled before it is replaced. obtain makes a separate
                // copy because the caller's event object may be reused after this call.
                if (currentDownEvent != null) currentDownEvent.recycle();
                currentDownEvent = MotionEvent.obtain(ev);
                downFocusX = ev.getX();
                downFocusY = ev.getY();
                stillDown = true;
                alwaysInTapRegion = true;
                // Clears messages left from the previous gesture before new ones are scheduled.
                cancelPress();
                if (longpressEnabled) {
                    // getDownTime uses the same uptime clock as sendEmptyMessageAtTime. A down at
                    // 10000 with timeouts of 100 and 400 schedules the messages at 10100 and
                    // 10500.
                    handler.sendEmptyMessageAtTime(LONGPRESS_MESSAGE, ev.getDownTime() + TAP_TIMEOUT);
                    handler.sendEmptyMessageAtTime(TAP_MESSAGE, ev.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
                }
                // Returns true only for ACTION_DOWN. Every other action returns false.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!ignoreMultiTouch) cancelPress();
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = ev.getX() - downFocusX, dy = ev.getY() - downFocusY;
                // Only the first move past the slop cancels, because alwaysInTapRegion then stays
                // false for the rest of the gesture.
                if (alwaysInTapRegion && dx * dx + dy * dy > touchSlopSquare) {
                    alwaysInTapRegion = false;
                    cancelPress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // stillDown is cleared here, so a DOUBLE_TAP_MESSAGE that arrives later sees the
                // finger as lifted.
                stillDown = false;
                cancelPress();
                break;
        }
        return false;
    }

    /**
     * Removes only the two press messages. A pending DOUBLE_TAP_MESSAGE is left in place.
     */
    private void cancelPress() {
        handler.removeMessages(LONGPRESS_MESSAGE);
        handler.removeMessages(TAP_MESSAGE);
    }
}

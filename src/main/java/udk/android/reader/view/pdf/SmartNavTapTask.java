/*
 * Handles a delayed single tap on the reader. The tap is skipped entirely if lastTouchTime is -1.
 * Otherwise, on an open document with a single pointer and no gesture in progress, it first
 * dismisses a popup or clears a text selection. Only when neither exists does it map a tap near a
 * view edge to a direction, which turns pages when the whole page fits, or else scrolls by one
 * view size and turns pages only at the edge. When the tap ends unhandled, the view listener's
 * onScaleChanged is called.
 */
package udk.android.reader.view.pdf;

import android.view.MotionEvent;

import udk.android.reader.env.LibConfiguration;
import app.android.util.EventHolder;

public final class SmartNavTapTask implements Runnable {
    public final ReaderState state;
    public final EventHolder eventHolder;
    public final MotionEvent event;

    public SmartNavTapTask(ReaderState state, EventHolder eventHolder, MotionEvent motionEvent, MotionEvent motionEvent2) {
        this.state = state;
        this.eventHolder = eventHolder;
        this.event = motionEvent;
    }

    @Override
    public final void run() {
        ReaderState readerState = this.state;
        // With lastTouchTime at -1 the task returns without acting, and the listener is not called
        // either.
        if (readerState.lastTouchTime != -1) {
            MotionEvent event = (MotionEvent) this.eventHolder.value;
            MotionEvent event2 = this.event;
            // Starts true, so a tap on an unopened document counts as handled and the listener is
            // not called.
            boolean result = true;
            if (readerState.pdf.isOpened()) {
                // A gesture in progress or more than one pointer makes the tap unhandled.
                if (readerState.gestureState.inProgress || readerState.multiTouch.pointerCount > 1) {
                    result = false;
                } else {
                    // A tap first dismisses an open popup or an active text selection
                    boolean z;
                    if (readerState.popup.isShowing()) {
                        readerState.popup.dismiss();
                        z = true;
                    } else z = false;
                    if (!z && readerState.textSelection.hasSelection()) {
                        readerState.textSelection.clearSelection();
                        z = true;
                    }
                    // Dismissing a popup or clearing a selection consumes the tap, so no
                    // navigation follows.
                    if (z) {
                        result = z;
                    } else if (LibConfiguration.USE_SMART_NAVIGATION) {
                        // The tap position near a view edge picks the navigation direction
                        ReaderState navState = readerState;
                        // TOP and BOTTOM are tested first, and only when not selecting, so corner
                        // taps go vertical. With a ratio of 0.2 on an 800x1000 view: y 150 gives
                        // TOP, y 900 gives BOTTOM, y 500 with x 700 gives RIGHT, and the centre
                        // gives null.
                        PDFView.SmartNavDirection smartNavDirection = !readerState.textSelection.selecting && event2.getY() < ((float) readerState.viewSize.height) * LibConfiguration.SMART_INTERACTION_RATIO ? PDFView.SmartNavDirection.TOP : !navState.textSelection.selecting && event2.getY() > ((float) navState.viewSize.height) * (1.0f - LibConfiguration.SMART_INTERACTION_RATIO) ? PDFView.SmartNavDirection.BOTTOM : event2.getX() < ((float) readerState.viewSize.width) * LibConfiguration.SMART_INTERACTION_RATIO ? PDFView.SmartNavDirection.LEFT : event2.getX() > ((float) readerState.viewSize.width) * (1.0f - LibConfiguration.SMART_INTERACTION_RATIO) ? PDFView.SmartNavDirection.RIGHT : null;
                        if (smartNavDirection != null) {
                            PDFView view = readerState.view;
                            // Navigation also needs the view to allow it and to be in PDF view
                            // mode; otherwise the tap is unhandled.
                            if (view.canNavigate() && LibConfiguration.USE_SMART_NAVIGATION
                                    && view.getViewMode() == PDFView.ViewMode.PDF) {
                                if (view.pageLayout.fitsInView()) {
                                    // Whole page visible: turn pages
                                    if (smartNavDirection == PDFView.SmartNavDirection.RIGHT) {
                                        // In right-to-left books the right edge goes back a page
                                        // and the left edge goes forward.
                                        if (view.pdf.isBookReadDirectionR2L()) {
                                            result = view.goPreviousPage();
                                        } else {
                                            result = view.goNextPage(false);
                                        }
                                    } else if (smartNavDirection == PDFView.SmartNavDirection.LEFT) {
                                        if (!view.pdf.isBookReadDirectionR2L()) {
                                            result = view.goPreviousPage();
                                        } else {
                                            result = view.goNextPage(false);
                                        }
                                    } else if (smartNavDirection == PDFView.SmartNavDirection.TOP
                                            && view.pdf.getMultiplConfigurationService().getLayoutMode() == 2) {
                                        result = view.goPreviousPage();
                                    } else if (smartNavDirection != PDFView.SmartNavDirection.BOTTOM
                                            || view.pdf.getMultiplConfigurationService().getLayoutMode() != 2) {
                                        result = false;
                                    } else {
                                        result = view.goNextPage(false);
                                    }
                                } else {
                                    // Page larger than the view: scroll by one view first, turn pages at the edge
                                    TextSelectionService textSelectionService = view.getTextSelectionService();
                                    // Upper clamp for offsets, so the page's top or left edge is
                                    // never scrolled past the view's origin.
                                    float minOffset = 0.0F;
                                    if (smartNavDirection == PDFView.SmartNavDirection.TOP
                                            && view.pdf.getMultiplConfigurationService().getLayoutMode() == 2) {
                                        // A vertical scroll lock makes the tap unhandled without
                                        // turning pages.
                                        if (!view.scrollLock.verticalLocked) {
                                            float viewHeight = view.viewSize.height;
                                            float offsetY;
                                            // Scrolls up only when the page is taller than the
                                            // view and its top is above the view. With a view
                                            // height of 1000, offsetY -1500 gives a target of
                                            // -500, while offsetY -400 gives 600, which is clamped
                                            // to 0.
                                            if (view.pageLayout.getPageHeight() > view.viewSize.height && !((offsetY = view.pageLayout.offsetY) >= 0.0F)) {
                                                float target = offsetY + viewHeight;
                                                float clamped = !(target > 0.0F) ? target : minOffset;
                                                view.getAnimationService().setTarget(view.pageLayout.offsetX, clamped);
                                            } else {
                                                result = false;
                                            }
                                            // A scroll keeps result true, so the page only turns
                                            // when there was nothing to scroll and no selection is
                                            // being made.
                                            if (!result && !textSelectionService.selecting) {
                                                result = view.goPreviousPage();
                                            }
                                        } else {
                                            result = false;
                                        }
                                    } else if (smartNavDirection == PDFView.SmartNavDirection.BOTTOM
                                            && view.pdf.getMultiplConfigurationService().getLayoutMode() == 2) {
                                        if (!view.scrollLock.verticalLocked) {
                                            float viewHeight = view.viewSize.height;
                                            // Scrolls down only when the page is taller than the
                                            // view and its bottom lies below the view.
                                            if (view.pageLayout.getPageHeight() > view.viewSize.height && !(view.pageLayout.getBottom() <= view.viewSize.height)) {
                                                PageLayoutController layout = view.pageLayout;
                                                float target = layout.offsetY - viewHeight;
                                                float bottom = layout.getPageHeight() + target;
                                                int height = view.viewSize.height;
                                                // With a page height of 3000 and a view height of
                                                // 1000, offsetY -500 gives a target of -1500 with
                                                // the bottom at 1500, which is kept. offsetY -1500
                                                // gives -2500 with the bottom at 500, so it is
                                                // clamped to -2000, aligning the page bottom with
                                                // the view bottom.
                                                float clamped = bottom <= height ? height - view.pageLayout.getPageHeight() : target;
                                                view.getAnimationService().setTarget(view.pageLayout.offsetX, clamped);
                                            } else {
                                                result = false;
                                            }
                                            // Mirrors the upward case: the next page is opened
                                            // only when there was no room to scroll and no
                                            // selection is in progress.
                                            if (!result && !textSelectionService.selecting) {
                                                result = view.goNextPage(false);
                                            }
                                        } else {
                                            result = false;
                                        }
                                    } else if (smartNavDirection == PDFView.SmartNavDirection.LEFT) {
                                        // While selecting, horizontal edge taps move the selection
                                        // on a new thread instead of scrolling, and result stays
                                        // true.
                                        if (textSelectionService.selecting) {
                                            textSelectionService.cancelSelectionMove();
                                            new SelectionMoveLeftThread(textSelectionService).start();
                                        } else if (!view.scrollLock.horizontalLocked) {
                                            float viewWidth = view.viewSize.width;
                                            float offsetX;
                                            // There is no horizontal scroll in width-fit mode or
                                            // when the page is not wider than the view. The target
                                            // is clamped like the vertical case: offsetX -300 with
                                            // a view width of 800 gives 500, which is clamped to
                                            // 0.
                                            if (!view.pdf.isWidthFit() && view.pageLayout.getPageWidth() > view.viewSize.width && !((offsetX = view.pageLayout.offsetX) >= 0.0F)) {
                                                float target = offsetX + viewWidth;
                                                float clamped = !(target > 0.0F) ? target : minOffset;
                                                view.getAnimationService().setTarget(clamped, view.pageLayout.offsetY);
                                            } else {
                                                result = false;
                                            }
                                            // At the horizontal edge, pages turn only in layout
                                            // mode 3, with the direction reversed for
                                            // right-to-left books.
                                            if (!result && view.pdf.getMultiplConfigurationService().getLayoutMode() == 3) {
                                                if (view.pdf.isBookReadDirectionR2L()) {
                                                    result = view.goNextPage(false);
                                                } else {
                                                    result = view.goPreviousPage();
                                                }
                                            }
                                        } else {
                                            result = false;
                                        }
                                    } else if (smartNavDirection == PDFView.SmartNavDirection.RIGHT) {
                                        if (textSelectionService.selecting) {
                                            textSelectionService.cancelSelectionMove();
                                            new SelectionMoveRightThread(textSelectionService).start();
                                        } else if (!view.scrollLock.horizontalLocked) {
                                            float viewWidth = view.viewSize.width;
                                            if (!view.pdf.isWidthFit() && view.pageLayout.getPageWidth() > view.viewSize.width && !(view.pageLayout.getRight() <= view.viewSize.width)) {
                                                PageLayoutController layout = view.pageLayout;
                                                float target = layout.offsetX - viewWidth;
                                                float right = layout.getPageWidth() + target;
                                                int width = view.viewSize.width;
                                                // Keeps the page's right edge at the view's right
                                                // edge. With a page width of 2000, a view of 800 and
                                                // offsetX -1000, the target is -1800 with the right
                                                // edge at 200, so it becomes -1200.
                                                float clamped = right <= width ? width - view.pageLayout.getPageWidth() : target;
                                                view.getAnimationService().setTarget(clamped, view.pageLayout.offsetY);
                                            } else {
                                                result = false;
                                            }
                                            if (!result && view.pdf.getMultiplConfigurationService().getLayoutMode() == 3) {
                                                if (!view.pdf.isBookReadDirectionR2L()) {
                                                    result = view.goNextPage(false);
                                                } else {
                                                    result = view.goPreviousPage();
                                                }
                                            }
                                        } else {
                                            result = false;
                                        }
                                    } else {
                                        // An edge tap in a direction the current layout mode does
                                        // not handle is unhandled.
                                        result = false;
                                    }
                                }
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } else result = false;
                }
            }
            // Any unhandled tap notifies the listener through onScaleChanged, if a listener is
            // set.
            if (!result) {
                this.state.pdf.getPage();
                this.state.pdf.getZoom();
                PdfViewListener pdfViewListener = this.state.view.viewListener;
                if (pdfViewListener != null) {
                    pdfViewListener.onScaleChanged();
                }
            }
        }
    }
}

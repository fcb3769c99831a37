/*
 * Animates a page curl across a two-page spread, in two modes: the fold point follows the user's
 * touch, or it runs on its own toward the far side of the spread. turnToNextPage and
 * turnToPrevPage each run on a new thread. They notify the listener's view before and after
 * navigating, then mark the controller active and register it as an animator with the view's
 * interaction service; from then on drawFold is called for each frame. drawFold moves or clamps
 * the fold point held in foldState and passes it to drawFoldTowardLeft or drawFoldTowardRight,
 * chosen from book direction and the reverse flag. Those two methods build clip paths from where
 * the fold line crosses the page edges and paint the current page, the back of the turning leaf,
 * the revealed page and the shadows. When the point reaches its target, and in magazine layout the
 * shadow has also faded, drawFold posts a finished task, unregisters the animator and clears
 * foldState and dragOffset.
 */
package app.jallavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.view.pdf.InteractionState;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.PageLayoutController;
import udk.android.reader.view.pdf.PageRenderer;
import udk.android.reader.view.pdf.PageTiles;
import udk.android.reader.view.pdf.PageEventTask;
import udk.android.reader.view.pdf.PageEventDispatcher;
import app.android.util.GeometryUtils;
import app.android.util.ThreadUtil;

public final class JallaVoController implements FoldInteraction {

    public PDF pdf;
    /**
     * Selects which half of the spread is turned, where the automatic turn starts and ends, and
     * which of the two drawing routines is used.
     */
    public boolean reverse;
    public Paint linePaint, shadowPaint;
    /**
     * Supplies the spread's screen offsets, right edge, zoom, cached tiles and the navigator that
     * performs page changes.
     */
    public PageLayoutController renderState;
    public PDFView view;
    /**
     * Added to the touch point while dragging, and once to the start point in beginDrag, which
     * then clears it.
     */
    public PointF dragOffset;
    public PaintPalette paintPool;
    public InteractionState interactionState;
    /**
     * Set only through updateActive; a false-to-true change resets shadowAlpha and fires a page
     * event.
     */
    public boolean active;
    /**
     * Reset to 255 when the controller becomes active. In magazine layout it drops by 15 per frame
     * once the automatic turn reaches its target, so a full fade takes 17 frames (255 / 15).
     * Values below 255 select per-alpha paints from the palette.
     */
    public int shadowAlpha;
    /**
     * Non-null while an automatic or eased turn runs. When it is null, drawFold follows the live
     * touch point instead.
     */
    public FoldState foldState;
    public FoldListener listener;

    /**
     * Initializes the shared palette before taking its line and shadow paints, then caches the
     * PDF, layout controller and interaction state from the view. Later reads use these cached
     * references.
     */
    public JallaVoController(final PDFView view, boolean reverse) {
        this.reverse = reverse;
        paintPool = PaintPalette.getInstance();
        paintPool.initialize();
        linePaint = paintPool.getLinePaint();
        shadowPaint = paintPool.getShadowPaint();

        this.view = view;
        this.pdf = view.getPDF();
        this.renderState = view.getRenderedPDF();

        view.getRenderedSurface();
        this.interactionState = view.getInteractionState();
    }

    /**
     * On a new thread, and only if a previous page exists, creates a state with direction 2 and
     * phase 0 so the next drawFold places the fold point at the start corner. It then navigates
     * and registers this controller as an animator. Unlike turnToNextPage, it does not set
     * committed on the state.
     */
    @Override
    public final void turnToPrevPage() {
        new Thread() {
            @Override
            public final void run() {
                if (pdf.hasPrevPage()) {
                    foldState = new FoldState();
                    foldState.direction = 2;
                    foldState.phase = 0;

                    // The page change happens between the two listener callbacks; the interaction
                    // starts once the turn is set up, so no frame ends it before then.
                    FoldListener currentListener = listener;
                    if (currentListener != null) {
                        ((FoldAnimationHost.Listener) currentListener).view.beforePageTurn();
                    }

                    // Goes back one page, or two in double-page mode when page minus 2 is valid.
                    // For example, page 5 gives 3, while on page 2 page 0 is invalid, so the
                    // target is 1.
                    int targetPage = pdf.getPage() - 1;
                    if (pdf.getMultiplConfigurationService().isDoublePage()) {
                        if (pdf.isValidPage(pdf.getPage() - 2)) {
                            targetPage = targetPage - 1;
                        }
                    }

                    renderState.navigator.goToPage(targetPage);

                    FoldListener afterListener = listener;
                    if (afterListener != null) {
                        ((FoldAnimationHost.Listener) afterListener).view.afterPageTurn();
                    }
                    // Activating before registering the animator resets shadowAlpha to 255 before
                    // the first frame draws the fold.
                    updateActive(true);
                    view.getInteractionService().addAnimator(JallaVoController.this);
                }
            }
        }.start();
    }

    /**
     * Reflects the active flag, so it stays true from the turn or drag start until drawFold
     * finishes the turn or updateActive(false) is called.
     */
    @Override
    public final boolean isAnimating() {
        return this.active;
    }

    @Override
    public final void clearListener() {
        this.listener = null;
    }

    /**
     * The casts of listener in this class expect this type, since they reach through to its view.
     */
    @Override
    public final void setListener(FoldAnimationHost.Listener foldListener) {
        this.listener = foldListener;
    }

    /**
     * Same flow as turnToPrevPage, but forward with direction 1. It is guarded by the current page
     * being below the page count, and it marks the state committed once navigation and the
     * after-turn callback have run.
     */
    @Override
    public final void turnToNextPage() {
        new Thread() {
            @Override
            public final void run() {
                if (pdf.getPage() < pdf.getPageCount()) {
                    // Holding the new state in a local means committed is later set on this turn's
                    // own state, even if foldState is reassigned in the meantime.
                    FoldState turnState = new FoldState();
                    foldState = turnState;

                    foldState.direction = 1;
                    foldState.phase = 0;

                    FoldListener currentListener = listener;
                    if (currentListener != null) {
                        ((FoldAnimationHost.Listener) currentListener).view.beforePageTurn();
                    }
                    // Advances one page, or two in double-page mode when page plus 2 is valid. For
                    // example, page 4 of 10 goes to 6, while page 9 of 10 goes to 10 because page
                    // 11 is invalid.
                    int targetPage = pdf.getPage() + 1;
                    if (pdf.getMultiplConfigurationService().isDoublePage()) {
                        if (pdf.isValidPage(pdf.getPage() + 2)) {
                            targetPage = targetPage + 1;
                        }
                    }
                    renderState.navigator.goToPage(targetPage);

                    FoldListener afterListener = listener;
                    if (afterListener != null) {
                        ((FoldAnimationHost.Listener) afterListener).view.afterPageTurn();
                    }
                    turnState.committed = true;
                    updateActive(true);
                    view.getInteractionService().addAnimator(JallaVoController.this);
                }
            }
        }.start();
    }

    /**
     * Called once per animation frame while this controller is registered as an animator. A
     * non-null foldState means an automatic or eased turn is moved one step per call. A null
     * foldState means the fold tracks the current touch position. Either way, one of the two fold
     * routines draws the frame.
     */
    @Override
    public final void drawFold(Canvas canvas, PageRenderer pageContentDrawer) {
        // Outside double-page mode no curl is drawn. The turn is finished on this first frame, in
        // the same order as a normal finish below.
        if (!pdf.getMultiplConfigurationService().isDoublePage()) {
            FoldState completed = foldState;
            FoldListener currentListener = listener;
            if (currentListener != null) {
                FoldAnimationHost.Listener capturedListener = (FoldAnimationHost.Listener) currentListener;
                capturedListener.view.post(new FoldFinishedTask(capturedListener, completed));
            }
            view.getInteractionService().removeAnimator(this);
            updateActive(false);
            foldState = null;
            dragOffset = null;
            return;
        }

        // A book direction of 1 is treated as right-to-left here and in the choice of drawing
        // routine.
        boolean isRightToLeft = pdf.getBookDirection() == 1;

        int width = pdf.getPageWidth();
        int height = pdf.getPageHeight();

        // Bounds of the half page that is being turned
        int left = (int) renderState.offsetX + ((reverse ? !isRightToLeft : isRightToLeft) ? 0 : width / 2);
        int top = (int) renderState.offsetY;
        int right = left + width / 2;
        int bottom = top + height;

        // Phase 0 exists only for turns started by the turn methods. It places the point 3 pixels
        // inside the start corner, then moves to phase 1. For example, reverse in a left-to-right
        // book with left 100 starts at x 103, 3 pixels above the bottom.
        if (foldState != null && foldState.phase == 0) {
            // Start the automatic turn from the bottom corner of the page
            float sideX = reverse ? (
                    isRightToLeft ? right - 3 : left + 3
            ) : (
                    isRightToLeft ? left - width / 2 + 3 : right + width / 2 - 3
            );
            foldState.point = new PointF(sideX, bottom - 3);
            foldState.phase = 1;
        }

        if (foldState != null) {
            // v lies 80 percent of the page height below top, so with top 0 and height 1000 it is
            // 800. Phase 1 moves in straight steps only while the point stays below this line.
            float v = height * 0.8F + top;
            // Per-frame steps for phase 1. X steps are a share of the half width; Y steps are an
            // upward share of the band between v and the bottom. If the two easing constants
            // multiplied to 0.1, a 500-pixel half width and a 200-pixel band would give steps of
            // 50 and -20 before the sign changes below.
            float stepIncrementX = (width / 2) * LibConfiguration.PAGE_FOLDING_DP_STEP1_EASING * LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST;
            float stepIncrementY = (bottom - v) * LibConfiguration.PAGE_FOLDING_DP_STEP1_EASING * LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST * -1F;
            float edgeX, targetX, targetY;
            // Each branch picks the edge that ends phase 1 and a target 1 pixel beyond the far
            // side of the spread. Where the Y step is halved, the point climbs half as fast. In
            // the non-reverse left-to-right example, the target x is 600 - 500 + 1 = 101 at the
            // bottom minus 1.
            if (isRightToLeft) {
                if (reverse) {
                    edgeX = left;
                    stepIncrementX *= -1F;
                    targetX = left - width / 2 - 1F;
                } else {
                    edgeX = right;
                    stepIncrementY *= 0.5F;
                    targetX = width / 2 + right + 1F;
                }
                targetY = bottom + 1F;
            } else if (!reverse) {
                edgeX = left;
                stepIncrementX *= -1F;
                stepIncrementY *= 0.5F;
                targetX = left - width / 2 + 1F;
                targetY = bottom - 1F;
            } else {
                edgeX = right;
                targetX = width / 2 + right + 1F;
                targetY = bottom + 1F;
            }

            float deltaX = targetX - foldState.point.x;
            float deltaY = targetY - foldState.point.y;
            // The turn counts as arrived once the point is within 3 pixels of the target on both
            // axes. Without this, the easing below would only approach the target and never reach
            // it.
            boolean isAnimationComplete = Math.abs(deltaX) < 3F && Math.abs(deltaY) < 3F;
            if (!isAnimationComplete) {
                // First step moves linearly, the second eases towards the target
                if (foldState.phase == 1 && Math.abs(foldState.point.x - edgeX) > 1F && foldState.point.y > v) {
                    foldState.point.x += stepIncrementX;
                    foldState.point.y += stepIncrementY;
                } else {
                    foldState.phase = 2;
                    foldState.point.x += deltaX * LibConfiguration.PAGE_FOLDING_DP_STEP2_EASING;
                    foldState.point.y += deltaY * LibConfiguration.PAGE_FOLDING_DP_STEP2_EASING;
                }
            }

            // Fade out the fold shadow before finishing in magazine layout
            if (isAnimationComplete && LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
                shadowAlpha -= 15;
                if (shadowAlpha < 0) {
                    shadowAlpha = 0;
                }
            }
            // Outside magazine layout, arrival alone finishes the turn. In magazine layout,
            // shadowAlpha must also have reached 0, so frames keep drawing at the target while the
            // shadow fades.
            boolean finished = isAnimationComplete && (!LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT || shadowAlpha < 1);

            RectF pageBounds = new RectF(left, top, right, bottom);
            PointF dragPoint = foldState.point;
            Math.abs(deltaX);

            // Right-to-left books use the rightward routine when reverse is set; left-to-right
            // books use it when reverse is not set. The other two combinations fold toward the
            // left. The touch branch below applies the same mapping.
            boolean rightToLeftBook = pdf.getBookDirection() == 1;
            if (rightToLeftBook) {
                if (reverse) {
                    drawFoldTowardRight(width, height, canvas, dragPoint, pageBounds, pageContentDrawer, rightToLeftBook);
                } else {
                    drawFoldTowardLeft(width, height, canvas, dragPoint, pageBounds, pageContentDrawer, rightToLeftBook);
                }
            } else {
                if (!reverse) {
                    drawFoldTowardRight(width, height, canvas, dragPoint, pageBounds, pageContentDrawer, rightToLeftBook);
                } else {
                    drawFoldTowardLeft(width, height, canvas, dragPoint, pageBounds, pageContentDrawer, rightToLeftBook);
                }
            }
            // The state and listener are read into locals before foldState is cleared, so the
            // posted task still receives this turn's state when it runs later on the view's queue.
            if (finished) {
                FoldState capturedState = foldState;
                FoldListener currentListener = listener;
                if (currentListener != null) {
                    FoldAnimationHost.Listener capturedListener = (FoldAnimationHost.Listener) currentListener;
                    capturedListener.view.post(new FoldFinishedTask(capturedListener, capturedState));
                }
                view.getInteractionService().removeAnimator(this);
                updateActive(false);
                foldState = null;
                dragOffset = null;
            }
        } else {
            // Follow the touch point while the user drags the page
            PointF hitPt = new PointF(interactionState.currentX, interactionState.currentY);
            PointF offset = dragOffset;
            if (offset != null) {
                hitPt.x += offset.x;
                hitPt.y += offset.y;
            }
            if (hitPt.x <= renderState.offsetX) {
                hitPt.x = renderState.offsetX + 1F;
            } else if (hitPt.x >= renderState.getRight()) {
                hitPt.x = renderState.getRight() - 1F;
            }
            float dist = isRightToLeft ? hitPt.x - (left - width / 2) : width / 2 + right - hitPt.x;
            RectF pageBounds = new RectF(left, top, right, bottom);
            Math.abs(dist);
            boolean rightToLeftBook = pdf.getBookDirection() == 1;
            if (rightToLeftBook) {
                if (!reverse) {
                    drawFoldTowardLeft(width, height, canvas, hitPt, pageBounds, pageContentDrawer, rightToLeftBook);
                    return;
                }
            } else {
                if (reverse) {
                    drawFoldTowardLeft(width, height, canvas, hitPt, pageBounds, pageContentDrawer, rightToLeftBook);
                    return;
                }
            }
            drawFoldTowardRight(width, height, canvas, hitPt, pageBounds, pageContentDrawer, rightToLeftBook);
        }
    }

    /**
     * Records the offset and activates the controller, resetting shadowAlpha if it was idle. It
     * does not register an animator, so frames depend on one already being registered.
     */
    @Override
    public final void setTouchOffset(PointF dragOffset) {
        this.dragOffset = dragOffset;
        updateActive(true);
    }

    @Override
    public final FoldState getFoldState() {
        return foldState;
    }

    /**
     * Refuses to start when the page in the drag direction does not exist: reverse needs a next
     * page, otherwise a previous page is needed.
     */
    @Override
    public final void beginDrag(PointF pointF) {
        if (reverse && !pdf.hasNextPage()) {
            return;
        }
        if (!reverse && !pdf.hasPrevPage()) {
            return;
        }

        // Starting in phase 2 skips corner placement and the linear phase, so drawFold eases from
        // the touched point straight toward the target.
        foldState = new FoldState();
        foldState.direction = reverse ? 1 : 2;
        foldState.phase = 2;
        // The caller's PointF object becomes the fold point and is shifted in place by the pending
        // offset, which is used once and then cleared.
        foldState.point = pointF;

        PointF offset = dragOffset;
        if (offset != null) {
            pointF.x += offset.x;
            pointF.y += offset.y;
            dragOffset = null;
        }

        updateActive(true);
        view.getInteractionService().addAnimator(JallaVoController.this);
    }

    /**
     * Folds with the bottom-left corner as the anchor. The fold line passes through the midpoint
     * between the drag point and that corner, and the angle comes from asin of the vertical offset
     * over the distance to the midpoint. For example, a drag point level with the bottom gives
     * asin 0 and an angle of π/2, a vertical fold; a point straight above the corner gives an
     * angle of 0. Which page edges the line crosses selects one of five path shapes.
     */
    public final void drawFoldTowardLeft(int pageWidth, int pageHeight, Canvas canvas, PointF dragPoint, RectF pageBounds, PageRenderer pageRenderer, boolean rightToLeftBook) {
        PointF foldCorner = dragPoint;
        PointF topLeft = new PointF(pageBounds.left, pageBounds.top);
        PointF topRight = new PointF(pageBounds.right, pageBounds.top);
        PointF bottomLeft = new PointF(pageBounds.left, pageBounds.bottom);
        PointF bottomRight = new PointF(pageBounds.right, pageBounds.bottom);

        PointF midPoint = GeometryUtils.midPointBetween(dragPoint, bottomLeft);
        double angleRad = (Math.PI / 2) - Math.asin((bottomLeft.y - midPoint.y) / GeometryUtils.pointDistance(bottomLeft, midPoint));

        // Crossings of the fold line with the page edges
        PointF leftEdge = GeometryUtils.findIntersection(topLeft, bottomLeft, midPoint, angleRad);
        PointF rightEdge = GeometryUtils.findIntersection(topRight, bottomRight, midPoint, angleRad);
        PointF topEdge = GeometryUtils.findIntersection(topLeft, topRight, midPoint, angleRad);
        PointF bottomEdge = GeometryUtils.findIntersection(bottomLeft, bottomRight, midPoint, angleRad);

        PointF foldStart = topEdge;
        PointF foldEnd = bottomRight;
        Path foldPath = null;
        Path revealPath = null;
        Path pagePath = null;

        // The fold line meets the right edge within the page height. The sub-case depends on where
        // the drag point and the left-edge crossing lie.
        if (rightEdge.y >= pageBounds.top && rightEdge.y <= pageBounds.bottom) {
            if (dragPoint.y < pageBounds.bottom && leftEdge.y < pageBounds.top) {
                PointF vertex = GeometryUtils.epPoint(bottomRight, leftEdge, bottomLeft);
                // Mirror the bottom-left corner across the fold line
                foldCorner = new PointF(vertex.x - bottomLeft.x + vertex.x, vertex.y - (bottomLeft.y - vertex.y));
                PointF topIntersect = GeometryUtils.epPoint(foldCorner, leftEdge, topEdge);

                foldPath = new Path();
                foldPath.moveTo(foldCorner.x, foldCorner.y);
                foldPath.lineTo(bottomRight.x, bottomRight.y);
                foldPath.lineTo(topEdge.x, topEdge.y);
                foldPath.lineTo(topIntersect.x, topIntersect.y);
                revealPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, foldCorner.x, foldCorner.y);
                revealPath.moveTo(bottomLeft.x, bottomLeft.y);
                revealPath.lineTo(topLeft.x, topLeft.y);
                revealPath.lineTo(topEdge.x, topEdge.y);
                revealPath.lineTo(bottomRight.x, bottomRight.y);
                pagePath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(revealPath, bottomLeft.x, bottomLeft.y);
                pagePath.moveTo(topRight.x, topRight.y);
                pagePath.lineTo(topEdge.x, topEdge.y);
                pagePath.lineTo(bottomRight.x, bottomRight.y);
                pagePath.lineTo(topRight.x, topRight.y);
            } else if (!(dragPoint.y < pageBounds.bottom)) {
                PointF vertex = GeometryUtils.epPoint(topRight, leftEdge, topLeft);
                PointF checkPoint = new PointF(vertex.x - topLeft.x + vertex.x, vertex.y - topRight.y + vertex.y);
                PointF pathEndpoint = GeometryUtils.lineIntersection(topRight, leftEdge, bottomLeft, bottomRight);
                foldCorner = GeometryUtils.epPoint(checkPoint, leftEdge, pathEndpoint);

                foldPath = new Path();
                foldPath.moveTo(foldCorner.x, foldCorner.y);
                foldPath.lineTo(pathEndpoint.x, pathEndpoint.y);
                foldPath.lineTo(topRight.x, topRight.y);
                foldPath.lineTo(checkPoint.x, checkPoint.y);
                revealPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, foldCorner.x, foldCorner.y);
                revealPath.moveTo(bottomLeft.x, bottomLeft.y);
                revealPath.lineTo(topLeft.x, topLeft.y);
                revealPath.lineTo(topRight.x, topRight.y);
                revealPath.lineTo(pathEndpoint.x, pathEndpoint.y);
                pagePath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(revealPath, bottomLeft.x, bottomLeft.y);
                pagePath.moveTo(topRight.x, topRight.y);
                pagePath.lineTo(bottomRight.x, bottomRight.y);
                pagePath.lineTo(pathEndpoint.x, pathEndpoint.y);
                pagePath.lineTo(topRight.x, topRight.y);

                foldEnd = pathEndpoint;
                foldStart = topRight;
            } else {
                PointF vertex = GeometryUtils.epPoint(bottomRight, leftEdge, bottomLeft);
                foldCorner = new PointF(vertex.x - bottomLeft.x + vertex.x, vertex.y - (bottomLeft.y - vertex.y));

                foldPath = new Path();
                foldPath.moveTo(foldCorner.x, foldCorner.y);
                foldPath.lineTo(leftEdge.x, leftEdge.y);
                foldPath.lineTo(bottomRight.x, bottomRight.y);
                revealPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, foldCorner.x, foldCorner.y);
                revealPath.moveTo(bottomLeft.x, bottomLeft.y);
                revealPath.lineTo(leftEdge.x, leftEdge.y);
                revealPath.lineTo(bottomRight.x, bottomRight.y);
                pagePath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(revealPath, bottomLeft.x, bottomLeft.y);
                pagePath.moveTo(topLeft.x, topLeft.y);
                pagePath.lineTo(topRight.x, topRight.y);
                pagePath.lineTo(bottomRight.x, bottomRight.y);
                pagePath.lineTo(leftEdge.x, leftEdge.y);
                pagePath.lineTo(topLeft.x, topLeft.y);

                foldStart = leftEdge;
            }
        } else if (leftEdge.y >= pageBounds.top && leftEdge.y <= pageBounds.bottom && bottomEdge.x >= pageBounds.left && bottomEdge.x <= pageBounds.right) {
            foldPath = new Path();
            foldPath.moveTo(dragPoint.x, dragPoint.y);
            foldPath.lineTo(leftEdge.x, leftEdge.y);
            foldPath.lineTo(bottomEdge.x, bottomEdge.y);
            revealPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, dragPoint.x, dragPoint.y);
            revealPath.moveTo(bottomLeft.x, bottomLeft.y);
            revealPath.lineTo(leftEdge.x, leftEdge.y);
            revealPath.lineTo(bottomEdge.x, bottomEdge.y);
            pagePath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(revealPath, bottomLeft.x, bottomLeft.y);
            pagePath.moveTo(topLeft.x, topLeft.y);
            pagePath.lineTo(topRight.x, topRight.y);
            pagePath.lineTo(bottomRight.x, bottomRight.y);
            pagePath.lineTo(bottomEdge.x, bottomEdge.y);
            pagePath.lineTo(leftEdge.x, leftEdge.y);
            pagePath.lineTo(topLeft.x, topLeft.y);

            foldStart = leftEdge;
            foldEnd = bottomEdge;
        } else if ((leftEdge.y < pageBounds.top || leftEdge.y > pageBounds.bottom) && bottomEdge.x >= pageBounds.left && bottomEdge.x <= pageBounds.right) {
            PointF vertex = GeometryUtils.epPoint(dragPoint, leftEdge, topEdge);

            foldPath = new Path();
            foldPath.moveTo(dragPoint.x, dragPoint.y);
            foldPath.lineTo(bottomEdge.x, bottomEdge.y);
            foldPath.lineTo(topEdge.x, topEdge.y);
            foldPath.lineTo(vertex.x, vertex.y);
            revealPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, dragPoint.x, dragPoint.y);
            revealPath.moveTo(bottomLeft.x, bottomLeft.y);
            revealPath.lineTo(topLeft.x, topLeft.y);
            revealPath.lineTo(topEdge.x, topEdge.y);
            revealPath.lineTo(bottomEdge.x, bottomEdge.y);
            pagePath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(revealPath, bottomLeft.x, bottomLeft.y);
            pagePath.moveTo(topRight.x, topRight.y);
            pagePath.lineTo(topEdge.x, topEdge.y);
            pagePath.lineTo(bottomEdge.x, bottomEdge.y);
            pagePath.lineTo(bottomRight.x, bottomRight.y);
            pagePath.lineTo(topRight.x, topRight.y);

            foldStart = topEdge;
            foldEnd = bottomEdge;
        }

        // All three paths are set together in each branch, so a null here means no branch matched
        // the fold geometry. The frame then draws nothing.
        if (foldPath == null || pagePath == null || revealPath == null) {
            return;
        }

        // Current page
        canvas.save();
        canvas.clipPath(pagePath);
        canvas.translate(pageBounds.left, pageBounds.top);
        int leftPageNumber = pdf.getPage();
        PageTiles tiles = renderState.getTile(leftPageNumber, false);
        Bitmap firstBitmap = (tiles != null) ? tiles.getFirstBitmap() : null;
        if (firstBitmap != null && !firstBitmap.isRecycled()) {
            int halfWidth = firstBitmap.getWidth() / 2;
            RectF clippedRegion = new RectF(0F, 0F, pageWidth / 2, pageHeight);
            if (!clippedRegion.isEmpty()) {
                canvas.drawBitmap(firstBitmap, new Rect(0, 0, halfWidth, firstBitmap.getHeight()), clippedRegion, null);
            }
        } else {
            canvas.drawColor(Color.WHITE);
        }
        // Renders the spread partner when the current page is not the left page; otherwise it
        // renders the current page itself.
        int otherPageNumber = !pdf.isLeftInDoublePageView(leftPageNumber) ? pdf.getOtherPageInDoublePageView(leftPageNumber) : leftPageNumber;
        if (pdf.isValidPage(otherPageNumber)) {
            pageRenderer.drawPage(canvas, otherPageNumber, renderState.getZoom(), 0F, 0F);
        }
        canvas.restore();

        // Spine shadow
        int rightPageNumber = pdf.getPage();
        // Skipped on the first and last pages and in magazine layout. The rotation, translation
        // and vertical flip turn the rectangle into a 40-pixel band along the right edge of the
        // page's full height.
        if (rightPageNumber > 1 && rightPageNumber < pdf.getPageCount() && !LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
            canvas.save();
            canvas.rotate(-90F, pageBounds.right, pageBounds.top);
            canvas.translate(pageBounds.right, pageBounds.top);
            canvas.scale(1F, -1F);
            canvas.drawRect(new RectF(0F - pageBounds.height(), 0F, 0F, 40F), shadowPaint);
            canvas.restore();
        }

        // Back side of the turning page
        canvas.save();
        canvas.clipPath(foldPath);
        // Aligns the canvas with the line from the folded corner to foldEnd. It then offsets by
        // the page size and applies scale(-1, -1), which rotates the content half a turn about
        // that corner.
        float deltaX = foldEnd.x - foldCorner.x;
        float deltaY = foldEnd.y - foldCorner.y;
        float angle = (float) GeometryUtils.toDegrees(Math.atan2(deltaY, deltaX));
        canvas.translate(foldCorner.x, foldCorner.y);
        canvas.rotate(angle);
        canvas.translate(pageBounds.width(), pageBounds.height());
        canvas.scale(-1F, -1F);
        // The back shows the page two away, clamped to the document: minus 2 for right-to-left,
        // plus 2 otherwise. For example, page 9 of 10 gives 11, which clamps to 10. The source
        // rect is the right half of that tile.
        int rightPageNumber2 = pdf.getPage();
        if (rightToLeftBook) {
            rightPageNumber2 -= 2;
            if (rightPageNumber2 < 1) {
                rightPageNumber2 = 1;
            }
        } else {
            rightPageNumber2 += 2;
            if (rightPageNumber2 > pdf.getPageCount()) {
                rightPageNumber2 = pdf.getPageCount();
            }
        }
        tiles = renderState.getTile(rightPageNumber2, false);
        firstBitmap = (tiles != null) ? tiles.getFirstBitmap() : null;
        if (firstBitmap != null && !firstBitmap.isRecycled()) {
            int halfWidth = firstBitmap.getWidth() / 2;
            int end = firstBitmap.getWidth();
            RectF clippedRegion = new RectF(0F, 0F, pageWidth / 2, pageHeight);
            if (!clippedRegion.isEmpty()) {
                canvas.drawBitmap(firstBitmap, new Rect(halfWidth, 0, end, firstBitmap.getHeight()), clippedRegion, null);
            }
        } else {
            canvas.drawColor(Color.WHITE);
        }
        int backPageNumber = pdf.isLeftInDoublePageView(rightPageNumber2) ? pdf.getOtherPageInDoublePageView(rightPageNumber2) : rightPageNumber2;
        if (pdf.isValidPage(backPageNumber)) {
            pageRenderer.drawPage(canvas, backPageNumber, renderState.getZoom(), 0F, 0F);
        }
        canvas.restore();

        // Page revealed underneath
        canvas.save();
        canvas.clipPath(revealPath);
        int validPageNumber = pdf.getPage();
        if (rightToLeftBook) {
            validPageNumber -= 2;
            if (validPageNumber < 1) {
                validPageNumber = 1;
            }
        } else {
            validPageNumber += 2;
            if (validPageNumber > pdf.getPageCount()) {
                validPageNumber = pdf.getPageCount();
            }
        }
        // When the clamped number is not positive, the area is filled with the background colour
        // from the configuration service.
        if (validPageNumber > 0) {
            tiles = renderState.getTile(validPageNumber, false);
            firstBitmap = (tiles != null) ? tiles.getFirstBitmap() : null;
            if (firstBitmap != null && !firstBitmap.isRecycled()) {
                int halfWidth = firstBitmap.getWidth() / 2;
                RectF clippedRegion = new RectF(renderState.offsetX, renderState.offsetY, pageWidth / 2 + renderState.offsetX, pageHeight + renderState.offsetY);
                if (!clippedRegion.isEmpty()) {
                    canvas.drawBitmap(firstBitmap, new Rect(0, 0, halfWidth, firstBitmap.getHeight()), clippedRegion, null);
                }
            } else {
                canvas.drawColor(Color.WHITE);
            }
            if (!pdf.isLeftInDoublePageView(validPageNumber)) {
                validPageNumber = pdf.getOtherPageInDoublePageView(validPageNumber);
            }
            if (pdf.isValidPage(validPageNumber)) {
                pageRenderer.drawPage(canvas, validPageNumber, renderState.getZoom(), renderState.offsetX, renderState.offsetY);
            }
        } else {
            canvas.drawARGB(255, pdf.getMultiplConfigurationService().getRed(), pdf.getMultiplConfigurationService().getGreen(), pdf.getMultiplConfigurationService().getBlue());
        }

        // Shadow along the fold line
        float shadowDeltaX = foldEnd.x - foldStart.x;
        float shadowDeltaY = foldEnd.y - foldStart.y;
        float shadowDistance = GeometryUtils.pointDistance(foldEnd, foldStart);
        float shadowAngle = (float) GeometryUtils.toDegrees(Math.atan2(shadowDeltaY, shadowDeltaX));
        canvas.rotate(shadowAngle, foldStart.x, foldStart.y);
        canvas.translate(foldStart.x, foldStart.y);
        float shadowWidth = shadowDistance + 20F;
        int alpha = shadowAlpha;
        canvas.drawRect(-20F, 0F, shadowWidth, 40F, alpha < 255 ? paintPool.getShadowPaint(alpha) : shadowPaint);
        if (LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
            int lineAlpha = shadowAlpha;
            canvas.drawLine(0F, 0F, shadowDistance, 0F, lineAlpha < 255 ? paintPool.getLinePaint(lineAlpha) : linePaint);
        }
        canvas.restore();

        // The second pass is clipped to the folded part and flipped with scale(1, -1). The band
        // therefore falls on the other side of the fold line, over the turning leaf.
        canvas.save();
        canvas.clipPath(foldPath);
        canvas.rotate(shadowAngle, foldStart.x, foldStart.y);
        canvas.translate(foldStart.x, foldStart.y);
        canvas.scale(1F, -1F);
        int foldAlpha = shadowAlpha;
        canvas.drawRect(-20F, 0F, shadowWidth, 40F, foldAlpha < 255 ? paintPool.getShadowPaint(foldAlpha) : shadowPaint);
        if (LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
            int lineAlpha = shadowAlpha;
            canvas.drawLine(0F, 0F, shadowDistance, 0F, lineAlpha < 255 ? paintPool.getLinePaint(lineAlpha) : linePaint);
        }
        canvas.restore();
        // Outside magazine layout the fold outline is stroked once at full line paint. In magazine
        // layout the fading lines drawn in the shadow passes take its place.
        if (!LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
            canvas.drawPath(foldPath, linePaint);
        }
    }

    /**
     * Only a change from inactive to active resets shadowAlpha to 255 and dispatches a page event.
     * Repeated true calls, such as setTouchOffset during a turn, leave the fade untouched.
     */
    public final void updateActive(boolean flag) {
        boolean wrote = false;
        if (!active && flag) {
            wrote = true;
            shadowAlpha = 255;
        }
        active = flag;

        if (wrote) {
            FoldListener foldListener = listener;
            if (foldListener != null) {
                // The event carries the dispatcher's current page and 0. It runs through
                // checkAndRunOnUiThread, because updateActive is also called from the turn
                // threads.
                PageEventDispatcher pageCtl = ((FoldAnimationHost.Listener) foldListener).view.pageEventDispatcher;
                int page = pageCtl.pdf.getPage();
                ThreadUtil.checkAndRunOnUiThread(new PageEventTask(pageCtl, page, 0));
            }
        }
    }

    /**
     * Mirror of drawFoldTowardLeft, anchored at the bottom-right corner with the angle taken as 2π
     * minus the left-hand formula. For example, a drag point level with the bottom gives 3π/2,
     * again a vertical fold. Callers pass the book's right-to-left flag as reverseFlag.
     */
    public final void drawFoldTowardRight(int width, int height, Canvas canvas, PointF dragPoint, RectF pageRect, PageRenderer renderer, boolean reverseFlag) {
        PointF foldCorner = dragPoint;
        PointF topLeft = new PointF(pageRect.left, pageRect.top);
        PointF topRight = new PointF(pageRect.right, pageRect.top);
        PointF bottomLeft = new PointF(pageRect.left, pageRect.bottom);
        PointF bottomRight = new PointF(pageRect.right, pageRect.bottom);
        PointF midPoint = GeometryUtils.midPointBetween(dragPoint, bottomRight);
        double angle = 2 * Math.PI - ((Math.PI / 2) - Math.asin((bottomRight.y - midPoint.y) / GeometryUtils.pointDistance(bottomRight, midPoint)));

        // Crossings of the fold line with the page edges
        PointF edge1 = GeometryUtils.findIntersection(topLeft, bottomLeft, midPoint, angle);
        PointF edge2 = GeometryUtils.findIntersection(topRight, bottomRight, midPoint, angle);
        PointF edge3 = GeometryUtils.findIntersection(topLeft, topRight, midPoint, angle);
        PointF edge4 = GeometryUtils.findIntersection(bottomLeft, bottomRight, midPoint, angle);

        PointF foldStart = bottomLeft;
        PointF foldEnd = edge2;
        Path foldPath = null;
        Path leftPath = null;
        Path rightPath = null;

        // The fold line meets the left edge within the page height. As in the leftward routine,
        // the drag point and the right-edge crossing pick the sub-case.
        if (edge1.y >= pageRect.top && edge1.y <= pageRect.bottom) {
            if (dragPoint.y < pageRect.bottom && edge2.y < pageRect.top) {
                PointF vertex = GeometryUtils.epPoint(bottomLeft, edge2, bottomRight);
                // Mirror the bottom-right corner across the fold line
                foldCorner = new PointF(vertex.x - (bottomRight.x - vertex.x), vertex.y - (bottomRight.y - vertex.y));
                PointF intersection = GeometryUtils.epPoint(foldCorner, edge2, edge3);

                foldPath = new Path();
                foldPath.moveTo(foldCorner.x, foldCorner.y);
                foldPath.lineTo(bottomLeft.x, bottomLeft.y);
                foldPath.lineTo(edge3.x, edge3.y);
                foldPath.lineTo(intersection.x, intersection.y);
                leftPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, foldCorner.x, foldCorner.y);
                leftPath.moveTo(bottomRight.x, bottomRight.y);
                leftPath.lineTo(topRight.x, topRight.y);
                leftPath.lineTo(edge3.x, edge3.y);
                leftPath.lineTo(bottomLeft.x, bottomLeft.y);
                leftPath.lineTo(bottomRight.x, bottomRight.y);

                foldEnd = edge3;
            } else if (!(dragPoint.y < pageRect.bottom)) {
                PointF vertex = GeometryUtils.epPoint(topLeft, edge2, topRight);
                PointF extendedPoint = new PointF(vertex.x - (topRight.x - vertex.x), vertex.y - topRight.y + vertex.y);
                foldStart = GeometryUtils.lineIntersection(topLeft, edge2, bottomLeft, bottomRight);
                foldCorner = GeometryUtils.epPoint(extendedPoint, edge2, foldStart);

                foldPath = new Path();
                foldPath.moveTo(foldCorner.x, foldCorner.y);
                foldPath.lineTo(foldStart.x, foldStart.y);
                foldPath.lineTo(topLeft.x, topLeft.y);
                foldPath.lineTo(extendedPoint.x, extendedPoint.y);
                leftPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, foldCorner.x, foldCorner.y);
                leftPath.moveTo(bottomRight.x, bottomRight.y);
                leftPath.lineTo(topRight.x, topRight.y);
                leftPath.lineTo(topLeft.x, topLeft.y);
                leftPath.lineTo(foldStart.x, foldStart.y);
                leftPath.lineTo(bottomRight.x, bottomRight.y);

                foldEnd = topLeft;
            } else {
                PointF vertex = GeometryUtils.epPoint(bottomLeft, edge2, bottomRight);
                foldCorner = new PointF(vertex.x - (bottomRight.x - vertex.x), vertex.y - (bottomRight.y - vertex.y));

                foldPath = new Path();
                foldPath.moveTo(foldCorner.x, foldCorner.y);
                foldPath.lineTo(edge2.x, edge2.y);
                foldPath.lineTo(bottomLeft.x, bottomLeft.y);
                leftPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, foldCorner.x, foldCorner.y);
                leftPath.moveTo(bottomRight.x, bottomRight.y);
                leftPath.lineTo(edge2.x, edge2.y);
                leftPath.lineTo(bottomLeft.x, bottomLeft.y);
                leftPath.lineTo(bottomRight.x, bottomRight.y);
            }
            // Every branch uses one path object for both the revealed area and the shadow clip.
            rightPath = leftPath;
        } else if (edge2.y >= pageRect.top && edge2.y <= pageRect.bottom && edge4.x >= pageRect.left && edge4.x <= pageRect.right) {
            foldPath = new Path();
            foldPath.moveTo(dragPoint.x, dragPoint.y);
            foldPath.lineTo(edge2.x, edge2.y);
            foldPath.lineTo(edge4.x, edge4.y);
            leftPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, dragPoint.x, dragPoint.y);
            leftPath.moveTo(bottomRight.x, bottomRight.y);
            leftPath.lineTo(edge2.x, edge2.y);
            leftPath.lineTo(edge4.x, edge4.y);
            leftPath.lineTo(bottomRight.x, bottomRight.y);

            rightPath = leftPath;
            foldStart = edge4;
        } else if ((edge2.y < pageRect.top || edge2.y > pageRect.bottom) && edge4.x >= pageRect.left && edge4.x <= pageRect.right) {
            PointF intersection = GeometryUtils.epPoint(dragPoint, edge2, edge3);

            foldPath = new Path();
            foldPath.moveTo(dragPoint.x, dragPoint.y);
            foldPath.lineTo(edge4.x, edge4.y);
            foldPath.lineTo(edge3.x, edge3.y);
            foldPath.lineTo(intersection.x, intersection.y);
            leftPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(foldPath, dragPoint.x, dragPoint.y);
            leftPath.moveTo(bottomRight.x, bottomRight.y);
            leftPath.lineTo(topRight.x, topRight.y);
            leftPath.lineTo(edge3.x, edge3.y);
            leftPath.lineTo(edge4.x, edge4.y);
            leftPath.lineTo(bottomRight.x, bottomRight.y);

            rightPath = leftPath;
            foldStart = edge4;
            foldEnd = edge3;
        }

        if (foldPath == null || leftPath == null || rightPath == null) {
            return;
        }

        // Page revealed underneath
        canvas.save();
        canvas.clipPath(leftPath);
        canvas.translate(pageRect.left, pageRect.top);
        // The revealed page is two back for left-to-right books and two ahead otherwise, clamped
        // to the document, and drawn from the right half of its tile. The rendered page is then
        // the spread partner when that number is a left page.
        int pageNumber = pdf.getPage();
        if (!reverseFlag) {
            pageNumber -= 2;
            if (pageNumber < 1) {
                pageNumber = 1;
            }
        } else {
            pageNumber += 2;
            if (pageNumber > pdf.getPageCount()) {
                pageNumber = pdf.getPageCount();
            }
        }
        PageTiles tiles = renderState.getTile(pageNumber, false);
        Bitmap bitmap = (tiles != null) ? tiles.getFirstBitmap() : null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int start = bitmap.getWidth() / 2;
            int end = bitmap.getWidth();
            RectF clippedRegion = new RectF(0F, 0F, width / 2, height);
            if (!clippedRegion.isEmpty()) {
                canvas.drawBitmap(bitmap, new Rect(start, 0, end, bitmap.getHeight()), clippedRegion, null);
            }
        } else {
            canvas.drawColor(Color.WHITE);
        }
        if (pdf.isLeftInDoublePageView(pageNumber)) {
            pageNumber = pdf.getOtherPageInDoublePageView(pageNumber);
        }
        if (pdf.isValidPage(pageNumber)) {
            renderer.drawPage(canvas, pageNumber, renderState.getZoom(), 0F, 0F);
        }
        canvas.restore();

        // Back side of the turning page
        canvas.save();
        canvas.clipPath(foldPath);
        // Aligns the canvas with the line from the folded corner to foldStart, then shifts up by
        // the page height so the half page hangs from that line. The back uses the same page
        // number as the revealed area but the left half of the tile.
        float deltaX = foldStart.x - foldCorner.x;
        float deltaY = foldStart.y - foldCorner.y;
        float angle2 = (float) GeometryUtils.toDegrees(Math.atan2(deltaY, deltaX));
        canvas.translate(foldCorner.x, foldCorner.y);
        canvas.rotate(angle2);
        canvas.translate(0F, -pageRect.height());
        pageNumber = pdf.getPage();
        if (!reverseFlag) {
            pageNumber -= 2;
            if (pageNumber < 1) {
                pageNumber = 1;
            }
        } else {
            pageNumber += 2;
            if (pageNumber > pdf.getPageCount()) {
                pageNumber = pdf.getPageCount();
            }
        }
        tiles = renderState.getTile(pageNumber, false);
        bitmap = (tiles != null) ? tiles.getFirstBitmap() : null;
        if (bitmap != null && !bitmap.isRecycled()) {
            int start = bitmap.getWidth() / 2;
            RectF clippedRegion = new RectF(0F, 0F, width / 2, height);
            if (!clippedRegion.isEmpty()) {
                canvas.drawBitmap(bitmap, new Rect(0, 0, start, bitmap.getHeight()), clippedRegion, null);
            }
        } else {
            canvas.drawColor(Color.WHITE);
        }
        if (!pdf.isLeftInDoublePageView(pageNumber)) {
            pageNumber = pdf.getOtherPageInDoublePageView(pageNumber);
        }
        if (pdf.isValidPage(pageNumber)) {
            renderer.drawPage(canvas, pageNumber, renderState.getZoom(), 0F, 0F);
        }
        canvas.restore();

        // Shadow along the fold line
        canvas.save();
        canvas.clipPath(rightPath);
        float shadowDeltaX = foldEnd.x - foldStart.x;
        float shadowDeltaY = foldEnd.y - foldStart.y;
        float shadowDistance = GeometryUtils.pointDistance(foldStart, foldEnd);
        float shadowAngle = (float) GeometryUtils.toDegrees(Math.atan2(shadowDeltaY, shadowDeltaX));
        canvas.rotate(shadowAngle, foldStart.x, foldStart.y);
        canvas.translate(foldStart.x, foldStart.y);
        float shadowWidth = shadowDistance + 20F;
        int alpha = shadowAlpha;
        canvas.drawRect(-20F, 0F, shadowWidth, 40F, alpha < 255 ? paintPool.getShadowPaint(alpha) : shadowPaint);
        if (LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
            int lineAlpha = shadowAlpha;
            canvas.drawLine(0F, 0F, shadowDistance, 0F, lineAlpha < 255 ? paintPool.getLinePaint(lineAlpha) : linePaint);
        }
        canvas.restore();

        canvas.save();
        canvas.clipPath(foldPath);
        canvas.rotate(shadowAngle, foldStart.x, foldStart.y);
        canvas.translate(foldStart.x, foldStart.y);
        canvas.scale(1F, -1F);
        int foldAlpha = shadowAlpha;
        canvas.drawRect(-20F, 0F, shadowWidth, 40F, foldAlpha < 255 ? paintPool.getShadowPaint(foldAlpha) : shadowPaint);
        if (LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
            int lineAlpha = shadowAlpha;
            canvas.drawLine(0F, 0F, shadowDistance, 0F, lineAlpha < 255 ? paintPool.getLinePaint(lineAlpha) : linePaint);
        }
        canvas.restore();
        if (!LibConfiguration.EBOOK_MODE_MAGAZINE_LAYOUT) {
            canvas.drawPath(foldPath, linePaint);
        }
    }

}

/*
 * Animates a page-curl turn on a PDFView. Each frame it moves a fold corner point and paints the
 * page under the fold, the back of the folded flap and the shadow bands along the fold line. A
 * turn starts in one of two ways. turnToNextPage and turnToPrevPage each start a thread that
 * builds a FoldState at a bottom corner, changes the page through the layout navigator and
 * registers this animator with the view's interaction service. beginDrag and setTouchOffset start
 * a turn during a drag. Each drawFold call either moves foldState one easing step or follows the
 * live touch point, then hands the point to drawFoldedPage. When the point reaches its target,
 * drawFold posts a FoldFinishedTask, unregisters the animator and clears its state.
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
import udk.android.reader.view.pdf.PageEventDispatcher;
import udk.android.reader.view.pdf.PageEventTask;
import udk.android.reader.view.pdf.PageLayoutController;
import udk.android.reader.view.pdf.PageRenderer;
import udk.android.reader.view.pdf.PageTiles;
import udk.android.reader.view.pdf.ViewportSize;
import app.android.util.GeometryUtils;
import app.android.util.ThreadUtil;

/**
 * Both turn directions share these fields. forward only picks the fold mode for drags, while the
 * two turn methods set FoldState.direction themselves (1 for the next page, 2 for the previous
 * one).
 */
public final class PageFoldAnimator implements FoldInteraction
{
	/**
	 * Page geometry in view coordinates (offsetX, offsetY, page width and height, right, bottom),
	 * plus the tile cache that supplies page bitmaps and the navigator used to change pages.
	 */
	public PageLayoutController pageLayout;
	/**
	 * The document's current page, page count, reading direction and multi-page setting drive
	 * every page choice and mirroring decision here.
	 */
	public PDF pdf;
	/**
	 * Paints taken from PaintPalette. shadowPaint fills the flap and has its alpha changed in
	 * place when fading, so the new alpha stays on that Paint object. pageBoxPaint outlines the
	 * flap, and edgePaint draws the 40-unit shadow strips.
	 */
	public Paint shadowPaint, pageBoxPaint, edgePaint;

	/**
	 * currentX and currentY give the drag point whenever foldState is null.
	 */
	public InteractionState interaction;
	/**
	 * Its width decides whether the previous-page edge strip is drawn.
	 */
	public ViewportSize surface;
	/**
	 * Every use casts this to FoldAnimationHost.Listener and reaches its view, so only that type
	 * works here. Each use copies it to a local first, because clearListener can null it at any
	 * time.
	 */
	public FoldListener listener;
	public PDFView view;
	/**
	 * Change this only through setAnimating, so the page event fired on activation is not skipped.
	 */
	public boolean animating;
	/**
	 * Holds the fold direction, the phase (1 lifts the corner, 2 glides it to the target), the
	 * moving corner point and turnedToNext. When null, drawFold draws the fold at the touch point
	 * instead of animating.
	 */
	public FoldState foldState;

	public PointF touchOffset; // drag to fold - apply to user drag point(can be null)
	/**
	 * Fold mode for drags: true folds toward the next page (mode 1), false toward the previous one
	 * (mode 2).
	 */
	public boolean forward;

	/**
	 * Takes the paints from the PaintPalette instance and captures the view's PDF, page layout,
	 * surface and interaction state once. If the view later returns different objects, this
	 * animator keeps drawing against the ones captured here.
	 */
	public PageFoldAnimator(PDFView view, boolean forward){
		PaintPalette paintPalette = PaintPalette.getInstance();
		this.shadowPaint = paintPalette.getShadowPaint();
		this.pageBoxPaint = paintPalette.getPageBoxPaint();
		this.edgePaint = paintPalette.getEdgePaint();
		this.view = view;
		this.pdf = view.getPDF();
		this.pageLayout = view.getRenderedPDF();
		this.surface = view.getRenderedSurface();
		this.interaction = view.getInteractionState();
		this.forward = forward;
	}

	@Override
	public boolean isAnimating()
	{
		return this.animating;
	}

	@Override
	public void clearListener()
	{
		this.listener = null;
	}

	@Override
	public void setListener(FoldAnimationHost.Listener listener){
		this.listener = listener;
	}

	/**
	 * Runs the whole turn on a new thread. If the current page is not below getPageCount() the
	 * thread ends with no effect. Otherwise it starts a fold at the bottom outer corner, moves the
	 * document forward and only then registers this animator. By the time the animator is
	 * registered, getPage() already names the new page.
	 */
	@Override
	public void turnToNextPage(){
		new Thread(){
			@Override
			public void run() {
				if(!(PageFoldAnimator.this.pdf.getPage() < PageFoldAnimator.this.pdf.getPageCount())){
					return;
				}
				// The start point sits 3 units inside the bottom corner on the reading side. For
				// LTR with getRight()=800, offsetY=100 and page height 1000 it is (797, 1097); R2L
				// uses offsetX+3 as x instead.
				PointF pt;
				if (!PageFoldAnimator.this.pdf.isBookReadDirectionR2L())
				{
					pt = new PointF(PageFoldAnimator.this.pageLayout.getRight() - 3, PageFoldAnimator.this.pageLayout.offsetY + PageFoldAnimator.this.pageLayout.getPageHeight() - 3);
				}
				else
				{
					pt = new PointF(PageFoldAnimator.this.pageLayout.offsetX + 3, PageFoldAnimator.this.pageLayout.offsetY + PageFoldAnimator.this.pageLayout.getPageHeight() - 3);
				}
				// Phase 1 makes drawFold lift the corner upward before it glides toward the
				// target, and direction 1 selects the next-page target.
				FoldState turnState = new FoldState();
				turnState.direction = 1;
				turnState.phase = 1;
				turnState.point = pt;
				PageFoldAnimator.this.foldState = turnState;
				// beforePageTurn and afterPageTurn wrap the navigator call on the listener's view.
				// Copying the listener to a local keeps a concurrent clearListener from nulling it
				// between the check and the call.
				FoldListener foldListener = PageFoldAnimator.this.listener;
				if (foldListener != null) {
					((FoldAnimationHost.Listener) foldListener).view.beforePageTurn();
				}
				// In multi-page mode the turn skips a two-page spread when that page exists: from
				// page 5 it goes to 7 if page 7 is valid, otherwise to 6.
				int offset = 1;
				if(PageFoldAnimator.this.pdf.getMultiplConfigurationService().isMultiplePageMode()){
					if(PageFoldAnimator.this.pdf.isValidPage(PageFoldAnimator.this.pdf.getPage() + 2)){
						offset = 2;
					}
				}
				PageFoldAnimator.this.pageLayout.navigator.goToPage(PageFoldAnimator.this.pdf.getPage() + offset);
				// Read again because the listener may have been cleared or replaced while the page
				// was changing.
				foldListener = PageFoldAnimator.this.listener;
				if (foldListener != null) {
					((FoldAnimationHost.Listener) foldListener).view.afterPageTurn();
				}
				// Only this method sets the flag; turnToPrevPage leaves it at its default.
				turnState.turnedToNext = true;
				// Activation fires the page event in setAnimating. Registration keeps the animator
				// with the interaction service until drawFold calls removeAnimator.
				PageFoldAnimator.this.setAnimating(true);
				PageFoldAnimator.this.view.getInteractionService().addAnimator(PageFoldAnimator.this);
			}
		}.start();
	}

	@Override	
	public void turnToPrevPage(){
		new Thread(){
			@Override
			public void run() {
				if(!PageFoldAnimator.this.pdf.hasPrevPage()){
					return;
				}
				// The start x lies a full page width beyond the page edge: LTR with offsetX=400
				// and width 400 gives x = 400 - 400 + 3 = 3. The corner then moves toward the
				// page's opposite bottom corner.
				float x;
				if (!PageFoldAnimator.this.pdf.isBookReadDirectionR2L())
				{
					x = PageFoldAnimator.this.pageLayout.offsetX - PageFoldAnimator.this.pageLayout.getPageWidth() + 3;
				}
				else
				{
					x = PageFoldAnimator.this.pageLayout.getRight() + PageFoldAnimator.this.pageLayout.getPageWidth() - 3;
				}
				PointF pt = new PointF(x, PageFoldAnimator.this.pageLayout.offsetY + PageFoldAnimator.this.pageLayout.getPageHeight() - 3);
				FoldState turnState = new FoldState();
				turnState.direction = 2;
				turnState.phase = 1;
				turnState.point = pt;
				PageFoldAnimator.this.foldState = turnState;
				FoldListener foldListener = PageFoldAnimator.this.listener;
				if (foldListener != null) {
					((FoldAnimationHost.Listener) foldListener).view.beforePageTurn();
				}
				// Uses the same skip rule as the forward turn: from page 5 it goes to 3 when page
				// 3 is valid, otherwise to 4.
				int offset = 1;
				if(PageFoldAnimator.this.pdf.getMultiplConfigurationService().isMultiplePageMode()){
					if(PageFoldAnimator.this.pdf.isValidPage(PageFoldAnimator.this.pdf.getPage() - 2)){
						offset = 2;
					}
				}
				PageFoldAnimator.this.pageLayout.navigator.goToPage(PageFoldAnimator.this.pdf.getPage() - offset);
				foldListener = PageFoldAnimator.this.listener;
				if (foldListener != null) {
					((FoldAnimationHost.Listener) foldListener).view.afterPageTurn();
				}
				PageFoldAnimator.this.setAnimating(true);
				PageFoldAnimator.this.view.getInteractionService().addAnimator(PageFoldAnimator.this);
			}
		}.start();
	}


	@Override
	public void drawFold(Canvas paramCanvas, PageRenderer paramPageRenderer){
		if(this.pdf.getMultiplConfigurationService().isMultiplePageMode()){
			// Same completion steps as at the end of an animation: post a FoldFinishedTask to the
			// host's view, unregister, deactivate, then drop the fold and the offset.
			FoldState state = this.foldState;
			FoldListener foldListener = this.listener;
			if (foldListener != null) {
				FoldAnimationHost.Listener hostListener = (FoldAnimationHost.Listener) foldListener;
				hostListener.view.post(new FoldFinishedTask(hostListener, state));
			}
			this.view.getInteractionService().removeAnimator(this);
			setAnimating(false);
			this.foldState = null;
			this.touchOffset = null;
			return;
		}
		PointF localPointF = null;
		if (this.foldState != null) {
			// Phase 1 ends once the corner rises above 80% of the page height; offsetY=100 and
			// height 1000 give bottom=900.
			float bottom = this.pageLayout.offsetY + this.pageLayout.getPageHeight() * 0.8F;
			// Sets the per-frame phase-1 steps. x moves by an eased fraction of the page width. y
			// moves by an eased fraction of the gap between getBottom() and the 80% line, negated
			// so y decreases whenever getBottom() lies below that line.
			float widthBudget = this.pageLayout.getPageWidth() * LibConfiguration.PAGE_FOLDING_SP_STEP1_EASING *  LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST;
			float progress = (this.pageLayout.getBottom() - bottom) * LibConfiguration.PAGE_FOLDING_SP_STEP1_EASING *  LibConfiguration.PAGE_FOLDING_STEP1_EASING_BOOST * -1;
			float targetX;
			float targetXY;
			float targetY;
			// The target is the far bottom corner of the sweep. For a next-page fold in LTR it is
			// one page width left of the page, just below getBottom(). For a previous-page fold it
			// is just inside the page's bottom-right. R2L mirrors both, and widthBudget is negated
			// wherever the sweep runs leftward.
			if (!this.pdf.isBookReadDirectionR2L())
			{
				targetX = this.pageLayout.offsetX;
				if (this.foldState.direction != 1)
				{
					targetXY = this.pageLayout.getRight() - 1;
					targetY = this.pageLayout.getBottom() - 1;
				}
				else
				{
					widthBudget *= -1;
					targetXY = this.pageLayout.offsetX - this.pageLayout.getPageWidth() - 1;
					targetY = this.pageLayout.getBottom() + 1;
				}
			}
			else
			{
				targetX = this.pageLayout.getRight();
				if (this.foldState.direction != 1)
				{
					widthBudget *= -1;
					targetXY = this.pageLayout.offsetX + 1;
					targetY = this.pageLayout.getBottom() - 1;
				}
				else
				{
					targetXY = this.pageLayout.getRight() + this.pageLayout.getPageWidth() + 1;
					targetY = this.pageLayout.getBottom() + 1;
				}
			}
			// dx and dy are measured before this frame's move, so the end test below uses the gap
			// as it stood when the frame began.
			float dx = targetXY - this.foldState.point.x;
			float dy = targetY - this.foldState.point.y;
			// Phase 1 continues while the corner is within 1 unit of targetX or still below the
			// 80% line. Once neither holds, the state switches to phase 2 for good. Each phase-2
			// frame closes a fixed fraction of the remaining gap: with STEP2 easing 0.2 and
			// dx=100, x moves 20 and the next dx is 80.
			if ((this.foldState.phase == 1) && (
					(Math.abs(this.foldState.point.x - targetX) < 1) || (this.foldState.point.y > bottom)))
			{
				this.foldState.point.x += widthBudget;
				this.foldState.point.y += progress;
			}
			else
			{
				this.foldState.phase = 2;
				PointF localPointF2 = this.foldState.point;
				localPointF2.x += dx * LibConfiguration.PAGE_FOLDING_SP_STEP2_EASING;
				localPointF2 = this.foldState.point;
				localPointF2.y += dy * LibConfiguration.PAGE_FOLDING_SP_STEP2_EASING;
			}
			// Fold progress for fading is the remaining horizontal gap over two page widths, so
			// dx=400 on a 400-wide page gives 0.5.
			float ratio = Math.abs(dx) /
					(this.pageLayout.getPageWidth() * 2);
			drawFoldedPage(paramCanvas, paramPageRenderer, this.foldState.point, this.foldState.direction, ratio);
			// Finishes once the corner was within 3 units of the target on both axes. The host
			// gets a FoldFinishedTask with the final state, then the animator unregisters and
			// resets.
			if ((Math.abs(dx) < 3) && (Math.abs(dy) < 3))
			{
				FoldState state = this.foldState;
				FoldListener foldListener = this.listener;
				if (foldListener != null) {
					FoldAnimationHost.Listener hostListener = (FoldAnimationHost.Listener) foldListener;
					hostListener.view.post(new FoldFinishedTask(hostListener, state));
				}
				this.view.getInteractionService().removeAnimator(this);
				setAnimating(false);
				this.foldState = null;
				this.touchOffset = null;
			}
		}
		else
		{
			// Follows the touch point plus any touchOffset. x is held 1 unit left of getRight() so
			// the corner stays inside the right edge, and the fold mode comes from forward.
			localPointF = new PointF(this.interaction.currentX, this.interaction.currentY);
			if (this.touchOffset != null)
			{
				localPointF.x += this.touchOffset.x;
				localPointF.y += this.touchOffset.y;
			}
			float ratio;
			if (localPointF.x >= this.pageLayout.getRight()) {
				localPointF.x = (this.pageLayout.getRight() - 1);
			}
			// Progress is the distance from an edge one page width outside the page, over two
			// widths. LTR with offsetX=400, width 400 and x=600 gives 600 / 800 = 0.75.
			if (!this.pdf.isBookReadDirectionR2L())
			{
				ratio = localPointF.x - (this.pageLayout.offsetX - this.pageLayout.getPageWidth());
			}
			else
			{
				ratio = this.pageLayout.getRight() + this.pageLayout.getPageWidth() - localPointF.x;
			}
			float ratio2 = ratio / (this.pageLayout.getPageWidth() * 2);
			int i = 2;
			if (this.forward) {
				i = 1;
			}
			drawFoldedPage(paramCanvas, paramPageRenderer, localPointF, i, ratio2);
		}
	}

	@Override
	public void setTouchOffset(PointF touchOffset){
		this.touchOffset = touchOffset;
		setAnimating(true);
	}

	@Override
	public FoldState getFoldState(){
		return this.foldState;
	}

	@Override
	public void beginDrag(PointF paramPointF){
		if ((this.forward && !this.pdf.hasNextPage())  || (!this.forward && !this.pdf.hasPrevPage())) {
			return;
		}
		this.foldState = new FoldState();
		this.foldState.direction = (this.forward ? 1 : 2);
		this.foldState.phase = 2;
		this.foldState.point = paramPointF;
		if (this.touchOffset != null)
		{
			paramPointF.x += this.touchOffset.x;
			paramPointF.y += this.touchOffset.y;
			this.touchOffset = null;
		}
		setAnimating(true);
		this.view.getInteractionService().addAnimator(this);
	}

	/**
	 * Draws the folded page: the page under the fold, the mirrored back side of the
	 * folded flap and the shadows along the fold line.
	 *
	 * @param canvas
	 * @param renderer
	 * @param pt corner point of the folded page
	 * @param foldMod fold direction (1: next page, 2: previous page)
	 * @param progress fold progress
	 */
	public void drawFoldedPage(Canvas canvas, PageRenderer renderer, PointF pt, int foldMod, float progress)
	{
		// folded corner, origin of the mirrored back side
		PointF pointB = pt;
		// folded flap
		Path drawingRecyclePath = null;
		// clip for the page under the fold
		Path maskPath0 = null;
		// shadow along the fold line
		Path shadowMaskPath = null;
		// fold line end points
		PointF lineStart = null;
		PointF lineEnd = null;
		// Both reading-direction branches set this before the drawRect they share at the end, so
		// Java's definite-assignment rule is met.
		float nowWidth;

		// LTR
		if (!pdf.isBookReadDirectionR2L()) {
			// LTR folds pivot on the bottom-right corner. Corners come from the viewport rect:
			// LB=(left,top), RB=(right,top), LC=(left,bottom), RC=(right,bottom).
			RectF pageViewRect = this.pageLayout.getViewportRect();

			PointF pointLB = new PointF(pageViewRect.left, pageViewRect.top);
			PointF pointRB = new PointF(pageViewRect.right, pageViewRect.top);
			PointF pointLC = new PointF(pageViewRect.left, pageViewRect.bottom);
			PointF pointRC = new PointF(pageViewRect.right, pageViewRect.bottom);

			// pointA is the midpoint of the dragged corner and RC, and the fold line passes
			// through it at renderAngle. renderAngle is built from the asin of A's vertical offset
			// from RC over their distance.
			PointF pointA = GeometryUtils.midPointBetween(pt, pointRC);
			double renderAngle = 2 * Math.PI - (Math.PI / 2 - Math.asin((pointRC.y - pointA.y) / GeometryUtils.pointDistance(pointRC, pointA)));

			// The fold line is crossed with the four edge lines: intersection1 is on the left
			// edge, intersection2 on the right, pointC on the top and pointD on the bottom. Which
			// crossings fall inside the rect decides the case below.
			PointF intersection1 = GeometryUtils.findIntersection(pointLB, pointLC, pointA, renderAngle);
			PointF intersection2 = GeometryUtils.findIntersection(pointRB, pointRC, pointA, renderAngle);
			PointF pointC = GeometryUtils.findIntersection(pointLB, pointRB, pointA, renderAngle);
			PointF pointD = GeometryUtils.findIntersection(pointLC, pointRC, pointA, renderAngle);

			// fold line crosses the left edge
			if ((intersection1.y >= pageViewRect.top) && (intersection1.y <= pageViewRect.bottom))
			{
				if (pt.y < pageViewRect.bottom){
					// pointB is RC reflected through the epPoint result, B = 2E - RC. For example
					// E=(300,900) and RC=(400,1000) give B=(200,800).
					PointF lerPointepPoint = GeometryUtils.epPoint(pointLC, intersection2, pointRC);
					pointB = new PointF(lerPointepPoint.x - (pointRC.x - lerPointepPoint.x), lerPointepPoint.y - (pointRC.y - lerPointepPoint.y));
					drawingRecyclePath = new Path();
					drawingRecyclePath.moveTo(pointB.x, pointB.y);
					drawingRecyclePath.lineTo(intersection2.x, intersection2.y);
					drawingRecyclePath.lineTo(pointLC.x, pointLC.y);
					// The closed triangle RC, intersection2, LC is appended to the path returned
					// here, forming the region the fold shadow is clipped to.
					shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pointB.x, pointB.y);
					shadowMaskPath.moveTo(pointRC.x, pointRC.y);
					shadowMaskPath.lineTo(intersection2.x, intersection2.y);
					shadowMaskPath.lineTo(pointLC.x, pointLC.y);
					shadowMaskPath.lineTo(pointRC.x, pointRC.y);

					// For a next-page fold the page under the fold is clipped to the shadow
					// region. For a previous-page fold it is clipped to the polygon LB, RB,
					// intersection2, LC instead.
					if (foldMod == 1){
						maskPath0 = shadowMaskPath;
					}else if ((foldMod == 2)){
						maskPath0 = new Path();
						maskPath0.moveTo(pointLB.x, pointLB.y);
						maskPath0.lineTo(pointRB.x, pointRB.y);
						maskPath0.lineTo(intersection2.x, intersection2.y);
						maskPath0.lineTo(pointLC.x, pointLC.y);
						maskPath0.lineTo(pointLB.x, pointLB.y);
					}
					// The fold line's end points, used to orient both shadow bands and, together
					// with pointB, the back side.
					lineStart = pointLC;
					lineEnd = intersection2;
				}else{
					// Here the corner is at or below the bottom edge. RB is reflected through the
					// epPoint result to give mirroredTop, and the line from LB through
					// intersection2 is cut with the bottom edge. pointB then comes from a second
					// epPoint on those points.
					PointF epPointLerLineF = GeometryUtils.epPoint(pointLB, intersection2, pointRB);
					PointF mirroredTop = new PointF(epPointLerLineF.x - (pointRB.x - epPointLerLineF.x), epPointLerLineF.y - pointRB.y + epPointLerLineF.y);
					PointF lerPointCalc2 = GeometryUtils.lineIntersection(pointLB, intersection2, pointLC, pointRC);
					pointB = GeometryUtils.epPoint(mirroredTop, intersection2, lerPointCalc2);
					drawingRecyclePath = new Path();
					drawingRecyclePath.moveTo(pointB.x, pointB.y);
					drawingRecyclePath.lineTo(lerPointCalc2.x, lerPointCalc2.y);
					drawingRecyclePath.lineTo(pointLB.x, pointLB.y);
					drawingRecyclePath.lineTo(mirroredTop.x, mirroredTop.y);
					shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pointB.x, pointB.y);
					shadowMaskPath.moveTo(pointRC.x, pointRC.y);
					shadowMaskPath.lineTo(pointRB.x, pointRB.y);
					shadowMaskPath.lineTo(pointLB.x, pointLB.y);
					shadowMaskPath.lineTo(lerPointCalc2.x, lerPointCalc2.y);
					shadowMaskPath.lineTo(pointRC.x, pointRC.y);

					if (foldMod == 1){
						maskPath0 = shadowMaskPath;
					}else if ((foldMod == 2)){
						maskPath0 = new Path();
						maskPath0.moveTo(pointLB.x, pointLB.y);
						maskPath0.lineTo(pointLC.x, pointLC.y);
						maskPath0.lineTo(lerPointCalc2.x, lerPointCalc2.y);
						maskPath0.lineTo(pointLB.x, pointLB.y);
					}
					lineStart = lerPointCalc2;
					lineEnd = pointLB;
				}
			}else if ((intersection2.y >= pageViewRect.top) && (intersection2.y <= pageViewRect.bottom) && (pointD.x >= pageViewRect.left) && (pointD.x <= pageViewRect.right)){
				drawingRecyclePath = new Path();
				drawingRecyclePath.moveTo(pt.x, pt.y);
				drawingRecyclePath.lineTo(intersection2.x, intersection2.y);
				drawingRecyclePath.lineTo(pointD.x, pointD.y);
				shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pt.x, pt.y);
				shadowMaskPath.moveTo(pointRC.x, pointRC.y);
				shadowMaskPath.lineTo(intersection2.x, intersection2.y);
				shadowMaskPath.lineTo(pointD.x, pointD.y);
				shadowMaskPath.lineTo(pointRC.x, pointRC.y);

				if (foldMod == 1){
					maskPath0 = shadowMaskPath;
				}else if ((foldMod == 2)){
					maskPath0 = new Path();
					maskPath0.moveTo(pointLB.x, pointLB.y);
					maskPath0.lineTo(pointRB.x, pointRB.y);
					maskPath0.lineTo(intersection2.x, intersection2.y);
					maskPath0.lineTo(pointD.x, pointD.y);
					maskPath0.lineTo(pointLC.x, pointLC.y);
					maskPath0.lineTo(pointLB.x, pointLB.y);
				}
				lineStart = pointD;
				lineEnd = intersection2;

			}else if ((intersection2.y < pageViewRect.top) && (pointD.x >= pageViewRect.left) && (pointD.x <= pageViewRect.right)){
				PointF curlPos5Left = GeometryUtils.epPoint(pt, intersection2, pointC);
				drawingRecyclePath = new Path();
				drawingRecyclePath.moveTo(pt.x, pt.y);
				drawingRecyclePath.lineTo(pointD.x, pointD.y);
				drawingRecyclePath.lineTo(pointC.x, pointC.y);
				drawingRecyclePath.lineTo(curlPos5Left.x, curlPos5Left.y);
				shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pt.x, pt.y);
				shadowMaskPath.moveTo(pointRC.x, pointRC.y);
				shadowMaskPath.lineTo(pointRB.x, pointRB.y);
				shadowMaskPath.lineTo(pointC.x, pointC.y);
				shadowMaskPath.lineTo(pointD.x, pointD.y);
				shadowMaskPath.lineTo(pointRC.x, pointRC.y);

				if (foldMod == 1){
					maskPath0 = shadowMaskPath;
				}else if ((foldMod == 2)){
					maskPath0 = new Path();
					maskPath0.moveTo(pointLB.x, pointLB.y);
					maskPath0.lineTo(pointC.x, pointC.y);
					maskPath0.lineTo(pointD.x, pointD.y);
					maskPath0.lineTo(pointLC.x, pointLC.y);
					maskPath0.lineTo(pointLB.x, pointLB.y);
				}
				lineStart = pointD;
				lineEnd = pointC;

			}else if ((intersection2.y > pageViewRect.bottom) && (pointD.x >= pageViewRect.left) && (pointD.x <= pageViewRect.right)){
				PointF LerTmpB1 = GeometryUtils.epPoint(pt, intersection2, pointC);
				drawingRecyclePath = new Path();
				drawingRecyclePath.moveTo(pt.x, pt.y);
				drawingRecyclePath.lineTo(pointD.x, pointD.y);
				drawingRecyclePath.lineTo(pointC.x, pointC.y);
				drawingRecyclePath.lineTo(LerTmpB1.x, LerTmpB1.y);
				shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pt.x, pt.y);
				shadowMaskPath.moveTo(pointRC.x, pointRC.y);
				shadowMaskPath.lineTo(pointRB.x, pointRB.y);
				shadowMaskPath.lineTo(pointC.x, pointC.y);
				shadowMaskPath.lineTo(pointD.x, pointD.y);
				shadowMaskPath.lineTo(pointRC.x, pointRC.y);

				if (foldMod == 1){
					maskPath0 = shadowMaskPath;
				}else if ((foldMod == 2)){
					maskPath0 = new Path();
					maskPath0.moveTo(pointLB.x, pointLB.y);
					maskPath0.lineTo(pointC.x, pointC.y);
					maskPath0.lineTo(pointD.x, pointD.y);
					maskPath0.lineTo(pointLC.x, pointLC.y);
					maskPath0.lineTo(pointLB.x, pointLB.y);
				}
				lineStart = pointD;
				lineEnd = pointC;
			}

			// When no case matched, nothing is drawn this frame.
			if ((drawingRecyclePath == null) || (maskPath0 == null) || (shadowMaskPath == null)){
				return;
			}

			// The page under the fold is clipped to maskPath0 and drawn in page-local coordinates
			// after moving to the page origin.
			canvas.save();
			canvas.clipPath(maskPath0);
			canvas.translate(this.pageLayout.offsetX, this.pageLayout.offsetY);

			int curPage;
			// A next-page fold shows the page ahead, two ahead in multi-page mode when that page
			// is valid. A previous-page fold shows the page behind by the same rule, and any other
			// mode falls back to page 0.
			if (foldMod == 1)
			{
				if(this.pdf.getMultiplConfigurationService().isMultiplePageMode()){
					if(this.pdf.isValidPage(this.pdf.getPage() + 2)){
						curPage = this.pdf.getPage() + 2;
					}else{
						curPage = this.pdf.getPage() + 1;
					}
				}else{
					curPage = this.pdf.getPage() + 1;
				}

			} else if (foldMod == 2)
			{
				if(this.pdf.getMultiplConfigurationService().isMultiplePageMode()){
					if(this.pdf.isValidPage(this.pdf.getPage() - 2)){
						curPage = this.pdf.getPage() - 2;
					}else{
						curPage = this.pdf.getPage() - 1;
					}
				}else{
					curPage = this.pdf.getPage() - 1;
				}
			}
			else
			{
				curPage = 0;
			}
			// The tile's first bitmap is stretched to the page size as a backdrop, with white used
			// while no usable bitmap exists. renderer.drawPage then draws the page on top at the
			// current zoom.
			PageTiles tile = this.pageLayout.getTile(curPage, false);
			Bitmap localBitmap2;
			if (tile != null) {
				localBitmap2 = tile.getFirstBitmap();
			} else {
				localBitmap2 = null;
			}
			if ((localBitmap2 == null) || (localBitmap2.isRecycled())){
				// no bitmap yet: white page
				canvas.drawARGB(255, 255, 255, 255);
			}else{

				RectF src = new RectF(0, 0, this.pageLayout.getPageWidth(), this.pageLayout.getPageHeight());
				if (!src.isEmpty()){
					Rect localRect1 = new Rect(0, 0, localBitmap2.getWidth(), localBitmap2.getHeight());
					canvas.drawBitmap(localBitmap2, localRect1, src, null);
				}
			}
			renderer.drawPage(canvas, curPage, this.pageLayout.getZoom(), 0.0F, 0.0F);
			canvas.restore();
			// Previous-page folds past page 2, on a page narrower than the surface, get an
			// edgePaint strip 40 units wide and one page tall just inside the page's left edge.
			// The rotate about the top-left followed by the translate makes the rect's x axis run
			// down the page.
			if ((foldMod == 2) && (this.pdf.getPage() > 2) && (this.pageLayout.getPageWidth() < this.surface.width - 1)){
				canvas.save();
				canvas.rotate(-90.0F, this.pageLayout.offsetX, this.pageLayout.offsetY);
				canvas.translate(this.pageLayout.offsetX, this.pageLayout.offsetY);
				canvas.drawRect(new RectF(0 - this.pageLayout.getPageHeight(), 0, 0, 40), this.edgePaint);
				canvas.restore();
			}

			// When RENDER_PAGEBOX is set, the page rect is outlined as well.
			if (LibConfiguration.RENDER_PAGEBOX){
				canvas.drawRect(this.pageLayout.getViewportRect(), this.pageBoxPaint);
			}

			// back side of the folded flap
			if(LibConfiguration.PAGE_FOLDING_REFLECTION) {
				// The flap shows the page being turned: the current page for a next-page fold, and
				// for a previous-page fold the page behind, two back in multi-page mode when
				// valid.
				if (foldMod == 1)
				{
					curPage = this.pdf.getPage();
				}
				else if (foldMod == 2)
				{

					if(this.pdf.getMultiplConfigurationService().isMultiplePageMode()){
						if(this.pdf.isValidPage(this.pdf.getPage() - 2)){
							curPage = this.pdf.getPage() - 2;
						}else{
							curPage = this.pdf.getPage() - 1;
						}
					}else{
						curPage = this.pdf.getPage() - 1;
					}
				}
				else
				{
					curPage = 0;
				}
				PageTiles curLayoutTile = this.pageLayout.getTile(curPage, false);
				Bitmap backgroundFoldedPageBmp;
				if (curLayoutTile != null){
					backgroundFoldedPageBmp = curLayoutTile.getFirstBitmap();
				}else{
					backgroundFoldedPageBmp = null;
				}
				canvas.save();
				canvas.clipPath(drawingRecyclePath);
				// The back side is drawn mirrored inside the flap clip. The canvas moves to
				// pointB, turns toward lineStart, shifts by (width, -height) and flips
				// horizontally with scale(-1,1).
				float linePos4Left = lineStart.x - pointB.x;
				float angle2ByRight = (float)GeometryUtils.toDegrees(Math.atan2(lineStart.y - pointB.y, linePos4Left));
				canvas.translate(pointB.x, pointB.y);
				canvas.rotate(angle2ByRight);
				canvas.translate(this.pageLayout.getPageWidth(), -this.pageLayout.getPageHeight());
				canvas.scale(-1, 1);

				if ((backgroundFoldedPageBmp != null) && (!backgroundFoldedPageBmp.isRecycled())){
					RectF localRectF1 = new RectF(0, 0, this.pageLayout.getPageWidth(), this.pageLayout.getPageHeight());
					if (!localRectF1.isEmpty()){
						Rect localRect2 = new Rect(0, 0, backgroundFoldedPageBmp.getWidth(), backgroundFoldedPageBmp.getHeight());
						canvas.drawBitmap(backgroundFoldedPageBmp, localRect2, localRectF1, null);
					}
				}
				renderer.drawPage(canvas, curPage, this.pageLayout.getZoom(), 0.0F, 0.0F);
				canvas.restore();
				{
					// The flap is then tinted with shadowPaint. With fading on, next-page folds
					// use progress and previous-page folds 1-progress, times 255*15; progress 0.02
					// gives 76. That value replaces the configured alpha only when it is not
					// larger, negatives become 0, and the paint gets 255 minus the result, here
					// 179.
					int alphaValue = LibConfiguration.PAGE_FOLDING_REFLECTION_ALPHA;

					if (LibConfiguration.PAGE_FOLDING_FADE){
						int newImageWidth = (int)((foldMod == 1 ? progress : 1-progress) * 255 * 15);
						if ((newImageWidth <= alphaValue)){
							if ((newImageWidth < 0)){
								alphaValue = 0;
							}else{
								alphaValue = newImageWidth;
							}
						}
						alphaValue = 255 - alphaValue;
						this.shadowPaint.setAlpha(alphaValue);
					}
					canvas.drawPath(drawingRecyclePath, this.shadowPaint);
				}
			} else {
				// Without reflection the flap is filled plain white.
				canvas.save();
				canvas.clipPath(drawingRecyclePath);
				canvas.drawColor(Color.WHITE);
				canvas.restore();

			}

			// shadow along the fold line
			canvas.save();
			// Draws the fold shadow: the canvas turns about lineStart to the fold line's angle and
			// a 40-unit edgePaint band runs from 20 before lineStart to 20 past lineEnd. lineStart
			// (0,100) and lineEnd (100,0) give -45 degrees and a band from -20 to about 161.4.
			canvas.clipPath(shadowMaskPath);
			float linePos1Left = lineEnd.x - lineStart.x;
			float linePos2Left = lineEnd.y - lineStart.y;
			float lineLength = GeometryUtils.pointDistance(lineStart, lineEnd);
			float angleLeft =  (float)GeometryUtils.toDegrees(Math.atan2(linePos2Left, linePos1Left));
			canvas.rotate(angleLeft, lineStart.x, lineStart.y);
			canvas.translate(lineStart.x, lineStart.y);
			nowWidth = lineLength + 20;
			canvas.drawRect(-20, 0, nowWidth, 40, this.edgePaint);
			canvas.restore();
			// mirrored shadow on the folded flap
			canvas.save();
			// The flap-side band uses the same rotation, and scale(1,-1) flips it across the fold
			// line. This save stays open; the drawRect and restore after both branches complete
			// it.
			canvas.clipPath(drawingRecyclePath);
			canvas.rotate(angleLeft, lineStart.x, lineStart.y);
			canvas.translate(lineStart.x, lineStart.y);
			canvas.scale(1, -1);

		}else{
			// R2L mirrors the geometry around the bottom-left corner LC; here renderAngle is π/2 -
			// asin(...), while LTR uses 2π minus that value.
			RectF pageViewRect = this.pageLayout.getViewportRect();

			PointF pointLB = new PointF(pageViewRect.left, pageViewRect.top);
			PointF pointRB = new PointF(pageViewRect.right, pageViewRect.top);
			PointF pointLC = new PointF(pageViewRect.left, pageViewRect.bottom);
			PointF pointRC = new PointF(pageViewRect.right, pageViewRect.bottom);
			PointF pointA = GeometryUtils.midPointBetween(pt, pointLC);

			double renderAngle = Math.PI / 2 - Math.asin((pointLC.y - pointA.y) / GeometryUtils.pointDistance(pointLC, pointA));

			PointF intersection1 = GeometryUtils.findIntersection(pointLB, pointLC, pointA, renderAngle);
			PointF intersection2 = GeometryUtils.findIntersection(pointRB, pointRC, pointA, renderAngle);
			PointF pointC = GeometryUtils.findIntersection(pointLB, pointRB, pointA, renderAngle);
			PointF pointD = GeometryUtils.findIntersection(pointLC, pointRC, pointA, renderAngle);

			// fold line crosses the right edge
			if ((intersection2.y >= pageViewRect.top) && (intersection2.y <= pageViewRect.bottom))
			{
				if (pt.y < pageViewRect.bottom)
				{
					PointF localPointF12 = GeometryUtils.epPoint(pointRC, intersection1, pointLC);
					pointB = new PointF(localPointF12.x - pointLC.x + localPointF12.x, localPointF12.y - (pointLC.y - localPointF12.y));

					drawingRecyclePath = new Path();
					drawingRecyclePath.moveTo(pointB.x, pointB.y);
					drawingRecyclePath.lineTo(intersection1.x, intersection1.y);
					drawingRecyclePath.lineTo(pointRC.x, pointRC.y);
					shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pointB.x, pointB.y);
					shadowMaskPath.moveTo(pointLC.x, pointLC.y);
					shadowMaskPath.lineTo(intersection1.x, intersection1.y);
					shadowMaskPath.lineTo(pointRC.x, pointRC.y);
					shadowMaskPath.lineTo(pointLC.x, pointLC.y);

					if (foldMod == 1){
						maskPath0 = shadowMaskPath;
					}else if ((foldMod == 2)){
						maskPath0 = new Path();
						maskPath0.moveTo(pointLB.x, pointLB.y);
						maskPath0.lineTo(pointRB.x, pointRB.y);
						maskPath0.lineTo(pointRC.x, pointRC.y);
						maskPath0.lineTo(intersection1.x, intersection1.y);
						maskPath0.lineTo(pointLB.x, pointLB.y);
					}
					lineStart = intersection1;
					lineEnd = pointRC;
				}
				else
				{
					// LB is reflected through the epPoint result to give mirroredTop, and the line
					// from RB through intersection1 is cut with the bottom edge.
					PointF pointLerLineF = GeometryUtils.epPoint(pointRB, intersection1, pointLB);
					PointF mirroredTop = new PointF(pointLerLineF.x - pointLB.x + pointLerLineF.x, pointLerLineF.y - pointRB.y + pointLerLineF.y);
					PointF pointLerLineCalc = GeometryUtils.lineIntersection(pointRB, intersection1, pointLC, pointRC);
					pointB = GeometryUtils.epPoint(mirroredTop, intersection1, pointLerLineCalc);

					drawingRecyclePath = new Path();
					drawingRecyclePath.moveTo(pointB.x, pointB.y);
					drawingRecyclePath.lineTo(pointLerLineCalc.x, pointLerLineCalc.y);
					drawingRecyclePath.lineTo(pointRB.x, pointRB.y);
					drawingRecyclePath.lineTo(mirroredTop.x, mirroredTop.y);
					shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pointB.x, pointB.y);
					shadowMaskPath.moveTo(pointLC.x, pointLC.y);
					shadowMaskPath.lineTo(pointLB.x, pointLB.y);
					shadowMaskPath.lineTo(pointRB.x, pointRB.y);
					shadowMaskPath.lineTo(pointLerLineCalc.x, pointLerLineCalc.y);
					shadowMaskPath.lineTo(pointLC.x, pointLC.y);

					if (foldMod == 1){
						maskPath0 = shadowMaskPath;
					}else if ((foldMod == 2)){
						maskPath0 = new Path();
						maskPath0.moveTo(pointRB.x, pointRB.y);
						maskPath0.lineTo(pointRC.x, pointRC.y);
						maskPath0.lineTo(pointLerLineCalc.x, pointLerLineCalc.y);
						maskPath0.lineTo(pointRB.x, pointRB.y);
					}
					lineStart = pointRB;
					lineEnd = pointLerLineCalc;
				}
			}
			else if ((intersection1.y >= pageViewRect.top) && (intersection1.y <= pageViewRect.bottom) && (pointD.x >= pageViewRect.left) && (pointD.x <= pageViewRect.right))
			{
				drawingRecyclePath = new Path();
				drawingRecyclePath.moveTo(pt.x, pt.y);
				drawingRecyclePath.lineTo(intersection1.x, intersection1.y);
				drawingRecyclePath.lineTo(pointD.x, pointD.y);
				shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pt.x, pt.y);
				shadowMaskPath.moveTo(pointLC.x, pointLC.y);
				shadowMaskPath.lineTo(intersection1.x, intersection1.y);
				shadowMaskPath.lineTo(pointD.x, pointD.y);
				shadowMaskPath.lineTo(pointLC.x, pointLC.y);
				if (foldMod == 1){
					maskPath0 = shadowMaskPath;
				}else if ((foldMod == 2)){
					maskPath0 = new Path();
					maskPath0.moveTo(pointLB.x, pointLB.y);
					maskPath0.lineTo(pointRB.x, pointRB.y);
					maskPath0.lineTo(pointRC.x, pointRC.y);
					maskPath0.lineTo(pointD.x, pointD.y);
					maskPath0.lineTo(intersection1.x, intersection1.y);
					maskPath0.lineTo(pointLB.x, pointLB.y);
				}
				lineStart = intersection1;
				lineEnd = pointD;
			}
			else if ((intersection1.y < pageViewRect.top) && (pointD.x >= pageViewRect.left) && (pointD.x <= pageViewRect.right)){
				PointF LerTmpB12 = GeometryUtils.epPoint(pt, intersection1, pointC);
				drawingRecyclePath = new Path();
				drawingRecyclePath.moveTo(pt.x, pt.y);
				drawingRecyclePath.lineTo(pointD.x, pointD.y);
				drawingRecyclePath.lineTo(pointC.x, pointC.y);
				drawingRecyclePath.lineTo(LerTmpB12.x, LerTmpB12.y);
				shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pt.x, pt.y);
				shadowMaskPath.moveTo(pointLC.x, pointLC.y);
				shadowMaskPath.lineTo(pointLB.x, pointLB.y);
				shadowMaskPath.lineTo(pointC.x, pointC.y);
				shadowMaskPath.lineTo(pointD.x, pointD.y);
				shadowMaskPath.lineTo(pointLC.x, pointLC.y);

				if (foldMod == 1){
					maskPath0 = shadowMaskPath;
				}else if ((foldMod == 2)){
					maskPath0 = new Path();
					maskPath0.moveTo(pointRB.x, pointRB.y);
					maskPath0.lineTo(pointC.x, pointC.y);
					maskPath0.lineTo(pointD.x, pointD.y);
					maskPath0.lineTo(pointRC.x, pointRC.y);
					maskPath0.lineTo(pointRB.x, pointRB.y);
				}
				lineStart = pointC;
				lineEnd = pointD;
			}
			else if ((intersection1.y > pageViewRect.bottom) && (pointD.x >= pageViewRect.left) && (pointD.x <= pageViewRect.right))
			{
				PointF LerTmpB1 = GeometryUtils.epPoint(pt, intersection1, pointC);
				drawingRecyclePath = new Path();
				drawingRecyclePath.moveTo(pt.x, pt.y);
				drawingRecyclePath.lineTo(pointD.x, pointD.y);
				drawingRecyclePath.lineTo(pointC.x, pointC.y);
				drawingRecyclePath.lineTo(LerTmpB1.x, LerTmpB1.y);
				shadowMaskPath = androidx.constraintlayout.core.widgets.analyzer.e_2.b(drawingRecyclePath, pt.x, pt.y);
				shadowMaskPath.moveTo(pointLC.x, pointLC.y);
				shadowMaskPath.lineTo(pointLB.x, pointLB.y);
				shadowMaskPath.lineTo(pointC.x, pointC.y);
				shadowMaskPath.lineTo(pointD.x, pointD.y);
				shadowMaskPath.lineTo(pointLC.x, pointLC.y);

				if (foldMod == 1){
					maskPath0 = shadowMaskPath;
				}
				else if ((foldMod == 2)){
					maskPath0 = new Path();
					maskPath0.moveTo(pointRB.x, pointRB.y);
					maskPath0.lineTo(pointC.x, pointC.y);
					maskPath0.lineTo(pointD.x, pointD.y);
					maskPath0.lineTo(pointRC.x, pointRC.y);
					maskPath0.lineTo(pointRB.x, pointRB.y);
				}
				lineStart = pointC;
				lineEnd = pointD;
			}

			// When no case matched, nothing is drawn this frame.
			if ((drawingRecyclePath == null) || (maskPath0 == null) || (shadowMaskPath == null)){
				return;
			}


			canvas.save();
			canvas.clipPath(maskPath0);
			canvas.translate(this.pageLayout.offsetX, this.pageLayout.offsetY);

			int curPage;
			if (foldMod == 1)
			{
				if(this.pdf.getMultiplConfigurationService().isMultiplePageMode()){
					if(this.pdf.isValidPage(this.pdf.getPage() + 2)){
						curPage = this.pdf.getPage() + 2;
					}else{
						curPage = this.pdf.getPage() + 1;
					}
				}else{
					curPage = this.pdf.getPage() + 1;
				}

			} else if (foldMod == 2)
			{
				if(this.pdf.getMultiplConfigurationService().isMultiplePageMode()){
					if(this.pdf.isValidPage(this.pdf.getPage() - 2)){
						curPage = this.pdf.getPage() - 2;
					}else{
						curPage = this.pdf.getPage() - 1;
					}
				}else{
					curPage = this.pdf.getPage() - 1;
				}
			}
			else
			{
				curPage = 0;
			}

			PageTiles tile = this.pageLayout.getTile(curPage, false);
			Bitmap localBitmap2;
			if (tile != null) {
				localBitmap2 = tile.getFirstBitmap();
			} else {
				localBitmap2 = null;
			}
			if ((localBitmap2 == null) || (localBitmap2.isRecycled())){
				// no bitmap yet: white page
				canvas.drawARGB(255, 255, 255, 255);
			}else{

				RectF src = new RectF(0, 0, this.pageLayout.getPageWidth(), this.pageLayout.getPageHeight());
				if (!src.isEmpty()){
					Rect localRect1 = new Rect(0, 0, localBitmap2.getWidth(), localBitmap2.getHeight());
					canvas.drawBitmap(localBitmap2, localRect1, src, null);
				}
			}
			renderer.drawPage(canvas, curPage, this.pageLayout.getZoom(), 0.0F, 0.0F);
			canvas.restore();

			// The previous-page edge strip sits just inside the page's right edge here;
			// scale(1,-1) turns the rect toward the page interior.
			if ((foldMod == 2) && (this.pdf.getPage() > 2) && (this.pageLayout.getPageWidth() < this.surface.width - 1)){
				canvas.save();
				canvas.rotate(-90.0F, this.pageLayout.getRight(), this.pageLayout.offsetY);
				canvas.translate(this.pageLayout.getRight(), this.pageLayout.offsetY);
				canvas.scale(1, -1.0F);
				canvas.drawRect(new RectF(0 - this.pageLayout.getPageHeight(), 0, 0, 40), this.edgePaint);
				canvas.restore();
			}
			if (LibConfiguration.RENDER_PAGEBOX){
				canvas.drawRect(this.pageLayout.getViewportRect(), this.pageBoxPaint);
			} 

			// back side of the folded flap
			if(LibConfiguration.PAGE_FOLDING_REFLECTION) {
				// Chooses the flap's page by the same rule as in LTR.
				if (foldMod == 1)
				{
					curPage = this.pdf.getPage();
				}
				else if (foldMod == 2)
				{
					if(this.pdf.getMultiplConfigurationService().isMultiplePageMode()){
						if(this.pdf.isValidPage(this.pdf.getPage() - 2)){
							curPage = this.pdf.getPage() - 2;
						}else{
							curPage = this.pdf.getPage() - 1;
						}
					}else{
						curPage = this.pdf.getPage() - 1;
					}
				}
				else
				{
					curPage = 0;
				}	

				PageTiles curLayoutTile3 = this.pageLayout.getTile(curPage, false);
				Bitmap backgroundFoldedPageBmp;
				if (curLayoutTile3 != null){
					backgroundFoldedPageBmp = curLayoutTile3.getFirstBitmap();

				}
				else{
					backgroundFoldedPageBmp = null;
				}
				canvas.save();				
				canvas.clipPath(drawingRecyclePath);

				// Here the back side faces the direction from pointB to lineEnd, shifts down one
				// page height and is flipped vertically with scale(1,-1).
				float linePos4Right = lineEnd.x - pointB.x;
				float angle2ByRight = (float)GeometryUtils.toDegrees(Math.atan2(lineEnd.y - pointB.y, linePos4Right));

				canvas.translate(pointB.x, pointB.y);
				canvas.rotate(angle2ByRight);	
				canvas.translate(0, this.pageLayout.getPageHeight());	
				canvas.scale(1, -1);

				if ((backgroundFoldedPageBmp != null) && (!backgroundFoldedPageBmp.isRecycled())){
					RectF localRectF1 = new RectF(0, 0, this.pageLayout.getPageWidth(), this.pageLayout.getPageHeight());
					if (!localRectF1.isEmpty()){
						Rect localRect2 = new Rect(0, 0, backgroundFoldedPageBmp.getWidth(), backgroundFoldedPageBmp.getHeight());
						canvas.drawBitmap(backgroundFoldedPageBmp, localRect2, localRectF1, null);
					}
				}
				renderer.drawPage(canvas, curPage, this.pageLayout.getZoom(), 0.0F, 0.0F);
				canvas.restore();
				{
					int alphaValue = LibConfiguration.PAGE_FOLDING_REFLECTION_ALPHA;

					// Uses the same fade formula and clamping as the LTR branch.
					if (LibConfiguration.PAGE_FOLDING_FADE){
						int newImageWidth = (int)((foldMod == 1 ? progress : 1-progress) * 255  * 15);
						if ((newImageWidth <= alphaValue)){
							if ((newImageWidth < 0)){
								alphaValue = 0;
							}else{
								alphaValue = newImageWidth;
							}
						}
						alphaValue = 255 - alphaValue;
						this.shadowPaint.setAlpha(alphaValue);
					}
					canvas.drawPath(drawingRecyclePath, this.shadowPaint);
				}
			} else {
				// fix white bg
				canvas.save();
				canvas.clipPath(drawingRecyclePath);
				canvas.drawColor(Color.WHITE);
				canvas.restore();				

			}

			// shadow along the fold line
			canvas.save();
			canvas.clipPath(shadowMaskPath);
			// Draws the same fold-line band, oriented from lineStart toward lineEnd.
			float linePos1Left = lineEnd.x - lineStart.x;
			float linePos2Left = lineEnd.y - lineStart.y;
			float lineLength = GeometryUtils.pointDistance(lineEnd, lineStart);
			float angleLeft =  (float)GeometryUtils.toDegrees(Math.atan2(linePos2Left, linePos1Left));
			canvas.rotate(angleLeft, lineStart.x, lineStart.y);
			canvas.translate(lineStart.x, lineStart.y);
			nowWidth = lineLength + 20;
			canvas.drawRect(-20, 0, nowWidth, 40, this.edgePaint);
			canvas.restore();
			// mirrored shadow on the folded flap
			canvas.save();
			// Opens the flipped, flap-clipped frame that the shared code below draws into.
			canvas.clipPath(drawingRecyclePath);
			canvas.rotate(angleLeft, lineStart.x, lineStart.y);
			canvas.translate(lineStart.x, lineStart.y);
			canvas.scale(1, -1);
		}

		// Shared by both branches: draws the flap-side band in the flipped frame set up above,
		// closes that save, then outlines the flap with pageBoxPaint.
		canvas.drawRect(-20, 0, nowWidth, 40, this.edgePaint);
		canvas.restore();
		canvas.drawPath(drawingRecyclePath, this.pageBoxPaint);
    }

	public void setAnimating(boolean value){
		// Only a change from false to true does more than store the flag. It reads the current
		// page from the listener view's PageEventDispatcher and runs a PageEventTask for it
		// through ThreadUtil.checkAndRunOnUiThread. Setting true twice fires the event once, and
		// setting false fires nothing.
		boolean gainedAnimation = !this.animating && value;
		this.animating = value;
		if (gainedAnimation) {
			FoldListener foldListener = this.listener;
			if (foldListener != null) {
				PageEventDispatcher binding = ((FoldAnimationHost.Listener) foldListener).view.pageEventDispatcher;
				int currentPage = binding.pdf.getPage();
				ThreadUtil.checkAndRunOnUiThread(new PageEventTask(binding, currentPage, 0));
			}
		}
	}
	
}

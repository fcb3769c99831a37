/*
 * Computes where a page should sit in the viewport and moves it there, either at once or as an
 * animation stepped by other code. computePosition keeps a page smaller than the viewport centred
 * and keeps a larger one with no gap at its edges. The exception is the scroll axis in continuous
 * mode while the page is on screen. apply writes the target into the controller's offsets, while
 * start, setTarget and scrollBy only store a target, set progress to 0.3 and mark the animator
 * running.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import app.android.util.GeometryUtils;

/**
 * Page animator
 *
 */
public final class PageLayoutAnimator {

	public PageLayoutController item;
	public ViewportSize view;
	
	public ArrayList history;
	
	public boolean queued;

	public float progress;
	
	public float targetX, targetY, lastX, lastY;
		
	public boolean running;
			
	public PageLayoutAnimator(ViewportSize viewportSize, PageLayoutController pip) {
		this.view = viewportSize;
		this.item = pip;
		this.history = new ArrayList();
	}
	
	public void computePosition() {
		
		// Whether the page is on screen decides if continuous scrolling may leave an offset free.
		boolean inView = RectF.intersects(view.getBounds(), item.getViewportRect());
		
		targetX = item.offsetX;
		targetY = item.offsetY;
		
		// Direction 3 frees x and direction 2 frees y, but only in continuous mode for a visible
		// page.
		boolean shouldFixOffsetX = 
				!(inView
				&& item.getConfigService().isContinuousMode()
				&& item.getConfigService().getScrollDirection() == 3);
		
		boolean shouldFixOffsetY =
				!(inView
				&& item.getConfigService().isContinuousMode()
				&& item.getConfigService().getScrollDirection() == 2);

		// Set only when y is freed and the layout is not an ebook layout.
		boolean requiresLastPageAdjustment =
				inView
				&& !item.isEbookLayout()
				&& item.getConfigService().isContinuousMode()
				&& item.getConfigService().getScrollDirection() == 2;
		
		if (shouldFixOffsetX) {
			// Example: a 1080 wide view with an 800 wide page gives 540 - 400 = 140. A 2000 wide
			// page at offsetX 50 snaps to 0, and at -1000 it snaps to 1080 - 2000 = -920.
			if (item.getPageWidth() <= view.width) {
				targetX = view.width / 2 - item.getPageWidth() / 2;
			} else if (item.offsetX > 0) {
				targetX = 0;
			} else if (item.offsetX + item.getPageWidth() < view.width) {
				targetX = view.width - item.getPageWidth();
			} else {
				targetX = item.offsetX;
			}
		}
				
		if (shouldFixOffsetY) {
			if (item.getPageHeight() <= view.height) {
				targetY = view.height / 2 - item.getPageHeight() / 2;
			} else if (item.offsetY > 0) {
				targetY = 0;
			} else if (item.offsetY + item.getPageHeight() < view.height) {
				targetY = view.height - item.getPageHeight();
			} else {
				targetY = item.offsetY;
			}
		} else if (requiresLastPageAdjustment) {
			// In continuous vertical scrolling, only the first page is pulled up to the top and
			// only the last page is pulled to the bottom. Other pages keep their offset.
			boolean isFirstPage = item.pdf.getPage() == 1;
			
			if (isFirstPage) {
				// Adjusting top ...
				if (item.offsetY > 0) {
					targetY = 0;
				} else {
					// Returning leaves targetY at the current offset set above, so the page stays
					// where it is.
					return;
				}
			} else if (item.isLastPage()) {
				// Adjusting bottom ...
				if (item.offsetY + item.getPageHeight() < view.height) {
					targetY = view.height - item.getPageHeight();
				} else {
					targetY = item.offsetY;
				}
			} else {
				return;
			}
		}
	}

	
	public void reset() {
		running = false;
		queued = false;
	}
	
	public boolean isBusy() {
		return running || queued;
	}
	
	/**
	 * A running animation is not restarted, so the target computed when it began stays in force.
	 */
	public void start() {
		if (running) {
			return;
		}

		reset();
		
		computePosition();
		
		progress = 0.3f;
		running = true;
	}
	
	public void apply() {
		reset();
		
		computePosition();
		
		// Targets are truncated to ints, so 140.7 becomes 140.
		item.offsetX = (int) targetX;
		item.offsetY = (int) targetY;
		
		item.dirty = true;
	}
	
	public void moveInto(RectF clipRect, RectF viewRect) {
		// Adding the offsets moves clipRect from page coordinates into view coordinates.
		RectF clipped = new RectF(
									clipRect.left + item.offsetX,
									clipRect.top + item.offsetY,
									item.offsetX + clipRect.right,
									item.offsetY + clipRect.bottom
								);
		
		
		PointF offset = GeometryUtils.computeInsideOffset(viewRect, clipped);
		// The inside offset is taken from the view rect's corner and added to the current offsets,
		// which shifts the clipped area into viewRect.
		item.offsetX = (int) (viewRect.left - offset.x + item.offsetX);
		item.offsetY = (int) (viewRect.top - offset.y + item.offsetY);
		item.dirty = true;
	}

	public void setTarget(float startX, float startY) {
		// Clearing state first lets a new target replace one already running, unlike start.
		reset();
		
		targetX = startX;
		targetY = startY;
		
		progress = 0.3f;
		running = true;
	}
	

	/** Moves the page by (dx, dy) from where it is, step by step. */
	public void scrollBy(float dx, float dy) {
		// Example: offsets (100, 200) with dx 0 and dy -50 give a target of (100, 150).
		setTarget(item.offsetX + dx, item.offsetY + dy);
	}
}

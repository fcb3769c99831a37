/*
 * Lets the user draw a polygon annotation by dragging. Touch down creates the annotation and sets
 * zero-size bounds at the touch point in page units. Each move grows the bounds. Touch up finishes
 * the resize, adds the annotation to the manager, reports it to the callback and can clear the
 * view's touch handler. Touch points are shifted by the page layout offsets and, in double-page
 * mode, by half a page width when they fall on the right page. Palm touches are filtered out
 * before any of this.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import app.draw.PalmRejection;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.reader.pdf.annotation.PolygonAnnotation;
import app.android.util.EventHolder;
import app.android.util.ResultCallback;

/**
 * Touch handler that creates a polygon annotation by dragging.
 */
public final class AnnotationTouchHandler implements TouchHandler2 {
	public final PDFView pdfView;

	/**
	 * Shared holder for the annotation being drawn; it is set on touch down and read on each move
	 * and on touch up.
	 */
	public final EventHolder annotation;
	public final AnnotationManager annotationService;
	public final int pageIndex;
	public final ResultCallback cb;
	public final boolean closeAnnotationAfterDeselect;

	public AnnotationTouchHandler(PDFView pdfView, EventHolder a, AnnotationManager annotationService, int index, ResultCallback cb, boolean closeAnnotationAfterDeselect) {
		this.pdfView = pdfView;
		this.annotation = a;
		this.annotationService = annotationService;
		this.pageIndex = index;
		this.cb = cb;
		this.closeAnnotationAfterDeselect = closeAnnotationAfterDeselect;
	}

	@Override
	public boolean onTouchDown(MotionEvent event) {
		// A palm touch is consumed, returning true, only when page moves under palm rejection are
		// off; otherwise the method returns false without drawing.
		if (PalmRejection.isPalmTouch(event)) {
			return LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION == false;
		}

		// Each touch down starts a new annotation on the current page.
		annotation.value = this.annotationService.createPolygonAnnotation(pdfView.getPage(), pageIndex);

		float x = event.getX() - pdfView.pageLayout.offsetX;

		if (pdfView.pdf.getMultiplConfigurationService().isDoublePageMode()) {
			// The touch falls on the left page when it lies in the left half of the layout width.
			boolean left = x < pdfView.pageLayout.getPageWidth() * 0.5f;
			if (left != pdfView.pdf.isLeftInDoublePageView()) {
				// switch to the page on the touched side
				pdfView.selectSideAt(event.getX());
				// move the annotation to that page
				Annotation moved = (Annotation) annotation.value;
				int page = pdfView.getPage();
				// The annotation is removed from the cache before its page changes and added back
				// after, so the cache sees it with the new page.
				annotationService.uncacheAnnotation(moved);
				moved.page = page;
				annotationService.cacheAnnotation(moved);
			}

			if (left == false) {
				// Makes x relative to the right page: with a page width of 1000, a touch at 700
				// becomes 200.
				x -= pdfView.pageLayout.getPageWidth() * 0.5f;
			}
		}

		PolygonAnnotation pa = (PolygonAnnotation) annotation.value;
		float y = event.getY() - pdfView.pageLayout.offsetY;

		float zoom = pdfView.pageLayout.getZoom();
		// Converts screen pixels to page units and then applies the annotation's scale: x 200 at
		// zoom 2 becomes 100, and with scale 1.5 becomes 150.
		x /= zoom;
		y /= zoom;

		float s = pa.scale;
		x *= s;
		y *= s;

		// Zero-size bounds at the start point; the drag grows them from here.
		pa.bounds = new RectF(x, y, x, y);
		if (LibConfiguration.USE_ANNOTATION_ROTATION_POLYGON) {
			pa.rotationStart = new PointF(x, y);
		}

		pdfView.pageLayout.dirty = true;

		return true;
	}

	@Override
	public boolean onTouchUp(MotionEvent event) {
		if (PalmRejection.isPalmTouch(event)) {
			return LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION == false;
		}

		PolygonAnnotation pa = (PolygonAnnotation) annotation.value;

		float x;
		// Unlike touch down, the half-width shift is chosen by the side of the current page, not
		// by where the finger lifted.
		if (pdfView.pdf.getMultiplConfigurationService().isDoublePageMode() == false || pdfView.pdf.isLeftInDoublePageView(pdfView.getPage())) {
			x = event.getX() - pdfView.pageLayout.offsetX;
		} else {
			x = event.getX() - pdfView.pageLayout.offsetX;
			x -= pdfView.pageLayout.getPageWidth() * 0.5f;
		}

		// Receives offset-adjusted screen coordinates and the zoom, leaving the conversion to page
		// units to finishResize.
		pa.finishResize(x, event.getY() - pdfView.pageLayout.offsetY, pdfView.pageLayout.getZoom());
		annotationService.addPolygonAnnotation(pa, true);

		// The callback is optional; when present it receives the finished annotation.
		if (cb != null) {
			cb.onResult((Annotation) annotation.value);
		}

		if (closeAnnotationAfterDeselect) {
			// Clears the view's touch handler 100 ms later on the view's message queue, not while
			// this touch event is still being handled.
			pdfView.postDelayed(new Runnable() {
				@Override
				public void run() {
					pdfView.getInteractionService().touchHandler = null;
				}
			}, 100);
		}

		return true;
	}

	@Override
	public boolean onTouchMove(MotionEvent event) {
		if (PalmRejection.isPalmTouch(event)) {
			return LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION == false;
		}

		PolygonAnnotation pa = (PolygonAnnotation) annotation.value;

		float x;
		if (pdfView.pdf.getMultiplConfigurationService().isDoublePageMode() == false || pdfView.pdf.isLeftInDoublePageView(pdfView.getPage())) {
			x = event.getX() - pdfView.pageLayout.offsetX;
		} else {
			x = event.getX() - pdfView.pageLayout.offsetX;
			x -= pdfView.pageLayout.getPageWidth() * 0.5f;
		}

		// Same coordinate rule as touch up; the bounds update uses the current zoom.
		pa.updateBoundsFromDrag(x, event.getY() - pdfView.pageLayout.offsetY, pdfView.pageLayout.getZoom());
		pdfView.pageLayout.dirty = true;

		return true;
	}
}

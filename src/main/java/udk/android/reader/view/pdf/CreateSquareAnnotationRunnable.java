/*
 * When run, creates a Square shape annotation on the given PDFView through
 * PDFView.createShapeAnnotation, using the view's annotation service.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.AnnotationManager;
import app.android.util.ResultCallback;

/**
 * Runnable for add square annotation.
 */
public final class CreateSquareAnnotationRunnable implements Runnable {
	public final PDFView menu;
	public final boolean hidden;
	public final boolean locked;
	public final boolean focusOnBox;
	public final ResultCallback cb;

	/**
	 * This constructor always sets hidden to false and the callback to null, so only locked and
	 * focusOnBox vary.
	 */
	public CreateSquareAnnotationRunnable(PDFView menu, boolean locked, boolean focusOnBox) {
		this.menu = menu;
		this.hidden = false;
		this.locked = locked;
		this.focusOnBox = focusOnBox;
		this.cb = null;
	}

	@Override
	public void run() {
		AnnotationManager am = menu.pdf.getAnnotationService();
		PDFView.createShapeAnnotation(menu, am, "Square", hidden, locked, focusOnBox, cb);
	}
}

/*
 * Runnable that stops an image slide and, when refresh is set, clears the annotation's instant
 * flag through the annotation service.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.widget.media.imageslide.ImageSlideViewEx;

public final class SlideDismissTask implements Runnable {

	public final ImageSlideViewEx slideView;
	public final boolean refresh;
	public final AnnotationManager service;
	public final Annotation annotation;

	public SlideDismissTask(ImageSlideViewEx slideView, boolean refresh, AnnotationManager service, Annotation annotation) {
		this.slideView = slideView;
		this.refresh = refresh;
		this.service = service;
		this.annotation = annotation;
	}

	@Override
	public void run() {
			// The slide is stopped first in every case, whether or not refresh is set.
			slideView.stop();

			if (refresh) {
		this.service.updateInstantFlag(this.annotation, false);
			}
	}
}

/*
 * Base annotation built from a page, bounds, a form field and an index, with an empty draw, so it
 * takes part in layout but never paints.
 */
package annotation.render;

import android.graphics.Canvas;

import udk.android.reader.pdf.PDF;
import app.ink.data.FormField;

public final class SilentAnnotation extends BaseAnnotation {

	public SilentAnnotation(final PDF pdf, final int pageIndex, final double[] bounds, FormField formField, int formIndex) {
		super(pdf, pageIndex, bounds, formField, formIndex);
	}

	@Override
	public void draw(final Canvas canvas, float annotationScale) {}

}

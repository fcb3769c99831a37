/*
 * Quiz-mark annotation variant that reports false from isPaintless; everything else comes from its
 * parent class.
 */
package annotation.render;

import udk.android.reader.pdf.PDF;
import app.ink.data.FormField;

public final class NonModifiableAnnotation extends QuizMarkAnnotation {

	public NonModifiableAnnotation(final PDF pdf, final int pageIndex, final double[] bounds, FormField formField, int formIndex) {
		super(pdf, pageIndex, bounds, formField, formIndex);
	}

	@Override
	public boolean isPaintless() {
		return false;
	}
}

/*
 * Quiz-mark annotation variant that holds a free text string and reports true from isPaintless;
 * its constructor only passes its arguments to the parent.
 */
package annotation.render;

import udk.android.reader.pdf.PDF;
import app.ink.data.FormField;

public final class FreeTextAnnotation extends QuizMarkAnnotation {
	public String text;

	public FreeTextAnnotation(final PDF pdf, final int pageIndex, final double[] bounds, FormField formField, int formIndex) {
		super(pdf, pageIndex, bounds, formField, formIndex);
	}

	@Override
	public boolean isPaintless() {
		return true; // if you do not want to draw
	}

}

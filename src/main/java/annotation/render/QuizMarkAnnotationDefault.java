/*
 * Concrete quiz mark annotation with no behaviour of its own; its constructor passes every
 * argument to QuizMarkAnnotation.
 */
package annotation.render;

import app.ink.data.FormField;
import udk.android.reader.pdf.PDF;

public final class QuizMarkAnnotationDefault extends QuizMarkAnnotation {

	public QuizMarkAnnotationDefault(PDF document, int pageIndex, double[] dashPattern, FormField field, int formIndex) {
		super(document, pageIndex, dashPattern, field, formIndex);
	}

}

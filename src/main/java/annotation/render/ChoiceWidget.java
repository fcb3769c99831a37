/*
 * Exposes a form widget's text-entry properties (multiline, comb length, comb flag and password)
 * by reading them from its form field viewed as a TextInputField, and otherwise draws exactly as
 * WidgetAnnotation does.
 */
package annotation.render;

import android.graphics.Canvas;

import app.ink.data.FormField;
import app.ink.data.TextInputField;
import udk.android.reader.pdf.PDF;

public final class ChoiceWidget extends WidgetAnnotation {
    public ChoiceWidget(PDF pDFVar, int i6, double[] dArr, FormField formField, int i7) {
        super(pDFVar, i6, dArr, formField, i7);
    }

    @Override
    public final boolean isMultiLine() {
        return ((TextInputField) this.formField).multiline;
    }

    @Override
    public final int getCombCount() {
        return ((TextInputField) this.formField).maxLength;
    }

    @Override
    public final boolean isCombField() {
        return ((TextInputField) this.formField).comb;
    }

    @Override
    public final boolean isPassword() {
        return ((TextInputField) this.formField).password;
    }

    @Override
    public final void draw(Canvas canvas, float f7) {
        super.draw(canvas, f7);
    }
}

package annotation.render;

import app.ink.data.FormField;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;

/**
 * An annotation backed by a form field (quiz marks, invisible and silent fields): field is the
 * field and formIndex the widget's index in it.
 */
public abstract class BaseAnnotation extends Annotation {
    public FormField field;
    public int formIndex;
    public float textSize;
    public TextStyle textStyle;

    public BaseAnnotation(PDF pdf, int pageIndex, double[] rect, FormField field, int formIndex) {
        super(pdf, pageIndex, rect);
        this.field = field;
        this.formIndex = formIndex;
    }

    @Override
    public String getTypeName() {
        return "Widget";
    }
}

package annotation.render;

import udk.android.reader.pdf.annotation.AnnotationBase;

/**
 * An annotation that covers a rectangle of a page and is not stored in the document (an area the
 * user selects); its kind draws it.
 */
public abstract class RectAnnotation extends AnnotationBase {

    public RectAnnotation() {
        super(null, 0, null);
    }
}

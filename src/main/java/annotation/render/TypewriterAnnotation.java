/*
 * A free-text annotation that adds the "FreeTextTypeWriter" intent to its written attributes and
 * reports that its bounds may be decreased.
 */
package annotation.render;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationManager;

public final class TypewriterAnnotation extends FreeTextAnnotation2 {
    public TypewriterAnnotation(PDF pDFVar, int i6, double[] dArr) {
        super(pDFVar, i6, dArr);
    }

    @Override
    public final void writeAttributes(AnnotationManager annotationManager, Element element) {
        super.writeAttributes(annotationManager, element);
        // Set after the base attributes, so it replaces any intent attribute they wrote.
        element.setAttribute("intent", "FreeTextTypeWriter");
    }

    @Override
    public final boolean isBoundsDecreasable() {
        return true;
    }
}

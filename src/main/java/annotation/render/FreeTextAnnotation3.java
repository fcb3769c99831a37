package annotation.render;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationManager;

/**
 * A typewriter text: a free text without border or fill that grows and shrinks with its text,
 * saved with the typewriter intent. It cannot be moved, filled, scaled or removed by the shape
 * tools (ShapeAnnotation asks for this class).
 */
public class FreeTextAnnotation3 extends FreeTextAnnotation2 {

    public FreeTextAnnotation3(PDF pdf, int page, double[] rect) {
        super(pdf, page, rect);
    }

    @Override
    public void writeAttributes(AnnotationManager annotationManager, Element element) {
        super.writeAttributes(annotationManager, element);
        element.setAttribute("intent", "FreeTextTypeWriter");
    }

    @Override
    public boolean isBoundsDecreasable() {
        return true;
    }
}

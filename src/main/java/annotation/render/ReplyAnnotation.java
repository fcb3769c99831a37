/*
 * Reply annotation with no bounds that draws nothing; its type and subtype names are both Reply.
 * When written out, it adds an inreplyto attribute holding replyToId to the element after the
 * parent has written its own attributes.
 */
package annotation.render;

import android.graphics.Canvas;

import java.util.ArrayList;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;

/**
 * {@link #getTypeName() Reply} 형식의 Annotation 입니다.
 */
public final class ReplyAnnotation extends Annotation {
    public ArrayList replies = new ArrayList();
    public String replyToId;

    public ReplyAnnotation(PDF pdf, int pageIndex) {
        super(pdf, pageIndex, (double[]) null);
    }

    @Override 
    public void writeAttributes(AnnotationManager annotationManager, Element annotElement) {
        super.writeAttributes(annotationManager, annotElement);
        annotElement.setAttribute("inreplyto", this.replyToId);
    }

    @Override 
    public String getTypeName() {
        return "Reply";
    }

    @Override 
    public String getSubtypeName() {
        return "Reply";
    }

    @Override 
    public void draw(Canvas canvas, float f) {
    }
}

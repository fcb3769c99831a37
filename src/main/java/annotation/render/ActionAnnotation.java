package annotation.render;

import android.graphics.Canvas;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationBase;

/**
 * An annotation a tap runs actions of (a link, a media annotation). Its own appearance, if any, is
 * rendered with the page.
 */
public class ActionAnnotation extends AnnotationBase {
    public ActionAnnotation(PDF pdf, int page, double[] rect) {
        super(pdf, page, rect);
    }

    @Override
    public void draw(Canvas canvas, float scale) {
    }
}

package annotation.render;

import android.graphics.Canvas;

import udk.android.reader.pdf.PDF;

/**
 * Created with no points and no regions, and draws nothing. With null regions its hit tests return
 * false.
 */
public final class RedactAnnotation extends MarkupAnnotation {
    public RedactAnnotation(PDF pDFVar, int i6) {
        super(pDFVar, i6, null, null);
    }

    @Override
    public final String getPdfSubtype() {
        return "Redact";
    }

    @Override
    public final String getTypeName() {
        return "Redact";
    }

    @Override
    public final void draw(Canvas canvas, float f7) {
    }
}

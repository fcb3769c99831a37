/*
 * Stamp annotation that draws nothing itself and reports itself as neither fillable nor scalable.
 * When exported to XFDF, it can add an "appearance" element holding the stamp image as unwrapped
 * Base64 text. It first asks the PDF for the annotation's image data and falls back to a PNG of
 * the annotation when that fails.
 */
package annotation.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import common.Checks;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.AnnotationManager;

public final class StampAnnotation extends ShapeAnnotation {

    public StampAnnotation(PDF pdf, int i, double[] coords) {
        super(pdf, i, coords);
        setColor4(0xFF);
    }

    @Override
    public void writeToXfdf(AnnotationManager annotationManager, Element element) {
        super.writeToXfdf(annotationManager, element);
        String xfdfData = null;

        // Image data is gathered only when this configuration flag is set; otherwise xfdfData
        // stays null and no appearance element is written.
        if (LibConfiguration.XFDF_STAMP_INCLUDE_IMAGE_DATA) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Bytes written to this stream are Base64-encoded with NO_WRAP, so the result is one
            // line with no line breaks.
            Base64OutputStream base64OutputStream = new Base64OutputStream(baos, Base64.NO_WRAP);

            try {
                boolean imageData = annotationManager.pdf.getAnnotationImageData(this, base64OutputStream);

                // if getting the image data fails, fall back to writing the image as PNG
                if (!imageData) {
                    imageData = AnnotationManager.writeImagePng(this, base64OutputStream);
                }

                // Closing the Base64 stream flushes its last encoded bytes and padding, so it must
                // come before baos is read.
                base64OutputStream.close();

                // If both the PDF call and the PNG fallback report failure, the partial output is
                // discarded and xfdfData stays null.
                if (imageData) {
                    xfdfData = baos.toString("UTF-8");
                }

            } catch (IOException e) {
                androidx.core.view.m0.o(e.getMessage(), e);

            } finally {
                try {
                    baos.close();
                } catch (Exception e) {
                    androidx.core.view.m0.o(e.getMessage(), e);
                }
            }
        }

        // The appearance element is added only when some encoded text was produced.
        if (!Checks.isEmptyText(xfdfData)) {
            Document document = element.getOwnerDocument();
            Element elementAppearance = document.createElement("appearance");
            element.appendChild(elementAppearance);
            elementAppearance.setTextContent(xfdfData);
        }

    }

    @Override
    public boolean isFillable() {
        return false;
    }

    @Override
    public boolean isScalable() {
        return false;
    }

    @Override
    public boolean isDrawDelegated() {
        // Whether drawing is delegated follows a library-wide configuration flag rather than a
        // per-instance setting.
        return LibConfiguration.ANOTATION_IMAGE_DRAW_DELEGATED_DRAW;
    }

    @Override
    public void draw(Canvas canvas, float viewScale) {
    }

    @Override
    public String getSubtypeName() {
        return "Stamp";
    }

    @Override
    public String getTypeName() {
        return "Stamp";
    }

    public String appearanceData;
    public boolean includeImageData;
    public Bitmap image;

    public android.graphics.Rect bounds2;
}

/*
 * Holds the PDF whose annotation service the delete option uses. Construction throws Error unless
 * LibConfiguration.USE_EXTRACT_DATA is true.
 */
package app.export;

import java.util.ArrayList;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;

import annotation.render.FileAttachment;

public final class PdfExporter {
    public PDF pdf;

    public PdfExporter(PDF pdf) {
        if (!LibConfiguration.USE_EXTRACT_DATA) {
            throw new Error("No Permission");
        }
        this.pdf = pdf;
        new ArrayList<Class>().add(FileAttachment.class);
    }
}

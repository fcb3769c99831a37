/*
 * Carries the exporter and action that ExportCompletion reads after a successful preview export.
 */
package app.export;

import udk.android.reader.pdf.action.Action;

import app.android.util.TaskMarker;

public final class PreviewTask implements TaskMarker {
    public final PdfExporter owner;
    public final Action action;
    public PreviewTask(PdfExporter pdfExporter, String str, Action action) {
        this.owner = pdfExporter;
        this.action = action;
    }
}

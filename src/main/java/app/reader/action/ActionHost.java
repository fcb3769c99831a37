/*
 * Empty marker type for the view that ActionExecutor casts to PDFView.
 */
package app.reader.action;

public interface ActionHost {
}

/*
 * Creates a PageContentView for the PDFView passed in.
 */
package udk.android.reader.view.pdf;

public interface PageViewFactory {
    PageContentView create(PDFView pDFView);
}

/*
 * Mutable state for a PDF view. The constructor captures the view and its PDF, and callers fill in
 * the page index, points, URI, highlight actions, annotation view and flag.
 */
package udk.android.reader.view.pdf;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.TextHighlightAction;
import udk.android.reader.view.PageViewInfo;

public final class PdfViewState {
    public int pageIndex;
    public ArrayList pointList;
    public PDF pdf;
    public List<TextHighlightAction> actionList;
    public float[] points;
    public Uri uri;
    public TextHighlightAction action;
    public PDFView view;
    public PageViewInfo annotationView;


    public boolean flag;

    public PdfViewState(PDFView view) {
        this.view = view;
        this.pdf = view.getPDF();
    }
}

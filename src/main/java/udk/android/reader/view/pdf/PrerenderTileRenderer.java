package udk.android.reader.view.pdf;

import udk.android.reader.pdf.PDF;

/**
 * The renderer used with LibConfiguration.LQ_PRERENDER. pdfbox has no separate low-quality
 * render, so it renders as RenderDataManager does.
 */
public class PrerenderTileRenderer extends RenderDataManager {
    public PrerenderTileRenderer(PDFView.ViewHost viewHost, PDF document, ViewportSize size, PageLayoutController settings, ZoomService zoomService) {
        super(viewHost, document, size, settings, zoomService);
    }
}

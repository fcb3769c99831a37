/*
 * Captures a PdfViewState, page index and render mode at construction; each run call builds and
 * starts a separate TiledRenderThread from them with a fixed last argument of 1, so running it
 * twice starts two threads.
 */
package udk.android.reader.view.pdf;

/** Starts a TiledRenderThread for a page render request. */
public final class RenderStartTask implements Runnable {

    public final udk.android.reader.view.pdf.PdfViewState docState;
    public final int pageIndex;
    public final int renderMode;

    public RenderStartTask(udk.android.reader.view.pdf.PdfViewState docState, int pageIndex, int renderMode) {
        this.docState = docState;
        this.pageIndex = pageIndex;
        this.renderMode = renderMode;
    }

    @Override
    public void run() {
        new TiledRenderThread(this.docState, this.pageIndex, this.renderMode, 1).start();
    }
}

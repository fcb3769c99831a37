/*
 * When started, requests one tile, given by page number and x, y, from the view in the state on a
 * separate thread. The last argument is passed as null.
 */
package udk.android.reader.view.pdf;

public final class TileRenderThread extends Thread {
    public final int x;
    public final int y;
    public final PdfViewState state;
    public final int pageNumber;

    public TileRenderThread(PdfViewState state, int pageNumber, int x, int y) {
        this.state = state;
        this.pageNumber = pageNumber;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        this.state.view.requestTile(this.pageNumber, this.x, this.y, null);
    }
}

package udk.android.reader.view.pdf;

import android.graphics.Rect;

/**
 * Holds the requested tile layout and the rendered tiles. Every access goes through lock.
 */
public final class PageTileHolder {
    public PageTiles pendingPage;
    public Object lock = new Object();
    public PageTiles renderedTiles;

    public final void update() {
        synchronized (this.lock) {
            if (this.pendingPage == null) {
                return;
            }
            // A change in columns, zoom, tile size or origin drops all rendered tiles. A change in
            // page size alone does not.
            if (this.renderedTiles == null || this.renderedTiles.columns != this.pendingPage.columns || this.renderedTiles.zoom != this.pendingPage.zoom || !this.renderedTiles.tileSize.equals(this.pendingPage.tileSize) || !this.renderedTiles.origin.equals(this.pendingPage.origin)) {
                recycle();
                this.renderedTiles = new PageTiles();
                this.renderedTiles.pageNumber = 2;
                this.renderedTiles.columns = this.pendingPage.columns;
                this.renderedTiles.zoom = this.pendingPage.zoom;
                this.renderedTiles.tileSize = this.pendingPage.tileSize;
                this.renderedTiles.origin = this.pendingPage.origin;
                this.renderedTiles.pageWidth = this.pendingPage.pageWidth;
                this.renderedTiles.pageHeight = this.pendingPage.pageHeight;
            }
            Rect r = this.pendingPage.getVisibleTileRect();
            int index = 0;
            // drop and recycle tiles that are no longer visible
            while (index < this.renderedTiles.tiles.size()) {
                PageTile tile = (PageTile) this.renderedTiles.tiles.get(index);
                // Tile bounds come from the bitmap size. A tile that is even partly visible is
                // kept.
                if (!Rect.intersects(r, new Rect(tile.left, tile.top, tile.left + tile.bitmap.getWidth(), tile.top + tile.bitmap.getHeight()))) {
                    tile = (PageTile) this.renderedTiles.tiles.remove(index);
                    synchronized (tile.bitmap) {
                        if (tile.bitmap != null) {
                            tile.bitmap.recycle();
                        }
                    }
                    // This offsets the increment, so the entry that shifts into the removed slot
                    // is still checked.
                    index--;
                }
                index++;
            }
            return;
        }
    }

    public final void recycle() {
        synchronized (this.lock) {
            if (this.renderedTiles != null) {
                this.renderedTiles.recycleTiles();
                this.renderedTiles = null;
            }
        }
    }

    public final void setPending(PageTiles tiles) {
        synchronized (this.lock) {
            this.pendingPage = tiles;
        }
    }

    /**
     * Rendered tiles are kept. Only the request is dropped.
     */
    public final void clearPending() {
        synchronized (this.lock) {
            if (this.pendingPage != null) {
                this.pendingPage = null;
            }
        }
    }
}

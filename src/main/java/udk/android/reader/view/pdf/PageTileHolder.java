/*
 * Keeps one page's tile set in step with a requested layout. setTarget records the wanted layout,
 * and start rebuilds the current set when the layout changed and frees tiles outside the visible
 * area. reset drops the current set, and cancel drops the request. Every method holds lock, so
 * these steps never interleave.
 */
package udk.android.reader.view.pdf;

import android.graphics.Rect;

public final class PageTileHolder {
    public PageTiles target;
    public Object lock = new Object();
    public PageTiles current;

    public final void start() {
        synchronized (this.lock) {
            if (this.target == null) {
                return;
            }
            // A change in columns, zoom, tile size or origin discards all existing tiles, since
            // their positions no longer match the layout.
            if (this.current == null || this.current.columns != this.target.columns || this.current.zoom != this.target.zoom || !this.current.tileSize.equals(this.target.tileSize) || !this.current.origin.equals(this.target.origin)) {
                reset();
                this.current = new PageTiles();
                this.current.pageNumber = 2;
                this.current.columns = this.target.columns;
                this.current.zoom = this.target.zoom;
                this.current.tileSize = this.target.tileSize;
                this.current.origin = this.target.origin;
                this.current.pageWidth = this.target.pageWidth;
                this.current.pageHeight = this.target.pageHeight;
            }
            Rect r = this.target.getVisibleTileRect();
            int index = 0;
            // drop and recycle tiles that are no longer visible
            while (index < this.current.tiles.size()) {
                PageTile tile = (PageTile) this.current.tiles.get(index);
                // Each tile's bounds come from its position and bitmap size, so a 256x256 bitmap
                // at (512, 0) covers Rect(512, 0, 768, 256).
                if (!Rect.intersects(r, new Rect(tile.left, tile.top, tile.left + tile.bitmap.getWidth(), tile.top + tile.bitmap.getHeight()))) {
                    tile = (PageTile) this.current.tiles.remove(index);
                    synchronized (tile.bitmap) {
                        if (tile.bitmap != null) {
                            tile.bitmap.recycle();
                        }
                    }
                    // Stepping back after a removal cancels the increment below, so the element
                    // that shifted into this index is checked next.
                    index--;
                }
                index++;
            }
            return;
        }
    }

    public final void reset() {
        synchronized (this.lock) {
            if (this.current != null) {
                this.current.recycleTiles();
                this.current = null;
            }
        }
    }

    public final void setTarget(PageTiles tiles) {
        synchronized (this.lock) {
            this.target = tiles;
        }
    }

    public final void cancel() {
        synchronized (this.lock) {
            if (this.target != null) {
                this.target = null;
            }
        }
    }
}

package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * The rendered pieces of one page at one zoom. pageNumber says what kind: 1 = a whole-page
 * image (one tile), 2 = tiles of the visible part; columns is the page, zoom its zoom. For tile
 * work, the page is cut into a grid of tileSize cells whose lines run through origin, and
 * visibleRect is the part of the page (pixels at zoom) the view shows.
 */
public final class PageTiles {
    public int pageNumber;
    public int columns;
    public float zoom;
    public int pageWidth;
    public int pageHeight;
    public Point tileSize;
    public Point origin;
    public Rect visibleRect;
    /** The slice a running render works on. */
    public Rect renderRect;
    public boolean dirty;
    public final ArrayList<PageTile> tiles = new ArrayList<PageTile>();

    /** The bitmap of the first tile (the whole page for a page image), or null. */
    public Bitmap getFirstBitmap() {
        synchronized (tiles) {
            return tiles.isEmpty() ? null : tiles.get(0).bitmap;
        }
    }

    /** The tile whose top-left corner is at (left, top), or null. */
    public PageTile findTile(int left, int top) {
        synchronized (tiles) {
            for (PageTile tile : tiles) {
                if (tile.left == left && tile.top == top) return tile;
            }
        }
        return null;
    }

    /** visibleRect grown outward to the grid lines (x = origin.x + k * tileSize.x), held to the page. */
    public Rect getVisibleTileRect() {
        return new Rect(gridFloor(visibleRect.left, origin.x, tileSize.x), gridFloor(visibleRect.top, origin.y, tileSize.y),
                Math.min(pageWidth, gridCeil(visibleRect.right, origin.x, tileSize.x)),
                Math.min(pageHeight, gridCeil(visibleRect.bottom, origin.y, tileSize.y)));
    }

    private static int gridFloor(int v, int origin, int size) {
        if (v < origin) return 0;
        return origin + (v - origin) / size * size;
    }

    private static int gridCeil(int v, int origin, int size) {
        if (v <= origin) return origin;
        return origin + (v - origin + size - 1) / size * size;
    }

    /** The union of the tiles' rects (bitmap sizes); empty when there is no tile. */
    public Rect getTilesBounds() {
        final Rect bounds = new Rect();
        synchronized (tiles) {
            for (PageTile tile : tiles) {
                if (tile.bitmap == null) continue;
                bounds.union(tile.left, tile.top, tile.left + tile.bitmap.getWidth(), tile.top + tile.bitmap.getHeight());
            }
        }
        return bounds;
    }

    /** Recycles every tile's bitmap and empties the list. */
    public void recycleTiles() {
        synchronized (tiles) {
            for (PageTile tile : tiles) {
                if (tile.bitmap != null) tile.bitmap.recycle();
            }
            tiles.clear();
        }
    }
}

package udk.android.reader.view.pdf;

import android.graphics.Bitmap;

/**
 * One rendered slice of page index: its top-left corner (left, top) and size (pageWidth x
 * pageHeight) in pixels of the page at zoom scale; bitmap is null until it is rendered.
 */
public final class PageTile {
    public int index;
    public float scale;
    public int left;
    public int top;
    public int pageWidth;
    public int pageHeight;
    public Bitmap bitmap;
}

/*
 * Mutable pair of a bitmap and a thumbnail, each with its own availability flag.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;

public final class BitmapSlot {
    public Bitmap bitmap;
    public boolean bitmapAvailable;
    public Bitmap thumbnail;
    public boolean thumbnailAvailable;
}

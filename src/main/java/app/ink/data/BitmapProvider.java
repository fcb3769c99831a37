package app.ink.data;

import android.graphics.Bitmap;

/**
 * Supplies a bitmap on demand to whoever holds it.
 */
public interface BitmapProvider {
    /**
     * Gets the bitmap.
     *
     * @return the bitmap
     */
    Bitmap getBitmap();
}

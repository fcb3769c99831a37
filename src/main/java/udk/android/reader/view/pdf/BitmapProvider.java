/*
 * Declares a single source of a Bitmap, provided by whatever class implements getBitmap.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;

public interface BitmapProvider {
    public Bitmap getBitmap();
}

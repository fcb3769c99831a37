/*
 * Holds an image path with its width and height, plus a loader that turns a path into a Bitmap.
 */
package udk.android.reader.pdf;

import android.graphics.Bitmap;

public final class ImageAnnotationData extends AnnotationUserData {
    public String path;

    public int width, height;

    public interface ImageLoader {
         Bitmap loadBitmap(String path);
    }
}

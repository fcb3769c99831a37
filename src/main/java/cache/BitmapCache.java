package cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Shared cache of the quiz-mark pictures, keyed by name: the picture "name" is the app asset
 * name.png, read once (through the asset access the PDF engine sets up when a document opens) and
 * kept. A name without a picture gives null, and is looked up again next time.
 */
public final class BitmapCache {
    public static BitmapCache instance;
    public final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public synchronized Bitmap get(String name) {
        Bitmap bitmap = bitmaps.get(name);
        // A recycled picture is read again.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        bitmap = null;
        InputStream in = null;
        try {
            in = PDFBoxResourceLoader.getStream(name + ".png");
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Throwable tr) {
            androidx.core.view.m0.o(tr.getMessage(), tr);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        if (bitmap != null) {
            bitmaps.put(name, bitmap);
        }
        return bitmap;
    }
}

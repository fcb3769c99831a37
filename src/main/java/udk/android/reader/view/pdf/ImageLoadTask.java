/*
 * Loads a thumbnail bitmap from a URL connection into a BitmapSlot and runs onLoaded once decoding
 * returns.
 */
package udk.android.reader.view.pdf;

import android.graphics.BitmapFactory;

import java.net.URL;
import java.net.URLConnection;

import app.android.util.IOUtil;

public final class ImageLoadTask implements Runnable {
    public final BitmapSlot holder;
    public final Runnable onLoaded;

    public ImageLoadTask(BitmapSlot bitmapSlot, Runnable runnable) {
        this.holder = bitmapSlot;
        this.onLoaded = runnable;
    }

    @Override
    public final void run() {
        try {
            URLConnection openURLConnection = IOUtil.openURLConnection(new URL(null), null);
            // BitmapFactory.decodeStream returns null for data it cannot decode, so thumbnail may
            // be null when onLoaded runs.
            this.holder.thumbnail = BitmapFactory.decodeStream(openURLConnection.getInputStream());
            if (this.onLoaded != null) {
                this.onLoaded.run();
            }
        } catch (Throwable th) {
            // Any Throwable from opening the connection or the stream marks the slot's thumbnail
            // as unavailable; success leaves thumbnailAvailable untouched.
            this.holder.thumbnailAvailable = false;
            androidx.core.view.m0.o(th.getMessage(), th);
        }
    }
}

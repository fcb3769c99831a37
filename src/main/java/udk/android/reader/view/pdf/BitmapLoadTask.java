package udk.android.reader.view.pdf;

import android.graphics.BitmapFactory;

import java.net.URL;
import java.net.URLConnection;

import app.android.util.IOUtil;

/**
 * Loads the full bitmap into a BitmapSlot, as ImageLoadTask loads its thumbnail; onLoaded runs
 * only when no exception occurs, and any failure marks the bitmap unavailable so it may be asked
 * for again. The slot's address is missing in the first commit here as in ImageLoadTask (and the
 * caller's guard that would start the load tests an empty address).
 */
public final class BitmapLoadTask implements Runnable {
    public final BitmapSlot holder;
    public final Runnable onLoaded;

    public BitmapLoadTask(BitmapSlot bitmapSlot, Runnable runnable) {
        this.holder = bitmapSlot;
        this.onLoaded = runnable;
    }

    @Override
    public final void run() {
        try {
            URLConnection openURLConnection = IOUtil.openURLConnection(new URL(null), null);
            this.holder.bitmap = BitmapFactory.decodeStream(openURLConnection.getInputStream());
            if (this.onLoaded != null) {
                this.onLoaded.run();
            }
        } catch (Throwable th) {
            this.holder.bitmapAvailable = false;
            androidx.core.view.m0.o(th.getMessage(), th);
        }
    }
}

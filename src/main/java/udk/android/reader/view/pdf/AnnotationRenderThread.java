package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import udk.android.reader.pdf.annotation.Annotation;

/**
 * Draws one annotation at zoom into a bitmap of its bounds and keeps it in the cache under key
 * (replacing an older one); while it works the key is pending in cache.order.
 * The layout is marked dirty afterwards so the view redraws.
 */
public final class AnnotationRenderThread extends Thread {
    public final PageBitmapCache cache;
    public final int key;
    public final Annotation annotation;
    public final float zoom;
    public final PageLayoutController layout;

    public AnnotationRenderThread(PageBitmapCache cache, int key, Annotation annotation, float zoom, PageLayoutController layout) {
        this.cache = cache;
        this.key = key;
        this.annotation = annotation;
        this.zoom = zoom;
        this.layout = layout;
        synchronized (cache.order) {
            cache.order.add(key);
        }
    }

    @Override
    public final void run() {
        try {
            final RectF bounds = annotation.getBounds(zoom);
            final int w = Math.max(1, (int) Math.ceil(bounds.width())), h = Math.max(1, (int) Math.ceil(bounds.height()));
            final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            canvas.translate(-bounds.left, -bounds.top);
            annotation.draw(canvas, zoom);
            final PageBitmapCache.CachedPage entry = new PageBitmapCache.CachedPage();
            entry.bitmap = bitmap;
            entry.timestamp = System.currentTimeMillis();
            entry.page = annotation.page;
            entry.scale = zoom;
            synchronized (cache.bitmaps) {
                // the one replaced is not recycled: the page may still be drawing it (the collector frees it)
                cache.bitmaps.put(key, entry);
            }
            layout.dirty = true;
        } finally {
            synchronized (cache.order) {
                cache.order.remove(key);
            }
        }
    }
}

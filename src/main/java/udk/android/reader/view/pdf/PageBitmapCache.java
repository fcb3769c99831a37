/*
 * Holds rendered page bitmaps keyed by page, each with the time and scale it was made at. evict
 * frees them either all at once or only the stale ones that are off screen, recycling each removed
 * bitmap under the map's lock.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.TreeSet;

import udk.android.reader.pdf.PDF;

public final class PageBitmapCache {
	public static final class CachedPage {
		public Bitmap bitmap;
		public long timestamp;
		public int page;
		public float scale;
	}

	public SparseArray<CachedPage> bitmaps;
	public boolean dirty;
	public PDF pdf;
	public TreeSet order;
	public boolean disposed;

	public PageBitmapCache(PDF pdf) {
		this.pdf = pdf;
		this.bitmaps = new SparseArray<>();
		this.order = new TreeSet();
	}

	public void evict(boolean flag) {
		synchronized (this.bitmaps) {
			int currentPage = this.pdf.getPage();
			// Walks backwards so that removing an entry does not shift the indices still to be
			// visited.
			for (int i = this.bitmaps.size() - 1; i > -1; i--) {
				int key = this.bitmaps.keyAt(i);
				CachedPage object = this.bitmaps.get(key);
				// Without flag, only pages not on screen and older than 3 seconds are dropped
				boolean shouldEvict;
				// flag forces every entry out whatever its page or age. Without it, on page 5 in
				// double page mode with page 6 beside it, a page 9 entry made 4000 ms ago is
				// dropped, while page 6 is kept at any age.
				if (flag) {
					shouldEvict = true;
				} else if (object.page != currentPage
						&& (!this.pdf.getMultiplConfigurationService().isDoublePageMode()
								|| object.page != this.pdf.getOtherPageInDoublePageView(currentPage))
						&& System.currentTimeMillis() - object.timestamp > 3000) {
					shouldEvict = true;
				} else {
					shouldEvict = false;
				}

				if (shouldEvict) {
					this.bitmaps.remove(key);
					if (object.bitmap != null) {
						// Recycling frees the pixel memory at once, and nulling the field keeps
						// the entry from handing out a recycled bitmap.
						object.bitmap.recycle();
						object.bitmap = null;
					}
				}
			}
		}
	}
}

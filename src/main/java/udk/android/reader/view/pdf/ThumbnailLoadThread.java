/*
 * Loads a thumbnail bitmap after a 500 ms delay and sets it on the target image view. Under the
 * owner's lock it skips the load when the owner is not visible or the slot's vertical center lies
 * outside the owner, then fetches the bitmap on this thread. Only setImageBitmap is posted to the
 * target view.
 */
package udk.android.reader.view.pdf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.m0;

/**
 * Load thumbnail image thread.
 */
public final class ThumbnailLoadThread extends Thread {
	public final ThumbnailView owner;

	public final ThumbnailSlot slot;
	public final int width;
	public final int height;
	public final ImageView target;

	public ThumbnailLoadThread(ThumbnailView owner, ThumbnailSlot slot, int width, int height, ImageView target) {
		super();

		this.owner = owner;

		this.slot = slot;
		this.width = width;
		this.height = height;
		this.target = target;
	}

	@Override
	public void run() {
		final ThumbnailSlot currentSlot = slot;
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			m0.o(e.getMessage(), e);
		}
		synchronized (owner.lock) {
			if (owner.getVisibility() != View.VISIBLE) {
				return;
			}
			// Vertical center of the slot: a bottom of 300 and a height of 100 give 250; a center
			// above 0 or below the owner's height means the slot is off screen.
			int y = currentSlot.getBottom() - currentSlot.getHeight() / 2;
			if (y < 0 || y > owner.getHeight()) {
				return;
			}

			// The bitmap is fetched while the lock is held, so loads by threads sharing this owner
			// run one at a time.
			final Bitmap bitmap = owner.pdf.getLegacyThumbnailedBitmap(width, height);

			target.post(new Runnable() {
				@Override
				public void run() {
					target.setImageBitmap(bitmap);
				}
			});
		}
	}
}

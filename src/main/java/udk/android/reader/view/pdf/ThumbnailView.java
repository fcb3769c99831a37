package udk.android.reader.view.pdf;

import android.content.Context;
import android.widget.LinearLayout;

import udk.android.reader.pdf.PDF;

/**
 * A column of thumbnail slots of a document. Each added slot gets the thumbnail of the page that
 * is current when its ThumbnailLoadThread runs, if the slot is then within the view's height.
 */
public class ThumbnailView extends LinearLayout {
	/** Held while a slot's thumbnail is made, so they are made one at a time. */
	public final Object lock = new Object();
	public final PDF pdf;

	public ThumbnailView(Context context, PDF pdf) {
		super(context);
		this.pdf = pdf;
		setOrientation(VERTICAL);
	}

	/** Adds a slot of width x height and starts loading its thumbnail. */
	public ThumbnailSlot addSlot(int width, int height) {
		final ThumbnailSlot slot = new ThumbnailSlot(getContext());
		addView(slot, new LayoutParams(width, height));
		new ThumbnailLoadThread(this, slot, width, height, slot.image).start();
		return slot;
	}
}

package udk.android.reader.view.pdf;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One place in a ThumbnailView: a frame holding the image its ThumbnailLoadThread fills.
 */
public final class ThumbnailSlot extends FrameLayout {
	public final ImageView image;

	public ThumbnailSlot(Context context) {
		super(context);
		image = new ImageView(context);
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}

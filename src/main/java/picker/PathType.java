package picker;

import android.content.Context;

/**
 * Unit conversion for the colour pickers.
 */
public final class PathType {
	/** dp to pixels on the context's display. */
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}

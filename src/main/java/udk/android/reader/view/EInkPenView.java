/*
 * A plain View whose pen, eraser and auto pen mode setters do nothing, whose listener setter
 * ignores its argument and whose listener getter always returns null.
 */
package udk.android.reader.view;

import android.content.Context;
import android.view.View;

public final class EInkPenView extends View {
	public EInkPenView(Context context) {
		super(context);
	}

	public void setAutoPenModeChange(boolean isAutoPenModeChange) {		
	}

	public void setPenMode(boolean isPen) {		
	}

	public void setEraserMode(boolean isPenEraser) {		
	}

	public OnEInkPenViewListener getOnEInkPenViewListener() {
		return null;
	}

	public interface OnEInkPenViewListener {
	}

	public void setOnEInkPenViewListener(OnEInkPenViewListener l) {
	}
}

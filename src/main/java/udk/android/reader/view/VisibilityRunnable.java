/*
 * Applies a stored visibility value to a stored view when run, so the change can be posted or
 * scheduled as a Runnable.
 */
package udk.android.reader.view;

import android.view.View;

public final class VisibilityRunnable implements Runnable {
	public final View view;
	public final int visibility;

	public VisibilityRunnable(View penSettingValues, int visibility) {
		view = penSettingValues;
		this.visibility = visibility;
	}

	@Override
	public void run() {
		view.setVisibility(visibility);
	}
}

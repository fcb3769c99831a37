package udk.android.reader.view;

/**
 * Applies the stored visibility value to the view each time it runs.
 */
public final class VisibilityRunnable implements Runnable {
	public final PenSettingValues view;
	public final int visibility;

	public VisibilityRunnable(PenSettingValues penSettingValues, int visibility) {
		view = penSettingValues;
		this.visibility = visibility;
	}

	@Override
	public void run() {
		view.setVisibility(visibility);
	}
}

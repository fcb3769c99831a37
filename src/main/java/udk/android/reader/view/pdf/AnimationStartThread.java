/*
 * On its own thread, builds one event of type Am1 and hands it to each listener in the animator's
 * history list, so listeners run on this thread and not on the UI thread.
 */
package udk.android.reader.view.pdf;

import java.util.ArrayList;

public final class AnimationStartThread extends Thread {
	public final PageLayoutAnimator view;

	public AnimationStartThread(PageLayoutAnimator view) {
		super();

		this.view = view;
	}

	@Override
	public void run() {
		AnimationEvent e = new AnimationEvent();
		e.type = AnimationEvent.Type.Am1;

		for (AnimationListener a : (ArrayList<AnimationListener>) view.history) {
			a.onAnimationEvent(e);
		}
	}
}

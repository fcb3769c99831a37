/*
 * Makes the quiz state's input view unfocusable, both in touch mode and otherwise, then hides the
 * soft keyboard for that view.
 */
package udk.android.reader.view.pdf;

import app.android.util.SystemUtil;

/**
 * Clears focus and hides the soft keyboard.
 */
public final class ClearFocusRunnable implements Runnable {
	public final QuizState host;

	public ClearFocusRunnable(QuizState host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.input.setFocusableInTouchMode(false);
		host.input.setFocusable(false);
		SystemUtil.hideSoftInput(host.input, null);
	}
}

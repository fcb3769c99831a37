package udk.android.reader.view.pdf;

/** Moves the end of a text selection one character back. */
public final class SelectionMoveLeftThread extends Thread {
	public final TextSelectionService owner;

	public SelectionMoveLeftThread(TextSelectionService owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.moveSelectionEndBy(-1);
	}
}

package udk.android.reader.view.pdf;

/** Moves the end of a text selection one character on. */
public final class SelectionMoveRightThread extends Thread {
	public final TextSelectionService owner;

	public SelectionMoveRightThread(TextSelectionService owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.moveSelectionEndBy(1);
	}
}

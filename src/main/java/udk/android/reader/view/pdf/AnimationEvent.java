package udk.android.reader.view.pdf;

/**
 * What a PageLayoutAnimator's listeners hear: Am1 when a move of the page starts, Am2 when it has
 * arrived.
 */
public final class AnimationEvent {
	public enum Type { Am1, Am2 }

	public Type type;
}

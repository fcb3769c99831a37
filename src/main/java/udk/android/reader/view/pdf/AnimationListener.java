/*
 * Receives each AnimationEvent that the animation start and end threads send out.
 */
package udk.android.reader.view.pdf;

public interface AnimationListener {
	public void onAnimationEvent(AnimationEvent event);
}

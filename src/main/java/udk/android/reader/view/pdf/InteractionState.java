package udk.android.reader.view.pdf;

/**
 * The state of the user's touch on the view: where the finger is now.
 */
public final class InteractionState {
    public float currentX;
    public float currentY;
}

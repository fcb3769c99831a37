package udk.android.reader.view.pdf;

/**
 * The state of the user's touch on the view: where the finger is now and where it went down
 * (when), and a text selection cursor it holds (the grab's offset from the finger).
 */
public final class InteractionState {
    public float currentX;
    public float currentY;
    public float downX;
    public float downY;
    public volatile long lastTouchTime;
    public android.graphics.PointF cursorGrabOffset;
    public boolean draggingStartCursor;
    public boolean draggingEndCursor;
}

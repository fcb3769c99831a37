package udk.android.reader.view.pdf;

/**
 * The view's touch mode: while a tool's handler is set (a figure, the pen, the eraser, a memo),
 * the view's touches go to it instead of scrolling and zooming; null gives them back to the view.
 */
public final class InteractionService {
    public volatile TouchHandler2 touchHandler;
}

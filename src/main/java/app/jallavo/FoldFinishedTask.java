package app.jallavo;

/**
 * Run on the view's thread when a fold has ended: the listener keeps its state and the view is
 * drawn again without it.
 */
public final class FoldFinishedTask implements Runnable {
    public final FoldAnimationHost.Listener listener;
    public final FoldState state;

    public FoldFinishedTask(FoldAnimationHost.Listener listener, FoldState state) {
        this.listener = listener;
        this.state = state;
    }

    @Override
    public void run() {
        listener.finishedState = state;
        listener.view.postInvalidate();
    }
}

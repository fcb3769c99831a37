package udk.android.reader.view.pdf;

/**
 * A page event (type) for page, handed on by the dispatcher when run (on the UI thread).
 */
public final class PageEventTask implements Runnable {
    public final PageEventDispatcher dispatcher;
    public final int page;
    public final int type;

    public PageEventTask(PageEventDispatcher dispatcher, int page, int type) {
        this.dispatcher = dispatcher;
        this.page = page;
        this.type = type;
    }

    @Override
    public void run() {
        dispatcher.dispatch(page, type);
    }
}

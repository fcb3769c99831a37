package udk.android.reader.view.pdf;

/** Opens the contents view in reply mode: its new reply's field is shown and focused. */
public final class ReplyStarter implements Runnable {
    public final AnnotationContentsView contentsView;

    public ReplyStarter(AnnotationContentsView contentsView) {
        this.contentsView = contentsView;
    }

    @Override
    public void run() {
        contentsView.startReply();
    }
}

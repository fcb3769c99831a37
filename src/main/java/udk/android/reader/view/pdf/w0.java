package udk.android.reader.view.pdf;

/** The highlight tool: like the underline tool, but the selected text is highlighted. */
public final class w0 extends g1_2 {

    public w0(PDFView view) {
        super(view);
    }

    @Override
    protected void markup() {
        new HighlightTask(view).run();
    }
}

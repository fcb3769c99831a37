package udk.android.reader.view.pdf;

/** The highlight tool: like the underline tool, but the selected text is highlighted. */
public final class HighlightTool extends UnderlineTool {

    public HighlightTool(PDFView view) {
        super(view);
    }

    @Override
    protected void markup() {
        new HighlightTask(view).run();
    }
}

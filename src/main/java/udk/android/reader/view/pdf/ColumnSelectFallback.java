package udk.android.reader.view.pdf;

/**
 * Run when a tap for a text column finds none: the user is told the page has no selectable text
 * there.
 */
public final class ColumnSelectFallback implements Runnable {
    public final PDFView view;

    public ColumnSelectFallback(PDFView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.post(new TextSettingLowDensityView(view));
    }
}

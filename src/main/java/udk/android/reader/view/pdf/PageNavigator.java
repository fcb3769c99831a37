package udk.android.reader.view.pdf;

/**
 * Moves the view to a page (a page turn's move).
 */
public interface PageNavigator {
    boolean goToPage(int page);
}

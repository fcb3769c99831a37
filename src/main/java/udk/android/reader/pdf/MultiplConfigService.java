package udk.android.reader.pdf;

/**
 * How pages are laid out in the viewer (single or double page view); PDF.getMultiplConfigurationService
 * keeps one per document.
 */
public class MultiplConfigService {
    /** Two pages are shown side by side. */
    public boolean doublePageView;

    public boolean isDoublePageView() {
        return doublePageView;
    }
}

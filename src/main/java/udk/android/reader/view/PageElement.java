package udk.android.reader.view;

/**
 * Something the view shows over a page besides its content (a playing media, a slide show).
 */
public interface PageElement {
    /** Whether the element goes when its page is reset (pageReset) or left (not). */
    boolean shouldRemove(boolean pageReset);

    /** Ends what the element shows (stops its media); called when it is removed. */
    void release();
}

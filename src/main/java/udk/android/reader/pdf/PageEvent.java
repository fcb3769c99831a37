/*
 * Carries the page number sent to search listeners; TextSearcher fills it with a 1-based page.
 */
package udk.android.reader.pdf;

public final class PageEvent {
    public int pageIndex;
}

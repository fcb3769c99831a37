package udk.android.reader.pdf;

/**
 * Search callbacks run on the search thread; onSearchReset runs on the thread that called
 * stopSearch.
 */
public interface TextSearchListener {

	/**
	 * called when a search run starts
	 */
	public void onSearchStart();
	/**
	 * called when a page has one or more matched items
	 */
	public void onSearchResult(PageEvent e);
	/**
	 * called after each searched page
	 */
	public void onSearchPageDone();
	/**
	 * called when a search run ends
	 */
	public void onSearchEnd();
	/**
	 * called after the search state has been reset
	 */
	public void onSearchReset();
}

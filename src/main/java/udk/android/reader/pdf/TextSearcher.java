/*
 * Searches the document's pages for text on a SearchThread and stores the hits per page.
 * Registered TextSearchListeners are told at the start, on each page with hits, after each page,
 * and at the end. stopSearch signals the thread, waits for it, then resets results and notifies
 * listeners. A document opening triggers stopSearch. matchedPages and pageResults must be created,
 * and pagesSearched must be zero, before a thread runs, because the loop adds to them without
 * checking.
 */
package udk.android.reader.pdf;

import android.graphics.PointF;

import androidx.core.view.m0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import common.CloseablesKt;
import markup.AnnotationPoints;
import udk.android.reader.env.LibConfiguration;

public final class TextSearcher implements PdfStatusListener {

	public PDF pdf;
	public ArrayList<TextSearchListener> listeners;
	
	public SearchThread searchThread;

	/**
	 * Counts pages visited in the current run. The loop treats a nonzero count at the start page
	 * as having gone all the way around, so it must start at zero.
	 */
	public int pagesSearched;
	/**
	 * Sum of hits across matched pages; stopSearch does not reset it.
	 */
	public int totalMatches;
	public ArrayList<Integer> matchedPages;
	/**
	 * Maps an Integer page number to that page's List of AnnotationPoints. It is a raw type, so
	 * getPageResults casts.
	 */
	public HashMap pageResults;
	
	public TextSearcher(final PDF pdf) {

		this.pdf = pdf;
		this.listeners = new ArrayList<TextSearchListener>();
		this.pdf.addListener(this);
	}
	
	/**
	 * The thread is read into a local because it sets searchThread to null on exit. Joining it
	 * means the reset below runs only after the thread ends, unless the join is interrupted, which
	 * is only logged.
	 */
	public void stopSearch()
	{
		final SearchThread thread = this.searchThread;
		if(thread!=null)
		{
			thread.running=false;
			try {
				thread.join();
			} catch (final Throwable tr) {
				m0.o(tr.getMessage(), tr);
			}
		}
		
		this.pageResults=null;
		this.matchedPages = null;
		this.pagesSearched = 0;
		
		for (final TextSearchListener listener : this.listeners)
		{
			listener.onSearchReset();
		}
	}
	
	public final List<AnnotationPoints> getPageResults(final int i)
	{
		// The int is autoboxed to Integer, matching the keys the search puts. The result is null
		// when there are no results or the page had no hits.
		return this.pageResults==null? null : (List<AnnotationPoints>) this.pageResults.get(i);
	}

	@Override
	public final void onClose(final PdfStatusEvent event) {
	}
	
	@Override
	public final void onMemoryLack(final PdfStatusEvent event) {
	}
	
	@Override
	public final void onOpen(final PdfStatusEvent event) {
		this.stopSearch();
	}
	
	@Override
	public final void onPDFReady(final PdfStatusEvent event) {
	}

	@Override
	public final void onStatusChanged(final PdfStatusEvent event) {
	}

	@Override
	public final void onStatusChanging(final PdfStatusEvent event) {
	}

	public final class SearchThread extends Thread {
		
		public String query;
		public boolean matchCase;
		public boolean wholeWord;

		/**
		 * Passed unchanged to both page search calls.
		 */
		public int searchFlags;
		/**
		 * 0 moves forward through pages; any other value moves backward.
		 */
		public int direction;
		/**
		 * 0 starts at page 1, 1 at the current page, and any other value at the last page.
		 */
		public int startMode;

		/**
		 * volatile so that a false written by stopSearch on another thread is seen by this loop.
		 */
		public volatile boolean running;
		
		public SearchThread(final String text)
		{
			this.query = text;
			this.matchCase = false;
			this.wholeWord = false;

			this.searchFlags = 0;
			this.direction = 0;
			this.startMode = 0;

			this.running = true;
		}
		@Override
		public final void run() {
			for (final TextSearchListener listener : TextSearcher.this.listeners) {
				listener.onSearchStart();
			}

			final int pageCount=pdf.getPageCount();

			final int inc = this.direction == 0 ? 1 : -1;
			int startPage=startMode==0? 1 : ( startMode==1? pdf.getPage() : pdf.getPageCount() );

			int p = startPage;

			// With 5 pages, searching forward from page 4 visits 4, 5, 1, 2, 3. It then wraps back
			// to 4 with pagesSearched at 5 and stops, so each page is searched once.
			while(true) {
				// wrap around to the other end of the document
				if (p > pageCount) {
					p = 1;
				}
				else if(p<1) {
					p=pdf.getPageCount();
				}

				if (p == startPage && TextSearcher.this.pagesSearched > 0) {
					break;
				}

				TextSearcher.this.pagesSearched++;

				// The quick check runs first, and hit positions are collected only for pages it
				// accepts.
				if(pdf.fastFindTextInPage(p, this.query, this.matchCase, this.wholeWord, this.searchFlags)) {
					final List<AnnotationPoints> pageFindResults = pdf.findTextInPageSL(p, this.query, this.matchCase, this.wholeWord, this.searchFlags);

					if (CloseablesKt.isNotEmpty(pageFindResults)) {
						if(LibConfiguration.TEXT_SEARCH_INCLUDE_TEXT) {
							// Each hit's two points are turned into caret positions at the current
							// zoom and widened by the configured count on both sides. The text
							// between them becomes the hit's surrounding text. If either caret is
							// missing or the range has no text, the hit keeps whatever surrounding
							// text it had.
							final float zoomUnit = pdf.getZoom();

							for (final AnnotationPoints hits : pageFindResults) {
								final PointF xp=hits.x(zoomUnit);
								final PointF yp=hits.y(zoomUnit);

								if(LibConfiguration.ADJUST_MARKED_AREA_FOR_TEXT) {
									// When configured, the first point's x grows by 1 and the
									// second's shrinks by 1 before the caret lookup.
									xp.offset(1,0);
									yp.offset(-1,0);
								}
								final CaretPosition caretStart = pdf.findCaretPos(p, zoomUnit, xp);
								final CaretPosition caretEnd = pdf.findCaretPos(p, zoomUnit, yp);

								if(caretStart!=null && caretEnd!=null) {
									caretStart.index -= LibConfiguration.TEXT_SEARCH_INCLUDE_TEXT_WORD_INDEX_COUNT;
									caretEnd.index += LibConfiguration.TEXT_SEARCH_INCLUDE_TEXT_WORD_INDEX_COUNT;

									final String textInRange = pdf.getTextInRange(p, caretStart, caretEnd);

									if (CloseablesKt.hasText(textInRange)) {
										hits.surroundingText = textInRange;
									}
								}
							}
						}

						// A page is recorded and reported only when the full search returned a
						// non-empty list.
						TextSearcher.this.matchedPages.add(Integer.valueOf(p));
						TextSearcher.this.pageResults.put(Integer.valueOf(p), pageFindResults);
						TextSearcher.this.totalMatches += pageFindResults.size();

						final PageEvent searchEvent = new PageEvent();
						searchEvent.pageIndex = p;
						
						final int total = TextSearcher.this.totalMatches;
						for (final TextSearchListener listener : TextSearcher.this.listeners) {
							listener.onSearchResult(searchEvent);
						}
					}
				}
				
				// running is checked only after a page is fully processed, so stopSearch waits for
				// the current page to finish. A stopped run skips onSearchPageDone for that last
				// page.
				if (this.running) {
					for (final TextSearchListener listener : TextSearcher.this.listeners) {
						listener.onSearchPageDone();
					}

					p += inc;
				} else {
					break;
				}
			}

			final int total = TextSearcher.this.totalMatches;
			// searchThread is already null by the time listeners receive onSearchEnd.
			TextSearcher.this.searchThread = null;
			for (final TextSearchListener listener : TextSearcher.this.listeners)
			{
				listener.onSearchEnd();
			}
		}
	}
}

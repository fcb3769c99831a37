package udk.android.reader.pdf;

import static org.junit.Assert.*;

import android.graphics.PointF;

import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import markup.AnnotationPoints;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import udk.android.reader.env.LibConfiguration;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After public void reset() {
        LibConfiguration.TEXT_SEARCH_INCLUDE_TEXT = false;
        LibConfiguration.TEXT_SEARCH_INCLUDE_TEXT_WORD_INDEX_COUNT = 0;
        LibConfiguration.ADJUST_MARKED_AREA_FOR_TEXT = false;
    }

    private static float width(String s) throws Exception {
        return PDType1Font.HELVETICA.getStringWidth(s) / 1000 * 24;
    }

    /** Runs a search the way the app starts one. */
    private static TextSearcher search(PDF pdf, String q, boolean matchCase) throws Exception {
        TextSearcher searcher = new TextSearcher(pdf);
        searcher.pageResults = new HashMap();
        searcher.matchedPages = new ArrayList<Integer>();
        searcher.searchThread = searcher.new SearchThread(q);
        searcher.searchThread.matchCase = matchCase;
        TextSearcher.SearchThread thread = searcher.searchThread;
        thread.start();
        thread.join();
        return searcher;
    }

    @Test public void findsAWordOnEachPageWithRectanglesAndSurroundingText() throws Exception {
        LibConfiguration.TEXT_SEARCH_INCLUDE_TEXT = true;
        LibConfiguration.TEXT_SEARCH_INCLUDE_TEXT_WORD_INDEX_COUNT = 3;
        LibConfiguration.ADJUST_MARKED_AREA_FOR_TEXT = true;
        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), TestPdfs.make(tmp.getRoot(), "t.pdf", null).getPath(), null, null);

        TextSearcher searcher = search(pdf, "apple", false);
        assertEquals(3, searcher.pagesSearched);
        assertEquals(3, searcher.totalMatches);
        assertEquals(1, searcher.getPageResults(1).size());
        assertNull(searcher.getPageResults(2));
        assertEquals(2, searcher.getPageResults(3).size());
        // page 1, second line "An apple a day": baseline 112 points below the top, x from 72
        AnnotationPoints hit = searcher.getPageResults(1).get(0);
        PointF start = hit.x(2f), end = hit.y(2f);
        assertEquals((72 + width("An ")) * 2, start.x, 2);
        assertEquals((72 + width("An apple")) * 2, end.x, 2);
        assertTrue(start.y > 100 * 2 && start.y < 112 * 2);
        assertEquals("An apple a ", hit.surroundingText);

        assertEquals(1, search(pdf, "Apple", true).totalMatches);
    }

    @Test public void textInRangeBetweenTwoCarets() throws Exception {
        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), TestPdfs.make(tmp.getRoot(), "t.pdf", null).getPath(), null, null);
        // from the "N" of "No fruit here" (page 2, second line) to the end of "fruit"
        CaretPosition from = pdf.findCaretPos(2, 1f, new PointF(73, 110));
        CaretPosition to = pdf.findCaretPos(2, 1f, new PointF(72 + width("No fruit") - 1, 110));
        assertEquals("No fruit", pdf.getTextInRange(2, from, to));
        assertEquals("No fruit", pdf.getTextInRange(2, to, from));
    }
}

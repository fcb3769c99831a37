package udk.android.reader.view.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import markup.AnnotationPoints;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import annotation.render.HighlightAnnotation;
import annotation.render.MarkupAnnotation;
import annotation.render.UnderlineAnnotation;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.interactive.viewerpreferences.PDViewerPreferences;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.TestPdfs;
import udk.android.reader.pdf.TextSearcher;
import udk.android.reader.pdf.annotation.Annotation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A PDFView of a phone's screen size (1080 x 1920 px) in an activity, with the test document open. */
    private PDFView open() throws Exception {
        return open(TestPdfs.make(tmp.getRoot(), "doc.pdf", null), 1080, 1920);
    }

    private PDFView open(File f, int width, int height) throws Exception {
        return TestPdfs.openInView(f, width, height);
    }

    /** Waits until the renderer has the current page's whole-page image. */
    private static void awaitPage(PDFView view) throws Exception {
        for (int i = 0; i < 200 && !view.pageLayout.renderer.isPageCached(view.getPage()); i++) {
            view.pageLayout.getPageToRender();
            Thread.sleep(50);
        }
        assertTrue(view.pageLayout.renderer.isPageCached(view.getPage()));
    }

    private static Bitmap shot(PDFView view) {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** Dark pixels (text) in the band of rows y0..y1 of the first column quarter. */
    private static int darkPixels(Bitmap b, int y0, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y += 2)
            for (int x = 0; x < b.getWidth() / 2; x += 2)
                if (Color.red(b.getPixel(x, y)) < 80) n++;
        return n;
    }

    private static int orangePixels(Bitmap b, int x0, int x1, int y) {
        int n = 0;
        for (int yy = y - 10; yy < y + 10; yy++)
            for (int x = x0; x < x1; x++) {
                int c = b.getPixel(x, yy);
                if (Color.red(c) > 230 && Color.green(c) > 150 && Color.green(c) < 230 && Color.blue(c) < 200) n++;
            }
        return n;
    }

    @Test public void opensAndDrawsTheFirstPage() throws Exception {
        PDFView view = open();
        assertEquals(3, view.getPDF().getPageCount());
        assertEquals(1, view.getPage());
        // width fit on a portrait phone: 1080 px for 612 pt
        assertEquals(1080f / 612f, view.getZoom(), 0.001f);
        awaitPage(view);
        Bitmap b = shot(view);
        // the page is white where it has no text, and its first line ("Chapter one", 72 pt from the top) is drawn
        int top = (int) view.pageLayout.offsetY;
        assertEquals(Color.WHITE, b.getPixel(1000, top + 1000));
        assertTrue(darkPixels(b, top + (int) (50 * view.getZoom()), top + (int) (80 * view.getZoom())) > 50);
    }

    @Test public void nextPreviousAndGoToMoveThePage() throws Exception {
        PDFView view = open();
        assertTrue(view.nextPage());
        assertEquals(2, view.getPage());
        assertTrue(view.prevPage());
        assertEquals(1, view.getPage());
        assertTrue(view.gotoPage(3));
        assertEquals(3, view.getPage());
        // past the last page it stays there
        assertFalse(view.nextPage());
        assertEquals(3, view.getPage());
        // the landscape third page is fitted by its own width
        assertEquals(1080f / 792f, view.getZoom(), 0.001f);
    }

    @Test public void heightFitZoomsInAndRendersTiles() throws Exception {
        PDFView view = open();
        view.setFitMode(PDF.FIT_HEIGHT);
        assertEquals(1920f / 792f, view.getZoom(), 0.001f);
        // wider than the view: not at fit, so tiles of the visible part are rendered at that zoom
        assertFalse(view.pageLayout.isZoomAtFit());
        PageTiles tiles = null;
        for (int i = 0; i < 200; i++) {
            tiles = view.pageLayout.getPageToRender();
            if (tiles != null && !tiles.tiles.isEmpty()) break;
            Thread.sleep(50);
        }
        assertNotNull(tiles);
        assertEquals(view.getZoom(), tiles.zoom, 0f);
        PageTile tile = tiles.tiles.get(0);
        assertEquals(1080, tile.bitmap.getWidth());
    }

    @Test public void doubleTapZoomsInAndBack() throws Exception {
        PDFView view = open();
        float fit = view.getZoom();
        long t = SystemClock.uptimeMillis();
        MotionEvent tap = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 960, 0);
        new TouchEventTask(view.getReaderState(), tap).run();
        for (int i = 0; i < 100 && view.getZoom() == fit; i++) Thread.sleep(20);
        Thread.sleep(100);
        assertEquals(fit * 2, view.getZoom(), 0.001f);
        new TouchEventTask(view.getReaderState(), tap).run();
        for (int i = 0; i < 100 && view.getZoom() != fit; i++) Thread.sleep(20);
        assertEquals(fit, view.getZoom(), 0.001f);
    }

    @Test public void pinchBelowTheFitComesBackToIt() throws Exception {
        PDFView view = open();
        float fit = view.getZoom();
        ZoomService zoom = view.zoomService;
        zoom.beginZoom();
        zoom.zoomBy(0.5f, 540, 960);
        assertEquals(fit / 2, zoom.zoom, 0.001f);
        zoom.endZoom();
        for (int i = 0; i < 100 && (zoom.zooming || view.getZoom() != fit); i++) Thread.sleep(20);
        assertFalse(zoom.zooming);
        assertEquals(fit, view.getZoom(), 0.001f);
    }

    @Test public void pinchBelowAZoomWithoutFitSettlesThere() throws Exception {
        PDFView view = open();
        view.pdf.updateZoom(view.getZoom() / 2, PDF.FIT_NONE);
        ZoomService zoom = view.zoomService;
        zoom.beginZoom();
        zoom.zoomBy(0.5f, 540, 960);
        zoom.endZoom();
        for (int i = 0; i < 100 && zoom.zooming; i++) Thread.sleep(20);
        assertFalse(zoom.zooming);
        assertEquals(zoom.zoom, view.getZoom(), 0.001f);
    }

    /** On a landscape screen in double-page mode, height fit: the spread of pages 1 and 2; page 2 has the black square. */
    @Test public void doublePageShowsTheSpreadRightToLeftInReverse() throws Exception {
        LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true;
        try {
            File l2r = TestPdfs.make(tmp.getRoot(), "l2r.pdf", null);
            File r2l = new File(tmp.getRoot(), "r2l.pdf");
            PDDocument doc = PDDocument.load(l2r);
            PDViewerPreferences prefs = new PDViewerPreferences(new COSDictionary());
            prefs.setReadingDirection(PDViewerPreferences.READING_DIRECTION.R2L);
            doc.getDocumentCatalog().setViewerPreferences(prefs);
            doc.save(r2l);
            doc.close();
            for (File f : new File[]{l2r, r2l}) {
                PDFView view = open(f, 1920, 1080);
                view.setFitMode(PDF.FIT_HEIGHT);
                float zoom = view.getZoom();
                assertEquals(1080f / 792f, zoom, 0.001f);
                assertEquals(Math.round(2 * 612 * zoom), view.pageLayout.getPageWidth());
                awaitPage(view);
                Bitmap b = shot(view);
                int left = (int) view.pageLayout.offsetX, top = (int) view.pageLayout.offsetY;
                int y = top + (int) ((792 - 150) * zoom);
                int square = left + (int) (((f == l2r ? 612 : 0) + 150) * zoom);
                int other = left + (int) (((f == l2r ? 0 : 612) + 150) * zoom);
                assertEquals(Color.BLACK, b.getPixel(square, y));
                assertEquals(Color.WHITE, b.getPixel(other, y));
                // a touch on the other side makes page 2 current, in the same spread
                int pageWidth = view.pageLayout.getPageWidth();
                assertTrue(view.selectSideAt(f == l2r ? 1800 : 200));
                assertEquals(2, view.getPage());
                assertEquals(f == r2l, view.pdf.isLeftInDoublePageView());
                assertEquals(pageWidth, view.pageLayout.getPageWidth());
                // none comes before the first spread; the next is page 3 alone, beside a blank half
                assertFalse(view.prevPage());
                assertTrue(view.nextPage());
                assertEquals(3, view.getPage());
                assertEquals(Math.round(2 * 792 * view.getZoom()), view.pageLayout.getPageWidth());
            }
        } finally {
            LibConfiguration.USE_DOUBLE_PAGE_VIEWING = false;
        }
    }

    /** A search for "apple" from page 2 finds its next hit on page 3; going there marks both hits there. */
    @Test public void searchGoesToTheNextHitAndMarksIt() throws Exception {
        PDFView view = open();
        view.gotoPage(2);
        TextSearcher searcher = view.textSearchService;
        searcher.pageResults = new HashMap();
        searcher.matchedPages = new ArrayList<Integer>();
        searcher.searchThread = searcher.new SearchThread("apple");
        searcher.searchThread.startMode = 1;
        TextSearcher.SearchThread thread = searcher.searchThread;
        thread.start();
        thread.join();
        assertTrue(view.gotoPage(searcher.matchedPages.get(0)));
        assertEquals(3, view.getPage());
        awaitPage(view);
        Bitmap b = shot(view);
        // "apple pie...": the second line of page 3; the hit's band is marked orange, the same band a line lower is not
        AnnotationPoints hit = searcher.getPageResults(3).get(0);
        PointF start = hit.x(view.getZoom()), end = hit.y(view.getZoom());
        int left = (int) view.pageLayout.offsetX, top = (int) view.pageLayout.offsetY;
        assertTrue(orangePixels(b, left + (int) start.x, left + (int) end.x, top + (int) start.y) > 50);
        assertEquals(0, orangePixels(b, left + (int) start.x, left + (int) end.x, top + (int) (start.y + 40 * view.getZoom())));
    }

    private static float width(String s) throws Exception {
        return PDType1Font.HELVETICA.getStringWidth(s) / 1000 * 24;
    }

    /** A long press on the "a" of "An apple a day" (page 1, baseline 112 pt down) and a drag to its "e" select "apple", marked blue. */
    /** Long-presses the "a" of "An apple a day" (page 1, baseline 112 pt down) and drags to its "e". */
    private static void selectApple(PDFView view) throws Exception {
        float zoom = view.getZoom(), top = view.pageLayout.offsetY;
        float y = top + (112 - 8) * zoom;
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (72 + width("An ") + 3) * zoom, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.getTextSelectionService().selecting);
        float endX = (72 + width("An appl") + 5) * zoom;
        view.onTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, endX, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, endX, y, 0));
    }

    /** A long press and a drag select "apple", marked blue. */
    @Test public void longPressAndDragSelectText() throws Exception {
        PDFView view = open();
        float zoom = view.getZoom(), top = view.pageLayout.offsetY;
        selectApple(view);
        TextSelectionService selection = view.getTextSelectionService();
        assertFalse(selection.selecting);
        assertEquals("apple", selection.getSelectedText());
        awaitPage(view);
        Bitmap b = shot(view);
        int blue = b.getPixel((int) ((72 + width("An a") + 1) * zoom), (int) (top + (112 - 2) * zoom));
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 200);
        assertEquals(Color.WHITE, b.getPixel((int) ((72 + width("An apple a") + 2) * zoom), (int) (top + (112 - 2) * zoom)));
    }

    /** A tap on page 1's second line selects its column (that text block); a tap below any text selects nothing and says so. */
    @Test public void tapOnATextColumnSelectsIt() throws Exception {
        PDFView view = open();
        TextSelectionService selection = view.getTextSelectionService();
        float zoom = view.getZoom();
        TextColumnSelectThread tap = new TextColumnSelectThread(selection, 1, 100 * zoom, 100 * zoom, new ColumnSelectFallback(view));
        tap.start();
        tap.join();
        assertEquals("An apple a day", selection.getSelectedText());
        selection.clearSelection();
        tap = new TextColumnSelectThread(selection, 1, 100 * zoom, 500 * zoom, new ColumnSelectFallback(view));
        tap.start();
        tap.join();
        assertFalse(selection.hasSelection());
        assertEquals(-1, selection.selectedIndex);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There is no selectable text in page", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks a command in the selection popup shown after a selection. */
    private static void chooseFromSelectionMenu(PDFView view, String command) {
        assertTrue(view.getReaderState().popup.isShowing());
        android.text.Spanned menu = (android.text.Spanned) ((android.widget.TextView) view.getReaderState().popup.getContentView()).getText();
        assertEquals("Highlight   |   Underline", menu.toString());
        for (udk.android.util.vo.menu.MenuCommandSpan span : menu.getSpans(0, menu.length(), udk.android.util.vo.menu.MenuCommandSpan.class)) {
            if (span.command.text.equals(command)) span.onClick(null);
        }
    }

    /** From the selection popup, the selection becomes a highlight, then (selected again) an underline, over "apple"; popup and selection close after each. */
    @Test public void selectionBecomesAHighlightOrAnUnderline() throws Exception {
        PDFView view = open();
        for (String command : new String[] {"Highlight", "Underline"}) {
            selectApple(view);
            chooseFromSelectionMenu(view, command);
            view.actionQueue.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertFalse(view.getReaderState().popup.isShowing());
            assertFalse(view.getTextSelectionService().hasSelection());
        }
        List<Annotation> annotations = view.pdf.getAnnotationService().getPageAnnotations(1);
        // one highlight and one underline (by object number: the page's index may list one twice)
        java.util.Map<Integer, Annotation> byRef = new java.util.TreeMap<Integer, Annotation>();
        for (Annotation a : annotations) byRef.put(a.refNum, a);
        assertEquals(2, byRef.size());
        Annotation[] two = byRef.values().toArray(new Annotation[0]);
        assertTrue(two[0] instanceof HighlightAnnotation);
        assertTrue(two[1] instanceof UnderlineAnnotation);
        for (Annotation a : two) {
            double[] quad = ((MarkupAnnotation) a).regions.get(0).points;
            assertEquals(72 + width("An "), quad[0], 1);
            assertEquals(72 + width("An apple"), quad[2], 1);
        }
    }

    /** A document at a URL opens in the view once it has a size. */
    @Test public void opensADocumentFromAUrl() throws Exception {
        File f = TestPdfs.make(tmp.getRoot(), "url.pdf", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDFView view = new PDFView(activity);
        Thread loader = new Thread(new PdfUrlLoader(view, f.toURI().toURL()));
        loader.start();
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        loader.join(10000);
        assertTrue(view.isOpened());
        assertEquals(3, view.getPDF().getPageCount());
        assertEquals(1, view.getPage());
    }

    private static void tap(PDFView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Smart navigation: a tap near the right edge turns to the next page, near the left back; zoomed in, it scrolls one view first; a tap first closes a popup or clears a selection. */
    @Test public void tapsNearTheEdgesTurnOrScroll() throws Exception {
        LibConfiguration.USE_SMART_NAVIGATION = true;
        try {
            PDFView view = open();
            tap(view, 1050, 960);
            assertEquals(2, view.getPage());
            tap(view, 30, 960);
            assertEquals(1, view.getPage());
            // one thing is dismissed a tap: the selection's popup, then the selection
            selectApple(view);
            tap(view, 1050, 960);
            assertFalse(view.getReaderState().popup.isShowing());
            assertTrue(view.getTextSelectionService().hasSelection());
            tap(view, 1050, 960);
            assertFalse(view.getTextSelectionService().hasSelection());
            assertEquals(1, view.getPage());
            view.setFitMode(PDF.FIT_HEIGHT);
            tap(view, 1050, 960);
            for (int i = 0; i < 100 && view.animationService.isBusy(); i++) Thread.sleep(20);
            assertEquals(1, view.getPage());
            // one view (1080 px) to the right, held where the page's right edge meets the view's
            assertEquals(1080 - view.pageLayout.getPageWidth(), view.pageLayout.offsetX, 0.5f);
        } finally {
            LibConfiguration.USE_SMART_NAVIGATION = false;
        }
    }

    /** Clearing the selection drops the text selection, dispatches a pending image selection and closes the popup; a page change dispatches one too. */
    @Test public void clearingTheSelectionEndsItAll() throws Exception {
        PDFView view = open();
        List<Object> dispatched = new ArrayList<Object>();
        view.getImageSelectionService().listeners.add((ChangeListener) e -> dispatched.add(e.a_5));
        selectApple(view);
        ImageSelectionItem image = new ImageSelectionItem(view.pdf, 2, new double[] {100, 200, 200, 200, 100, 100, 200, 100});
        view.getImageSelectionService().pendingStatus = image;
        view.updateSelectionPopup(new android.widget.TextView(view.getContext()), true);
        assertTrue(view.getReaderState().popup.isShowing());
        new ClearSelectionTask(view).run();
        assertFalse(view.getTextSelectionService().hasSelection());
        assertFalse(view.getReaderState().popup.isShowing());
        assertEquals(1, dispatched.size());
        assertSame(image, dispatched.get(0));
        assertFalse(view.getImageSelectionService().hasPending());
        view.getImageSelectionService().pendingStatus = image;
        view.gotoPage(2);
        assertEquals(2, dispatched.size());
        // the picked block, page 2's square, is 100 x 100 pt
        assertEquals(100 * view.getZoom(), image.toRect(view.getZoom()).width(), 1);
    }

    /** A highlight the model holds is drawn over the page (the page image leaves it out); the selection made into it goes. */
    @Test public void annotationsAreDrawnOverThePage() throws Exception {
        PDFView view = open();
        awaitPage(view);
        selectApple(view);
        new SelectionHighlightTask(view).run();
        float zoom = view.getZoom(), top = view.pageLayout.offsetY;
        int x = (int) ((72 + width("An a") + 1) * zoom), y = (int) (top + (112 - 2) * zoom);
        int marked = Color.WHITE;
        for (int i = 0; i < 100 && (marked == Color.WHITE || view.getTextSelectionService().hasSelection()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            marked = shot(view).getPixel(x, y);
        }
        assertTrue(Integer.toHexString(marked), Color.red(marked) > 200 && Color.green(marked) > 200 && Color.blue(marked) < 100);
    }

    /** An annotation drawn again (after a refresh) leaves the bitmap the page may still be drawing from usable. */
    @Test public void anAnnotationsNewBitmapDoesNotRecycleTheOneBeingDrawn() throws Exception {
        PDFView view = open();
        Annotation note = view.pdf.getAnnotationService().createNoteAnnotation(null, "memo", 1, view.getZoom(), 100, 100, null, true);
        PageBitmapCache cache = view.pageLayout.tileCache;
        new AnnotationRenderThread(cache, note.refNum, note, view.getZoom(), view.pageLayout).run();
        Bitmap drawn = cache.bitmaps.get(note.refNum).bitmap;
        new AnnotationRenderThread(cache, note.refNum, note, view.getZoom(), view.pageLayout).run();
        assertNotSame(drawn, cache.bitmaps.get(note.refNum).bitmap);
        assertFalse(drawn.isRecycled());
    }

    /** A highlight flattened into page 1 shows once the view is refreshed (the page image from before stays until then). */
    @Test public void refreshShowsTheChangedPage() throws Exception {
        PDFView view = open();
        awaitPage(view);
        selectApple(view);
        new SelectionHighlightTask(view).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.pdf.getAnnotationService().flattenAnnotation(view.pdf.getAnnotationService().getPageAnnotations(1).get(0));
        float zoom = view.getZoom(), top = view.pageLayout.offsetY;
        int x = (int) ((72 + width("An a") + 1) * zoom), y = (int) (top + (112 - 2) * zoom);
        assertEquals(Color.WHITE, shot(view).getPixel(x, y));
        view.refresh();
        awaitPage(view);
        int marked = shot(view).getPixel(x, y);
        assertTrue(Integer.toHexString(marked), Color.red(marked) > 200 && Color.green(marked) > 200 && Color.blue(marked) < 100);
    }

    /** The view's listener hears the document close and load again, touches, a page turn and a zoom change. */
    @Test public void listenerHearsTheViewsEvents() throws Exception {
        PDFView view = open();
        List<String> events = java.util.Collections.synchronizedList(new ArrayList<String>());
        view.setPDFViewListener((PdfViewListener) java.lang.reflect.Proxy.newProxyInstance(PdfViewListener.class.getClassLoader(),
                new Class<?>[] {PdfViewListener.class}, (proxy, method, args) -> events.add(method.getName()) ? null : null));
        Thread opener = new Thread(new DocumentOpenTask(view, view.pdf.getFilePath(), null, null, 1, 0f, true, null));
        opener.start();
        opener.join();
        assertEquals(java.util.Arrays.asList("onClose", "onLoadStart", "onLoadComplete", "onDocumentReady"), events);
        events.clear();
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 960, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 540, 960, 0));
        assertEquals(java.util.Arrays.asList("onTouchStart", "onTouchEnd"), events);
        events.clear();
        view.gotoPage(2);
        assertEquals(java.util.Arrays.asList("onPageTurn"), events);
        events.clear();
        view.zoomService.beginZoom();
        view.zoomService.zoomBy(2f, 540, 960);
        view.zoomService.settleZoom();
        assertEquals(java.util.Arrays.asList("onScaleChanged"), events);
    }

    /** A sideways fling over the page turns it: leftwards to the next page, rightwards back. */
    @Test public void aFlingTurnsThePage() throws Exception {
        PDFView view = open();
        for (float[] fling : new float[][] {{900, 100, 2}, {100, 900, 1}}) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fling[0], 960, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fling[0] + fling[1]) / 2, 960, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, fling[1], 960, 0));
            assertEquals((int) fling[2], view.getPage());
        }
    }

    /** Zoomed in, a drag moves the page; with vertical scrolling locked only sideways. */
    @Test public void dragScrollsUnlessLocked() throws Exception {
        PDFView view = open();
        view.zoomService.beginZoom();
        view.zoomService.zoomBy(2f, 540, 960);
        view.zoomService.settleZoom();
        view.scrollLock.verticalLocked = true;
        float x = view.pageLayout.offsetX, y = view.pageLayout.offsetY;
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 960, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 440, 860, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 340, 760, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 340, 760, 0));
        assertTrue(view.pageLayout.offsetX < x - 100);
        assertEquals(y, view.pageLayout.offsetY, 0f);
    }

    /** Loading page 3's text columns makes the asked one current; asking past the last leaves none current. */
    @Test public void textColumnsLoadForAPage() throws Exception {
        PDFView view = open();
        TextSelectionService selection = view.getTextSelectionService();
        TextColumnLoader loader = new TextColumnLoader(selection, 3, 1);
        loader.start();
        loader.join();
        assertTrue(selection.isSelectablePage(3));
        assertEquals(2, selection.columns.size());
        assertSame(selection.columns.get(1), selection.currentColumn);
        assertEquals("apple pie and Apple juice", view.pdf.getTextInRange(3, selection.currentColumn.start, selection.currentColumn.end));
        loader = new TextColumnLoader(selection, 3, 5);
        loader.start();
        loader.join();
        assertNull(selection.currentColumn);
        assertEquals(1, selection.currentColumnIndex);
    }

    /** Scrolling continuously down: page 2 shows under page 1, and becomes current once it holds the view's centre; the first page's top stays in the view. */
    @Test public void continuousScrollRunsIntoTheNextPage() throws Exception {
        PDFView view = open();
        view.pdf.getMultiplConfigurationService().scrollMode = config.MultiplConfigService.SCROLL_MODE_VERTICAL;
        try {
            float zoom = view.getZoom();
            long t = SystemClock.uptimeMillis();
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 600, 0));
            view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 540, 700, 0));
            view.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 540, 700, 0));
            // page 1 is shorter than the view: it stays centred
            assertEquals((1920 - view.pageLayout.getPageHeight()) / 2f, view.pageLayout.offsetY, 1f);
            float page2Top = view.pageLayout.getBottom() + LibConfiguration.CONTINUOUS_SCROLL_PAGE_TERM(0, 1920);
            for (int i = 0; i < 200 && !view.pageLayout.renderer.isPageCached(2); i++) {
                view.pageLayout.getPageToRender();
                Thread.sleep(50);
            }
            Bitmap b = shot(view);
            // page 2's first line ("Chapter two", 72 pt down) is drawn under page 1
            assertTrue(darkPixels(b, (int) (page2Top + 50 * zoom), Math.min(1920, (int) (page2Top + 80 * zoom))) > 50);
            t = SystemClock.uptimeMillis();
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1500, 0));
            for (int i = 1; i <= 10; i++) view.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 540, 1500 - 100 * i, 0));
            view.onTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 540, 500, 0));
            assertEquals(2, view.getPage());
            assertEquals(page2Top - 1000, view.pageLayout.offsetY, 20f);
        } finally {
            view.pdf.getMultiplConfigurationService().scrollMode = config.MultiplConfigService.SCROLL_MODE_PAGE;
        }
    }
}

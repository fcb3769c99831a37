/*
 * Exercises the scrap tool by installing the view's ScrapController as the touch handler and
 * dragging over page regions given in PDF points. The controller keeps the region in selection and
 * reports it once through its ResultCallback listener. A ScrapDragShadow built from that selection
 * is measured and drawn into a bitmap to check it holds the page's text. The second test uses a
 * double-page spread and maps points on the right-hand page to view pixels.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.android.util.ResultCallback;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.TestPdfs;
import udk.android.reader.view.pdf.scrap.ScrapController;
import udk.android.reader.view.pdf.scrap.ScrapDragShadow;
import udk.android.reader.view.pdf.scrap.ScrapSelection;

/** The scrap tool: a region of the page picked by touch, and the picture it is dragged out as. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrapTest {
    /**
     * Holds the generated doc.pdf for one test only.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void aRegionDrawnWithTheScrapToolIsPickedAndDraggedOutAsItsPicture() throws Exception {
        PDFView view = TestPdfs.openInView(TestPdfs.make(tmp.getRoot(), "doc.pdf", null));

        ScrapController scrap = view.scrapController;
        final List<ScrapSelection> told = new ArrayList<ScrapSelection>();
        // Collects every selection the controller reports, so the test can check there is exactly
        // one and that it is the same object.
        scrap.listener = new ResultCallback<ScrapSelection>() {
            @Override
            public void onResult(ScrapSelection picked) {
                told.add(picked);
            }
        };
        // From here on the view's touches go to the scrap controller.
        view.getInteractionService().touchHandler = scrap;
        // the first line of text ("Chapter one", 72 pt from the top) and the page around it
        float[] a = TouchEditingTest.at(view, 50, 740), b = TouchEditingTest.at(view, 350, 690);
        TouchEditingTest.drag(view, a[0], a[1], b[0], b[1]);

        assertEquals(1, told.size());
        ScrapSelection picked = scrap.selection;
        assertSame(picked, told.get(0));
        // The selection keeps its corners in PDF points, in drag order, within 1 pt.
        assertArrayEquals(new double[] {50, 740, 350, 690}, picked.points, 1);
        // getBounds scales the box to pixels at the zoom, so at zoom 2 the width is 300 * 2 = 600
        // px, with 2 px allowed for rounding.
        RectF onPage = picked.getBounds(view.getZoom());
        assertEquals(300 * view.getZoom(), onPage.width(), 2);

        // The touch point is 10 px right of and below the drag's start, so the shadow's touch
        // point is expected 10 px from its left edge.
        ScrapDragShadow shadow = new ScrapDragShadow(picked, view, a[0] + 10, a[1] + 10);
        Point size = new Point(), touch = new Point();
        // The shadow's size is the rounded on-page bounds, and its touch point is where the finger
        // sits inside it.
        shadow.onProvideShadowMetrics(size, touch);
        assertEquals(Math.round(onPage.width()), size.x);
        assertEquals(Math.round(onPage.height()), size.y);
        assertEquals(10, touch.x, 1);
        Bitmap picture = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        shadow.onDrawShadow(new Canvas(picture));
        int dark = 0;
        // Samples every other pixel in both directions and counts a pixel as dark ink when it is
        // not fully transparent and its red is below 80.
        for (int y = 0; y < size.y; y += 2) for (int x = 0; x < size.x; x += 2) if (Color.alpha(picture.getPixel(x, y)) > 0 && Color.red(picture.getPixel(x, y)) < 80) dark++;
        // the text of the line is in the picture
        assertTrue(dark > 50);

        // the next region replaces it (no history kept)
        TouchEditingTest.drag(view, a[0], a[1] + 400, b[0], b[1] + 400);
        // Only one selection is kept, and it is a new object.
        assertEquals(1, scrap.selections.size());
        assertNotSame(picked, scrap.selection);
    }

    /** In a spread, a region drawn on the right-hand page is picked on that page. */
    @Test public void aRegionDrawnOnASpreadsRightPageIsPickedThere() throws Exception {
        // Double-page viewing is a static switch, and it is set back to false in finally.
        LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true;
        try {
            // The landscape 1920 x 1080 view lets two pages show side by side.
            PDFView view = TestPdfs.openInView(TestPdfs.make(tmp.getRoot(), "doc.pdf", null), 1920, 1080);
            int[] pages = view.pdf.getSpreadPages(view.getPage());
            // The last page of the current spread is its right-hand page, which must differ from
            // the current page.
            int right = pages[pages.length - 1];
            assertNotEquals(view.getPage(), right);
            view.getInteractionService().touchHandler = view.scrapController;
            // devPts gives pixels within the right page at the zoom. Adding that page's left edge
            // and the layout's top offset turns them into view coordinates.
            int[] a = view.pdf.devPts(right, view.getZoom(), new double[] {50, 740, 350, 690});
            float left = view.pageLeft(right), top = view.pageLayout.offsetY;
            TouchEditingTest.drag(view, a[0] + left, a[1] + top, a[2] + left, a[3] + top);
            // The selection belongs to the right page, and its points are back in that page's PDF
            // coordinates.
            assertEquals(right, view.scrapController.selection.page);
            assertArrayEquals(new double[] {50, 740, 350, 690}, view.scrapController.selection.points, 1);
        } finally {
            LibConfiguration.USE_DOUBLE_PAGE_VIEWING = false;
        }
    }
}

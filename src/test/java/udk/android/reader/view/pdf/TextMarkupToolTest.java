/*
 * Tests the text markup tools and note icons on the generated test document. dragOverApple sends
 * raw touch events over part of the word "apple", then waits on the view's action queue and the
 * main looper until the markup is done. The first test installs UnderlineTool and then
 * HighlightTool as the touch handler and checks that both markups cover the whole word. The second
 * test gives the view a note icon factory and checks that a memo draws the icon for its path at
 * the memo's icon size.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import annotation.render.HighlightAnnotation;
import annotation.render.MarkupAnnotation;
import annotation.render.UnderlineAnnotation;

import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import udk.android.reader.pdf.TestPdfs;
import udk.android.reader.pdf.annotation.Annotation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextMarkupToolTest {
    /**
     * Holds the generated doc.pdf for one test only.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private PDFView open() throws Exception {
        return TestPdfs.openInView(TestPdfs.make(tmp.getRoot(), "doc.pdf", null));
    }

    private static float width(String s) throws Exception {
        // Helvetica widths are in thousandths of an em, so dividing by 1000 and multiplying by the
        // 24-pt size gives points.
        return PDType1Font.HELVETICA.getStringWidth(s) / 1000 * 24;
    }

    /** Drags the tool over "apple" of "An apple a day" (page 1, baseline 112 pt down). */
    private static void dragOverApple(PDFView view) throws Exception {
        // y is 8 pt above the baseline, inside the letters, measured down from the page's top
        // offset. x is taken from the page's left edge without a view offset.
        float zoom = view.getZoom(), y = view.pageLayout.offsetY + (112 - 8) * zoom;
        // The drag starts 3 pt into "apple" and ends 5 pt past "appl", so it only partly covers
        // the first and last letters.
        float startX = (72 + width("An ") + 3) * zoom, endX = (72 + width("An appl") + 5) * zoom;
        long t = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes the down time, the event time, the action, x, y and the meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, startX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, endX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, endX, y, 0));
        // Blocks until two empty tasks have run on the view's action queue, so the tool's queued
        // work gets its turn before the looper is idled.
        view.actionQueue.submit(() -> { }).get();
        view.actionQueue.submit(() -> { }).get();
        // Advances the main looper's clock by 200 ms and runs the tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The underline tool, then the highlight tool, turn the text dragged over into their markup over "apple". */
    @Test public void dragOverTextUnderlinesOrHighlightsIt() throws Exception {
        PDFView view = open();
        view.getInteractionService().touchHandler = new UnderlineTool(view);
        dragOverApple(view);
        view.getInteractionService().touchHandler = new HighlightTool(view);
        dragOverApple(view);
        // Orders the annotations by reference number. The test expects the underline, made first,
        // to come before the highlight.
        java.util.Map<Integer, Annotation> byRef = new java.util.TreeMap<Integer, Annotation>();
        for (Annotation a : view.pdf.getAnnotationService().getPageAnnotations(1)) byRef.put(a.refNum, a);
        Annotation[] two = byRef.values().toArray(new Annotation[0]);
        assertEquals(2, two.length);
        assertTrue(two[0] instanceof UnderlineAnnotation);
        assertTrue(two[1] instanceof HighlightAnnotation);
        for (Annotation a : two) {
            // The first region's quad gives the left x at [0] and the right x at [2]. They are
            // expected at the word's edges within 1 pt, although the drag started and ended inside
            // the word.
            double[] quad = ((MarkupAnnotation) a).regions.get(0).points;
            assertEquals(72 + width("An "), quad[0], 1);
            assertEquals(72 + width("An apple"), quad[2], 1);
        }
    }

    /** A memo made with an app icon (EX_ICON) is drawn with the icon the view's note icon loader gives, at the memo's icon size. */
    @Test public void memoIsDrawnWithTheAppIcon() throws Exception {
        PDFView view = open();
        // The factory returns an 8 x 8 bitmap that is red for path "2" and blue for any other
        // path, so a red pixel shows the memo's path was used.
        view.setExNoteIconFactory(path -> {
            android.graphics.Bitmap icon = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            icon.eraseColor("2".equals(path) ? android.graphics.Color.RED : android.graphics.Color.BLUE);
            return icon;
        });
        udk.android.reader.pdf.ImageAnnotationData icon = new udk.android.reader.pdf.ImageAnnotationData();
        icon.path = "2";
        // The memo's icon is 40 x 40.
        icon.width = 40;
        icon.height = 40;
        annotation.render.NoteAnnotation note = view.pdf.getAnnotationService().createNoteAnnotation(null, "memo", 1, view.getZoom(), 100, 100, icon, true);
        assertNotNull(note);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        note.draw(new android.graphics.Canvas(b), view.getZoom());
        android.graphics.RectF at = note.getScaledBounds(view.getZoom());
        // A pixel 35 px inside the bounds is red and one 45 px inside is transparent, so the icon
        // fills a 40-px square at the bounds' corner.
        assertEquals(android.graphics.Color.RED, b.getPixel((int) at.left + 35, (int) at.top + 35));
        assertEquals(0, b.getPixel((int) at.left + 45, (int) at.top + 45));
    }
}

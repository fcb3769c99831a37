/*
 * Robolectric tests that feed synthetic touch events to a PDFView and check where long presses and
 * held presses are routed. Each test writes or opens a PDF and maps page coordinates to screen
 * points with TouchEditingTest.at. It then dispatches down, move and up events, advancing the main
 * looper's clock so the gesture detector's delayed tap and long-press timers fire. Assertions read
 * the resulting view state: the context menu, the pending image pick, the touch delegate, the text
 * selection indices, and the square as saved to the file once it is reopened.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.ByteArrayInputStream;

import annotation.render.RectangleAnnotation;
import gesture.PdfGestureDetector;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.TestPdfs;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;

@RunWith(RobolectricTestRunner.class)
public class PdfGestureDetectorTest {
    /**
     * Each test writes its PDFs into this folder, which JUnit deletes after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A PDFView of a phone's screen size in an activity, with file open at its first page. */
    private static PDFView open(File file) throws Exception {
        return TestPdfs.openInView(file);
    }

    /** A finger held still at (x, y) past the long press time, then lifted. */
    private static void longPress(PDFView view, float[] p) {
        // The down and up events share downTime t; the up's eventTime is read after idling, so the
        // event records the whole hold.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // Advances the clock past both timeouts in turn, so the tap timer fires and then the
        // long-press timer; the extra 10 ms lands past each threshold rather than on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PdfGestureDetector.TAP_TIMEOUT + PdfGestureDetector.LONGPRESS_TIMEOUT + 10));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[0], p[1], 0));
        // Runs whatever the up event posted, so its effects are visible before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press on a page without text: on an image it picks the image's block; elsewhere on the page it opens the menu that adds figures. */
    @Test public void aLongPressPicksTheImagePressedElseOpensTheAddMenu() throws Exception {
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage(PDRectangle.LETTER);
        doc.addPage(page);
        // A 2 by 2 image, 8 bits per sample in DeviceGray, built from its four sample bytes.
        PDImageXObject image = new PDImageXObject(doc, new ByteArrayInputStream(new byte[] {0, (byte) 255, (byte) 255, 0}), null, 2, 2, 8, PDDeviceGray.INSTANCE);
        PDPageContentStream cs = new PDPageContentStream(doc, page);
        // Placed at x 100, y 400 with width 200 and height 100, so it covers 100..300 by 400..500
        // in page space, the box asserted for the pick below.
        cs.drawImage(image, 100, 400, 200, 100);
        cs.close();
        File file = new File(tmp.getRoot(), "image.pdf");
        doc.save(file);
        doc.close();
        PDFView view = open(file);

        // (400, 200) lies outside the image's box, so this press lands on empty page.
        longPress(view, TouchEditingTest.at(view, 400, 200));
        assertTrue(view.contextMenu.isShowing());
        assertNull(view.imageSelectionService.pendingStatus);

        // (150, 450) lies inside the image's box.
        longPress(view, TouchEditingTest.at(view, 150, 450));
        ImageSelectionItem picked = view.imageSelectionService.pendingStatus;
        assertEquals(1, picked.page);
        assertArrayEquals(new double[] {100, 400, 300, 500}, picked.points, 0.01);
    }

    /** A press held on the selected square grabs it: the finger then drags it, and the document keeps the new place. */
    @Test public void aPressHeldOnTheSelectionGrabsItAndTheFingerMovesIt() throws Exception {
        File file = TestPdfs.make(tmp.getRoot(), "doc.pdf", null);
        PDFView view = open(file);
        // The static flag is saved here and restored in the finally block so later tests see its
        // former value; with it set, the move is written to the file that is reopened below.
        boolean save = udk.android.reader.env.LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
        udk.android.reader.env.LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = true;
        try {
            AnnotationManager as = view.pdf.getAnnotationService();
            RectangleAnnotation square = as.createSquareAnnotation(1);
            square.rect = new double[] {100, 100, 200, 150};
            as.addClosedFigure(square, false);
            as.setSelectedAnnotation(square);

            // q is 50 right and 50 down in page y from p, so the square should shift from {100,
            // 100, 200, 150} to {150, 50, 250, 100}.
            float[] p = TouchEditingTest.at(view, 150, 125), q = TouchEditingTest.at(view, 200, 75);
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
            // Idles only past TAP_TIMEOUT, not the long-press timeout, so the grab is checked
            // before any long press could fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PdfGestureDetector.TAP_TIMEOUT + 10));
            assertTrue(view.readerState.touchDelegate instanceof AnnotationTransformService);
            long m = SystemClock.uptimeMillis();
            // The first move repeats the down point, then the second one jumps to q.
            view.dispatchTouchEvent(MotionEvent.obtain(t, m, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, m + 10, MotionEvent.ACTION_MOVE, q[0], q[1], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, m + 20, MotionEvent.ACTION_UP, q[0], q[1], 0));
            // A full second lets every pending message run, including a long-press timer, so the
            // null context menu below shows that timer did not act.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

            assertNull(view.readerState.touchDelegate);
            // A separate PDF opened from the path reads what was saved, not the view's in-memory
            // state.
            PDF again = new PDF(null);
            again.open(RuntimeEnvironment.getApplication(), file.getPath(), null, null);
            again.getAnnotationService().ensurePageLoaded(1, false);
            Annotation moved = null;
            // If several squares exist, the last one listed is the one checked.
            for (Annotation a : again.getAnnotationService().getPageAnnotations(1)) if (a instanceof RectangleAnnotation) moved = a;
            again.close();
            assertArrayEquals(new double[] {150, 50, 250, 100}, moved.rect, 1);
            // the long press that the grab took does not follow
            assertNull(view.contextMenu);
        } finally {
            udk.android.reader.env.LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = save;
        }
    }

    /** A press held on the end cursor of a text selection grabs it: the drag moves the selection's end, not the page. */
    @Test public void aPressHeldOnTheSelectionsEndCursorDragsIt() throws Exception {
        PDFView view = open(TestPdfs.make(tmp.getRoot(), "doc.pdf", null));
        TextSelectionService selection = view.textSelectionService;
        // "Cha" of "Chapter one"
        float[] first = TouchEditingTest.at(view, 75, 728);
        // startSelection takes coordinates relative to the page, so the page's left edge and the
        // layout's vertical offset are subtracted.
        selection.startSelection(1, first[0] - view.pageLeft(1), first[1] - view.pageLayout.offsetY);
        selection.cancelSelectionMove();
        // Ends the selection at index 2 of the start's block, so it spans the first characters.
        selection.selectionEnd = new udk.android.reader.pdf.CaretPosition(selection.selectionStart.block, 2);
        android.graphics.PointF end = selection.getEndCursor(view.getZoom());
        // The end cursor is mapped back to view coordinates; offsetX is kept to prove later that
        // the page did not scroll sideways.
        float x = end.x + view.pageLeft(1), y = end.y + view.pageLayout.offsetY, offsetX = view.pageLayout.offsetX;

        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PdfGestureDetector.TAP_TIMEOUT + 10));
        long m = SystemClock.uptimeMillis();
        // The finger moves 30 and then 60 pixels to the right along the same line.
        view.dispatchTouchEvent(MotionEvent.obtain(t, m, MotionEvent.ACTION_MOVE, x + 30, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, m + 10, MotionEvent.ACTION_MOVE, x + 60, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, m + 20, MotionEvent.ACTION_UP, x + 60, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // The start stays at 0 while the end grows past 2, the horizontal offset is unchanged, and
        // the drag flag is cleared once the finger lifts.
        assertEquals(0, selection.selectionStart.index);
        assertTrue("end " + selection.selectionEnd.index, selection.selectionEnd.index > 2);
        assertEquals(offsetX, view.pageLayout.offsetX, 0.01);
        assertFalse(view.getInteractionState().draggingEndCursor);
    }
}

package udk.android.reader.view.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import annotation.render.RectangleAnnotation;
import gesture.PdfGestureDetector;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.TestPdfs;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;

@RunWith(RobolectricTestRunner.class)
public class PdfGestureDetectorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** A press held on the selected square grabs it: the finger then drags it, and the document keeps the new place. */
    @Test public void aPressHeldOnTheSelectionGrabsItAndTheFingerMovesIt() throws Exception {
        File file = TestPdfs.make(tmp.getRoot(), "doc.pdf", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        PDFView view = new PDFView(activity);
        root.addView(view, new FrameLayout.LayoutParams(1080, 1920));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        Thread opener = new Thread(new DocumentOpenTask(view, file.getPath(), null, null, 1, 0f, true, null));
        opener.start();
        opener.join();
        shadowOf(Looper.getMainLooper()).idle();
        boolean save = udk.android.reader.env.LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
        udk.android.reader.env.LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = true;
        try {
            AnnotationManager as = view.pdf.getAnnotationService();
            RectangleAnnotation square = as.createSquareAnnotation(1);
            square.rect = new double[] {100, 100, 200, 150};
            as.addClosedFigure(square, false);
            as.setSelectedAnnotation(square);

            float[] p = TouchEditingTest.at(view, 150, 125), q = TouchEditingTest.at(view, 200, 75);
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PdfGestureDetector.TAP_TIMEOUT + 10));
            assertTrue(view.readerState.touchDelegate instanceof AnnotationTransformService);
            long m = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, m, MotionEvent.ACTION_MOVE, p[0], p[1], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, m + 10, MotionEvent.ACTION_MOVE, q[0], q[1], 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, m + 20, MotionEvent.ACTION_UP, q[0], q[1], 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

            assertNull(view.readerState.touchDelegate);
            PDF again = new PDF(null);
            again.open(RuntimeEnvironment.getApplication(), file.getPath(), null, null);
            again.getAnnotationService().ensurePageLoaded(1, false);
            Annotation moved = null;
            for (Annotation a : again.getAnnotationService().getPageAnnotations(1)) if (a instanceof RectangleAnnotation) moved = a;
            again.close();
            assertArrayEquals(new double[] {150, 50, 250, 100}, moved.rect, 1);
            // the long press that the grab took does not follow
            assertNull(view.contextMenu);
        } finally {
            udk.android.reader.env.LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = save;
        }
    }
}

package udk.android.reader.view.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;

import org.robolectric.shadows.ShadowAlertDialog;

import annotation.render.InkAnnotation;
import annotation.render.OvalAnnotation;
import annotation.render.RectangleAnnotation;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.TestPdfs;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;

/** Editing annotations by touch in a PDFView: the pen, the figure tools, moving and deleting, the eraser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchEditingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File file;
    private boolean saveImmediately;

    @Before public void setUp() throws Exception {
        file = TestPdfs.make(tmp.getRoot(), "doc.pdf", null);
        saveImmediately = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = true;
    }

    @After public void tearDown() {
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = saveImmediately;
    }

    /** A PDFView of a phone's screen size in an activity, with the test document open at its first page. */
    private PDFView open() throws Exception {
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
        return view;
    }

    /** A finger put down at the first point, moved through the others and lifted at the last (view pixels). */
    static void drag(PDFView view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i + 1 < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /** The view point of a PDF point (x, y) on the first page. */
    static float[] at(PDFView view, double x, double y) {
        int[] p = view.pdf.devPts(1, view.getZoom(), new double[] {x, y});
        return new float[] {p[0] + view.pageLayout.offsetX, p[1] + view.pageLayout.offsetY};
    }

    /** The first page's annotations as saved: read from the file by another document. */
    private List<Annotation> saved() throws Exception {
        PDF again = new PDF(null);
        again.open(RuntimeEnvironment.getApplication(), file.getPath(), null, null);
        AnnotationManager as = again.getAnnotationService();
        as.ensurePageLoaded(1, false);
        List<Annotation> list = new ArrayList<Annotation>(as.getPageAnnotations(1));
        again.close();
        return list;
    }

    private static <T> List<T> of(List<Annotation> list, Class<T> kind) {
        List<T> found = new ArrayList<T>();
        for (Annotation a : list) if (kind.isInstance(a)) found.add(kind.cast(a));
        return found;
    }

    @Test public void inkDrawnWithThePenBecomesAnInkAnnotation() throws Exception {
        PDFView view = open();
        view.startFreehand(null, false);
        float[] a = at(view, 100, 600), b = at(view, 200, 650), c = at(view, 300, 600);
        drag(view, a[0], a[1], b[0], b[1], c[0], c[1]);

        List<InkAnnotation> inks = of(saved(), InkAnnotation.class);
        assertEquals(1, inks.size());
        assertEquals(1, inks.get(0).inkList.size());
        // the stroke runs from x 100 to 300 on the page
        double[] stroke = inks.get(0).inkList.get(0);
        assertEquals(100, stroke[0], 4);
        assertEquals(300, stroke[stroke.length - 2], 4);
    }

    @Test public void theCircleToolDrawsACircleWhereTheFingerDrags() throws Exception {
        PDFView view = open();
        new CircleAnnotationTask(view, false, true).run();
        float[] a = at(view, 100, 500), b = at(view, 250, 400);
        drag(view, a[0], a[1], (a[0] + b[0]) / 2, (a[1] + b[1]) / 2, b[0], b[1]);

        List<OvalAnnotation> ovals = of(saved(), OvalAnnotation.class);
        assertEquals(1, ovals.size());
        assertArrayEquals(new double[] {100, 400, 250, 500}, ovals.get(0).rect, 2);
        // one figure, then the touches are the view's again
        assertNull(view.getInteractionService().touchHandler);
    }

    @Test public void theStylusEraserRemovesTheInkItCrossesOnly() throws Exception {
        PDFView view = open();
        view.startFreehand(null, false);
        float[] a = at(view, 100, 600), b = at(view, 300, 600);
        drag(view, a[0], a[1], (a[0] + b[0]) / 2, a[1], b[0], b[1]);
        float[] c = at(view, 100, 200), d = at(view, 300, 200);
        drag(view, c[0], c[1], (c[0] + d[0]) / 2, c[1], d[0], d[1]);
        assertEquals(2, of(saved(), InkAnnotation.class).size());

        view.getInteractionService().touchHandler = new StylusEraserTouchHandler(view, false, null);
        // a stroke down across the ink just drawn, through (200, 200)
        float[] e = at(view, 200, 240), f = at(view, 200, 160);
        drag(view, e[0], e[1], e[0], (e[1] + f[1]) / 2, f[0], f[1]);
        List<InkAnnotation> left = of(saved(), InkAnnotation.class);
        assertEquals(1, left.size());
        assertEquals(600, left.get(0).inkList.get(0)[1], 4);

        // and one across the other (read back from the document), through (200, 600)
        float[] g = at(view, 200, 640), h = at(view, 200, 560);
        drag(view, g[0], g[1], g[0], (g[1] + h[1]) / 2, h[0], h[1]);
        assertEquals(0, of(saved(), InkAnnotation.class).size());
    }

    /** The point on the page (device pixels at the zoom) of a view point, as the gesture detector gives it to getTransformingType. */
    static PointF onPage(PDFView view, float[] p) {
        return new PointF(p[0] - view.pageLayout.offsetX, p[1] - view.pageLayout.offsetY);
    }

    @Test public void aSelectedSquareMovesWithTheFingerAndIsDeletedAfterTheConfirm() throws Exception {
        PDFView view = open();
        AnnotationManager as = view.pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        as.addClosedFigure(square, false);
        as.setSelectedAnnotation(square);

        // a press on the selection starts its transform, as the gesture detector does
        float[] p = at(view, 150, 125), q = at(view, 200, 75);
        Annotation.TransformingType type = square.getTransformingType(view.getZoom(), onPage(view, p));
        assertEquals(Annotation.TransformingType.MOVE, type);
        AnnotationTransformService move = new AnnotationTransformService(view, view.readerState, square, type);
        move.transforming = true;
        view.readerState.touchDelegate = move;
        drag(view, p[0], p[1], (p[0] + q[0]) / 2, (p[1] + q[1]) / 2, q[0], q[1]);

        assertNull(view.readerState.touchDelegate);
        assertArrayEquals(new double[] {150, 50, 250, 100}, of(saved(), RectangleAnnotation.class).get(0).rect, 1);

        new ShowDeleteConfirmTask(square, as, view).run();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, of(saved(), RectangleAnnotation.class).size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, of(saved(), RectangleAnnotation.class).size());
    }

    @Test public void aLineDrawnWithTheLineToolIsResizedByDraggingItsEnd() throws Exception {
        PDFView view = open();
        new LineAnnotationTask(view, false, true).run();
        float[] a = at(view, 100, 300), b = at(view, 300, 300);
        drag(view, a[0], a[1], (a[0] + b[0]) / 2, a[1], b[0], b[1]);
        AnnotationManager as = view.pdf.getAnnotationService();
        LineAnnotation line = of(as.getPageAnnotations(1), LineAnnotation.class).get(0);
        as.setSelectedAnnotation(line);

        float[] c = at(view, 300, 500);
        Annotation.TransformingType type = line.getTransformingType(view.getZoom(), onPage(view, b));
        assertEquals(Annotation.TransformingType.END_HEAD, type);
        view.readerState.touchDelegate = new LineAnnotationTransformService(view, view.readerState, line, type);
        drag(view, b[0], b[1], c[0], c[1]);

        // the start stays at (100, 300), the end is now at (300, 500)
        assertArrayEquals(new double[] {100, 300, 300, 500}, of(saved(), LineAnnotation.class).get(0).points, 2);
    }

    @Test public void theLongPressMenuStartsAFigureTool() throws Exception {
        PDFView view = open();
        view.lastContextMenuKey = "100_200";
        new ContextMenuRunnable("100_200", view.getAnnotationAddCommands(), new model.PageRegion(view.pdf, 1, new double[] {100, 500, 110, 490}), view).run();
        android.widget.PopupWindow menu = view.contextMenu;
        assertTrue(menu.isShowing());
        android.text.Spanned links = (android.text.Spanned) ((android.widget.TextView) menu.getContentView()).getText();
        udk.android.util.vo.menu.MenuCommandSpan circle = null;
        for (udk.android.util.vo.menu.MenuCommandSpan span : links.getSpans(0, links.length(), udk.android.util.vo.menu.MenuCommandSpan.class)) {
            if ("Circle".equals(span.command.text)) circle = span;
        }
        circle.onClick(menu.getContentView());

        assertFalse(menu.isShowing());
        AnnotationTouchHandler2 tool = (AnnotationTouchHandler2) view.getInteractionService().touchHandler;
        assertEquals("Circle", tool.type);
    }

    @Test public void aLineDraggedFromAnInkComboToOneOfItsStrokesPicksThatOption() throws Exception {
        PDFView view = open();
        List<app.ink.data.FieldOption> options = new ArrayList<app.ink.data.FieldOption>();
        for (String value : new String[] {"apple", "pear"}) {
            app.ink.data.FieldOption option = new app.ink.data.FieldOption();
            option.exportValue = value;
            options.add(option);
        }
        app.ink.data.ComboBoxField field = new app.ink.data.ComboBoxField(view.pdf, 0, "fruit", 0, null, options, -1);
        annotation.render.ComboWidget combo = new annotation.render.ComboWidget(view.pdf, 1, new double[] {72, 600, 172, 640}, field, 0);
        ArrayList<InkStrokeItem> strokes = new ArrayList<InkStrokeItem>();
        strokes.add(new InkStrokeItem(view.pdf, 1, new double[] {300, 600, 400, 640}));
        strokes.add(new InkStrokeItem(view.pdf, 1, new double[] {300, 500, 400, 540}));
        combo.setLinkedAnnotations(strokes);
        udk.android.reader.pdf.quiz.InkEditState edit = new udk.android.reader.pdf.quiz.InkEditState();
        edit.activeAnnotation = combo;
        view.getInteractionService().touchHandler = new InkTouchHandler(view.readerState, edit);

        float[] a = at(view, 122, 620), b = at(view, 350, 520);
        drag(view, a[0], a[1], b[0], b[1]);

        assertEquals(1, field.flags);
        assertEquals("pear", field.value);
        assertNull(combo.dragPoint);
        assertNull(edit.activeAnnotation);
    }

    @Test public void thePolygonToolDrawsATriangleInTheBoxDragged() throws Exception {
        PDFView view = open();
        AnnotationManager as = view.pdf.getAnnotationService();
        view.getInteractionService().touchHandler = new AnnotationTouchHandler(view, new app.android.util.EventHolder(), as, 3, null, true);
        float[] a = at(view, 100, 500), b = at(view, 300, 300);
        drag(view, a[0], a[1], (a[0] + b[0]) / 2, (a[1] + b[1]) / 2, b[0], b[1]);

        List<udk.android.reader.pdf.annotation.PolygonAnnotation> polygons = of(saved(), udk.android.reader.pdf.annotation.PolygonAnnotation.class);
        assertEquals(1, polygons.size());
        double[] v = polygons.get(0).vertices;
        assertEquals(6, v.length);
        for (int i = 0; i < 6; i += 2) {
            assertTrue(v[i] > 98 && v[i] < 302 && v[i + 1] > 298 && v[i + 1] < 502);
        }
        assertNull(view.getInteractionService().touchHandler);
    }
}

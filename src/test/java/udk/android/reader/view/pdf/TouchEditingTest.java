/*
 * Tests touch editing on a PDFView over a generated document: the pen, the figure tools, moving,
 * resizing and turning, deleting, the contents dialog and the erasers. setUp turns on immediate
 * saving, so each edit is written to the file and saved() can read it back through a separate PDF.
 * at turns page-1 PDF points into view pixels, and drag and dragWith turn those into synthetic
 * touch events. Tests start a tool through its task or runnable or startFreehand, or they set the
 * interaction service's touchHandler or readerState.touchDelegate directly, as the gesture
 * detector would. Tests that flip static LibConfiguration flags restore them in finally or
 * tearDown.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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
    /**
     * A new document is generated before each test.
     */
    private File file;
    /**
     * The flag's value before the test, put back in tearDown so other test classes see it
     * unchanged.
     */
    private boolean saveImmediately;

    @Before public void setUp() throws Exception {
        file = TestPdfs.make(tmp.getRoot(), "doc.pdf", null);
        saveImmediately = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
        // With immediate saving each finished edit reaches the file, which is what saved() reads.
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = true;
    }

    @After public void tearDown() {
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = saveImmediately;
    }

    /** A PDFView of a phone's screen size in an activity, with the test document open at its first page. */
    private PDFView open() throws Exception {
        return TestPdfs.openInView(file);
    }

    /** A finger put down at the first point, moved through the others and lifted at the last (view pixels). */
    static void drag(PDFView view, float... xy) {
        // All events share the down time t, and event times grow by 10 ms per array index. For
        // three points that is down at t, moves at t + 20 and t + 40, and up at t + 60.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Every pair after the first is sent as a move, including the last pair, which is then
        // also the point of the lift. At least two points are needed.
        for (int i = 2; i + 1 < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        // Advances the main looper's clock by 200 ms so posted and delayed work, such as saving,
        // runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /** The view point of a PDF point (x, y) on the first page. */
    static float[] at(PDFView view, double x, double y) {
        // devPts gives the pixel within page 1 at the current zoom, and the layout offsets place
        // the page in the view. Points on another page need that page's own offset added.
        int[] p = view.pdf.devPts(1, view.getZoom(), new double[] {x, y});
        return new float[] {p[0] + view.pageLayout.offsetX, p[1] + view.pageLayout.offsetY};
    }

    /** The first page's annotations as saved: read from the file by another document. */
    private List<Annotation> saved() throws Exception {
        // A second PDF, opened from the file, sees only what was saved and nothing cached in the
        // view.
        PDF again = new PDF(null);
        again.open(RuntimeEnvironment.getApplication(), file.getPath(), null, null);
        AnnotationManager as = again.getAnnotationService();
        as.ensurePageLoaded(1, false);
        // The list is copied before the document is closed.
        List<Annotation> list = new ArrayList<Annotation>(as.getPageAnnotations(1));
        again.close();
        return list;
    }

    private static <T> List<T> of(List<Annotation> list, Class<T> kind) {
        List<T> found = new ArrayList<T>();
        // Keeps the original order and matches subclasses of kind too.
        for (Annotation a : list) if (kind.isInstance(a)) found.add(kind.cast(a));
        return found;
    }

    @Test public void inkDrawnWithThePenBecomesAnInkAnnotation() throws Exception {
        PDFView view = open();
        // Starts the pen, so the next drag is a freehand stroke.
        view.startFreehand(null, false);
        float[] a = at(view, 100, 600), b = at(view, 200, 650), c = at(view, 300, 600);
        drag(view, a[0], a[1], b[0], b[1], c[0], c[1]);

        List<InkAnnotation> inks = of(saved(), InkAnnotation.class);
        assertEquals(1, inks.size());
        // The ink list holds one stroke with flat x, y pairs, so [0] is the first x and [length -
        // 2] the last x. A tolerance of 4 pt allows for smoothing.
        assertEquals(1, inks.get(0).inkList.size());
        // the stroke runs from x 100 to 300 on the page
        double[] stroke = inks.get(0).inkList.get(0);
        assertEquals(100, stroke[0], 4);
        assertEquals(300, stroke[stroke.length - 2], 4);
    }

    @Test public void theCircleToolDrawsACircleWhereTheFingerDrags() throws Exception {
        PDFView view = open();
        // Asks the layout for the page to render every 50 ms, up to 200 times, until page 1 is
        // cached, so the later check that it was dropped means something.
        for (int i = 0; i < 200 && !view.pageLayout.renderer.isPageCached(1); i++) {
            view.pageLayout.getPageToRender();
            Thread.sleep(50);
        }
        // Installs the circle tool.
        new CircleAnnotationTask(view, false, true).run();
        float[] a = at(view, 100, 500), b = at(view, 250, 400);
        drag(view, a[0], a[1], (a[0] + b[0]) / 2, (a[1] + b[1]) / 2, b[0], b[1]);

        List<OvalAnnotation> ovals = of(saved(), OvalAnnotation.class);
        assertEquals(1, ovals.size());
        // The rect is normalised to min x, min y, max x, max y. A drag from (100, 500) to (250,
        // 400) gives {100, 400, 250, 500}.
        assertArrayEquals(new double[] {100, 400, 250, 500}, ovals.get(0).rect, 2);
        // one figure, then the touches are the view's again
        assertNull(view.getInteractionService().touchHandler);
        // the page's image, without it, is dropped to be rendered again
        assertFalse(view.pageLayout.renderer.isPageCached(1));
    }

    /** In double-page mode the cover shows alone, right of a blank half, as page 1; a circle drawn on it is saved where the finger drags. */
    @Test public void onTheLoneCoverAFigureIsSavedWhereTheFingerDrags() throws Exception {
        LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true;
        LibConfiguration.DOUBLE_PAGE_COVER_EXISTS = true;
        try {
            PDFView view = TestPdfs.openInView(file, 1920, 1080);
            // the page field reads the spread's left page from it (0 showed "0")
            assertEquals(1, view.pdf.getOtherPageInDoublePageView(1));
            // The cover starts half a page width right of the layout's left edge, beside the blank
            // half.
            float blank = view.pageLeft(1) - view.pageLayout.offsetX;
            assertEquals(view.pageLayout.getPageWidth() / 2f, blank, 1);
            new CircleAnnotationTask(view, false, true).run();
            float[] a = at(view, 100, 500), b = at(view, 250, 400);
            // at() places page 1 at offsetX, so every x is shifted right by the blank half to land
            // on the cover.
            drag(view, a[0] + blank, a[1], (a[0] + b[0]) / 2 + blank, (a[1] + b[1]) / 2, b[0] + blank, b[1]);
            assertArrayEquals(new double[] {100, 400, 250, 500}, of(saved(), OvalAnnotation.class).get(0).rect, 2);
        } finally {
            LibConfiguration.USE_DOUBLE_PAGE_VIEWING = false;
            LibConfiguration.DOUBLE_PAGE_COVER_EXISTS = false;
        }
    }

    /** In a spread of pages 1 and 2, a stroke drawn on the right half is the right page's ink. */
    @Test public void inASpreadThePensStrokeGoesToThePageUnderTheFinger() throws Exception {
        LibConfiguration.USE_DOUBLE_PAGE_VIEWING = true;
        try {
            PDFView view = TestPdfs.openInView(file, 1920, 1080);
            view.startFreehand(null, false);
            // The distance from the layout's left edge to page 2 is added to positions that at()
            // computes for page 1.
            float right = view.pageLeft(2) - view.pageLayout.offsetX;
            float[] a = at(view, 100, 600), b = at(view, 300, 600);
            drag(view, a[0] + right, a[1], b[0] + right, b[1]);
            // Page 1 has nothing in memory and page 2 has the one ink.
            assertEquals(0, view.pdf.getAnnotationService().getPageAnnotations(1).size());
            assertEquals(1, of(new ArrayList<Annotation>(view.pdf.getAnnotationService().getPageAnnotations(2)), InkAnnotation.class).size());
        } finally {
            LibConfiguration.USE_DOUBLE_PAGE_VIEWING = false;
        }
    }

    @Test public void theStylusEraserRemovesTheInkItCrossesOnly() throws Exception {
        PDFView view = open();
        view.startFreehand(null, false);
        float[] a = at(view, 100, 600), b = at(view, 300, 600);
        drag(view, a[0], a[1], (a[0] + b[0]) / 2, a[1], b[0], b[1]);
        // the first ink is read back from the document (its ink list), the second stays as drawn
        view.pdf.getAnnotationService().clearCache(false);
        view.pdf.getAnnotationService().ensurePageLoaded(1, false);
        float[] c = at(view, 100, 200), d = at(view, 300, 200);
        drag(view, c[0], c[1], (c[0] + d[0]) / 2, c[1], d[0], d[1]);
        assertEquals(2, of(saved(), InkAnnotation.class).size());
        // The ink read back carries its ink list, which the eraser needs for its hit test.
        assertNotNull(of(view.pdf.getAnnotationService().getPageAnnotations(1), InkAnnotation.class).get(0).inkList);

        // The eraser is set as the touch handler with no filter, so it may erase any ink.
        view.getInteractionService().touchHandler = new StylusEraserTouchHandler(view, false, null);
        // a stroke down across the ink just drawn, through (200, 200)
        float[] e = at(view, 200, 240), f = at(view, 200, 160);
        drag(view, e[0], e[1], e[0], (e[1] + f[1]) / 2, f[0], f[1]);
        List<InkAnnotation> left = of(saved(), InkAnnotation.class);
        assertEquals(1, left.size());
        // The ink left is the one at y 600.
        assertEquals(600, left.get(0).inkList.get(0)[1], 4);

        // and one across the other (read back from the document), through (200, 600)
        float[] g = at(view, 200, 640), h = at(view, 200, 560);
        drag(view, g[0], g[1], g[0], (g[1] + h[1]) / 2, h[0], h[1]);
        assertEquals(0, of(saved(), InkAnnotation.class).size());
    }

    /** The point on the page (device pixels at the zoom) of a view point, as the gesture detector gives it to getTransformingType. */
    static PointF onPage(PDFView view, float[] p) {
        // Only the page offsets are taken away. The result stays in pixels at the zoom, not PDF
        // points.
        return new PointF(p[0] - view.pageLayout.offsetX, p[1] - view.pageLayout.offsetY);
    }

    @Test public void aSelectedSquareMovesWithTheFingerAndIsDeletedAfterTheConfirm() throws Exception {
        PDFView view = open();
        AnnotationManager as = view.pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        // The square covers x 100..200 and y 100..150 in PDF points.
        square.rect = new double[] {100, 100, 200, 150};
        as.addClosedFigure(square, false);
        as.setSelectedAnnotation(square);

        // a press on the selection starts its transform, as the gesture detector does
        float[] p = at(view, 150, 125), q = at(view, 200, 75);
        // A press at the square's centre (150, 125) asks for a move.
        Annotation.TransformingType type = square.getTransformingType(view.getZoom(), onPage(view, p));
        assertEquals(Annotation.TransformingType.MOVE, type);
        AnnotationTransformService move = new AnnotationTransformService(view, view.readerState, square, type);
        // The service starts in the transforming state, so the first move event moves the square.
        move.transforming = true;
        view.readerState.touchDelegate = move;
        drag(view, p[0], p[1], (p[0] + q[0]) / 2, (p[1] + q[1]) / 2, q[0], q[1]);

        // The lift ends the transform and clears the touch delegate.
        assertNull(view.readerState.touchDelegate);
        // The drag goes from (150, 125) to (200, 75), a shift of (+50, -50), so the rect becomes
        // {150, 50, 250, 100}.
        assertArrayEquals(new double[] {150, 50, 250, 100}, of(saved(), RectangleAnnotation.class).get(0).rect, 1);

        new ShowDeleteConfirmTask(square, as, view).run();
        // The confirm dialog is shown, but nothing is deleted until its positive button is
        // pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, of(saved(), RectangleAnnotation.class).size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the file is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, of(saved(), RectangleAnnotation.class).size());
    }

    @Test public void aLevelLineDrawnWithTheLineToolIsMovedAndResizedByDraggingItsEnd() throws Exception {
        PDFView view = open();
        // Installs the line tool.
        new LineAnnotationTask(view, false, true).run();
        float[] a = at(view, 100, 300), b = at(view, 300, 300);
        drag(view, a[0], a[1], (a[0] + b[0]) / 2, a[1], b[0], b[1]);
        AnnotationManager as = view.pdf.getAnnotationService();
        // The in-memory line is selected, so it is the object the transform services change.
        LineAnnotation line = of(as.getPageAnnotations(1), LineAnnotation.class).get(0);
        as.setSelectedAnnotation(line);

        // its middle moves it (a level line's rect is widened by its width): 100 down the page
        float[] m = at(view, 200, 300), n = at(view, 200, 200);
        // A press at the line's middle asks for a move.
        Annotation.TransformingType type = line.getTransformingType(view.getZoom(), onPage(view, m));
        assertEquals(Annotation.TransformingType.MOVE, type);
        view.readerState.touchDelegate = new LineAnnotationTransformService(view, view.readerState, line, type);
        drag(view, m[0], m[1], n[0], n[1]);
        // Both ends moved 100 pt down.
        assertArrayEquals(new double[] {100, 200, 300, 200}, of(saved(), LineAnnotation.class).get(0).points, 2);

        // its end resizes it: the start stays at (100, 200), the end goes to (300, 500)
        float[] e = at(view, 300, 200), c = at(view, 300, 500);
        // A press on the end point (300, 200) asks for END_HEAD.
        type = line.getTransformingType(view.getZoom(), onPage(view, e));
        assertEquals(Annotation.TransformingType.END_HEAD, type);
        // A new service is made for each transform, each built with the kind of transform it
        // performs.
        view.readerState.touchDelegate = new LineAnnotationTransformService(view, view.readerState, line, type);
        drag(view, e[0], e[1], c[0], c[1]);
        assertArrayEquals(new double[] {100, 200, 300, 500}, of(saved(), LineAnnotation.class).get(0).points, 2);
    }

    @Test public void theLongPressMenuStartsAFigureTool() throws Exception {
        PDFView view = open();
        // The view's last context-menu key is the same key the runnable is given.
        view.lastContextMenuKey = "100_200";
        new ContextMenuRunnable("100_200", view.getAnnotationAddCommands(), new model.PageRegion(view.pdf, 1, new double[] {100, 500, 110, 490}), view).run();
        android.widget.PopupWindow menu = view.contextMenu;
        assertTrue(menu.isShowing());
        // The menu's content is a TextView whose text holds one MenuCommandSpan per command. The
        // loop picks the span labelled "Circle".
        android.text.Spanned links = (android.text.Spanned) ((android.widget.TextView) menu.getContentView()).getText();
        udk.android.util.vo.menu.MenuCommandSpan circle = null;
        for (udk.android.util.vo.menu.MenuCommandSpan span : links.getSpans(0, links.length(), udk.android.util.vo.menu.MenuCommandSpan.class)) {
            if ("Circle".equals(span.command.text)) circle = span;
        }
        // Clicking the span closes the menu and installs an AnnotationTouchHandler2 whose type is
        // "Circle".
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
        // The strokes are linked in option order, so the second stroke (y 500..540) stands for
        // "pear".
        strokes.add(new InkStrokeItem(view.pdf, 1, new double[] {300, 600, 400, 640}));
        strokes.add(new InkStrokeItem(view.pdf, 1, new double[] {300, 500, 400, 540}));
        combo.setLinkedAnnotations(strokes);
        udk.android.reader.pdf.quiz.InkEditState edit = new udk.android.reader.pdf.quiz.InkEditState();
        edit.activeAnnotation = combo;
        view.getInteractionService().touchHandler = new InkTouchHandler(view.readerState, edit);

        // The drag starts at the combo's centre (122, 620) and ends at (350, 520), inside the
        // second stroke's box.
        float[] a = at(view, 122, 620), b = at(view, 350, 520);
        drag(view, a[0], a[1], b[0], b[1]);

        assertEquals(1, field.flags);
        assertEquals("pear", field.value);
        // After the lift the drag point and the active annotation are both cleared.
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
        // Three vertices give six coordinates.
        assertEquals(6, v.length);
        for (int i = 0; i < 6; i += 2) {
            // Every vertex lies in the dragged box, x 100..300 and y 300..500, with 2 pt of slack.
            assertTrue(v[i] > 98 && v[i] < 302 && v[i + 1] > 298 && v[i + 1] < 502);
        }
        // After one figure the tool is removed.
        assertNull(view.getInteractionService().touchHandler);
    }

    @Test public void theContentsDialogSavesTheEditedContentsAndAReply() throws Exception {
        PDFView view = open();
        AnnotationManager as = view.pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        square.setContents("a square");
        as.addClosedFigure(square, false);
        as.setSelectedAnnotation(square);

        // Opens the contents dialog for the square and clears the selection.
        new AnnotationPopupTask(view, as, square, true).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(as.selectedAnnotation);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AnnotationContentsView contents = (AnnotationContentsView) shadowOf(dialog).getView();
        assertEquals("a square", contents.contents.getText().toString());
        contents.contents.setText("a red square");
        contents.reply.setText("agreed");
        // The positive button saves the new contents and adds the reply.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The result is read from the file by a fresh PDF, and the replies are looked up by the
        // square's reference number.
        PDF again = new PDF(null);
        again.open(RuntimeEnvironment.getApplication(), file.getPath(), null, null);
        again.getAnnotationService().ensurePageLoaded(1, false);
        RectangleAnnotation saved = of(again.getAnnotationService().getPageAnnotations(1), RectangleAnnotation.class).get(0);
        assertEquals("a red square", saved.contents);
        List<annotation.render.ReplyAnnotation> replies = again.getAnnotationReplies(1, saved.refNum, true);
        again.close();
        assertEquals(1, replies.size());
        assertEquals("agreed", replies.get(0).contents);
    }

    /** A two-point drag by a finger or a stylus (tool type). */
    static void dragWith(PDFView view, int toolType, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // The drag goes from the start through the midpoint to the end, as down, move and up.
        float[][] points = {{x0, y0}, {(x0 + x1) / 2, (y0 + y1) / 2}, {x1, y1}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
            p.id = 0;
            // The tool type is carried on the pointer, so the view can tell a finger from a
            // stylus.
            p.toolType = toolType;
            MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
            c.x = points[i][0];
            c.y = points[i][1];
            // This MotionEvent.obtain overload takes one pointer with its properties and
            // coordinates. It is followed by meta state, button state, x and y precision, device
            // id, edge flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 1, new MotionEvent.PointerProperties[] {p},
                    new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // idle() runs the work already due without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void withPalmRejectionOnlyTheStylusDraws() throws Exception {
        boolean palm = LibConfiguration.PALM_REJECTION;
        LibConfiguration.PALM_REJECTION = true;
        try {
            PDFView view = open();
            view.startFreehand(null, false);
            float[] a = at(view, 100, 600), b = at(view, 300, 600);
            // With palm rejection on, the finger's drag draws nothing.
            dragWith(view, MotionEvent.TOOL_TYPE_FINGER, a[0], a[1], b[0], b[1]);
            assertEquals(0, of(saved(), InkAnnotation.class).size());
            dragWith(view, MotionEvent.TOOL_TYPE_STYLUS, a[0], a[1], b[0], b[1]);
            assertEquals(1, of(saved(), InkAnnotation.class).size());
        } finally {
            LibConfiguration.PALM_REJECTION = palm;
        }
    }

    @Test public void theStrokeShowsWhileItIsDrawn() throws Exception {
        PDFView view = open();
        int color = LibConfiguration.ANNOTATION_COLOR_FREEHAND;
        // The pen colour is set to green, which the pixel count looks for, and the old value is
        // restored in finally.
        LibConfiguration.ANNOTATION_COLOR_FREEHAND = 0xFF00C000;
        try {
            view.startFreehand(null, false);
            float[] a = at(view, 100, 400), b = at(view, 300, 400);
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
            // There are ten moves and no lift, so the stroke is still being drawn when the view is
            // drawn.
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, a[0] + (b[0] - a[0]) * i / 10, a[1], 0));
            }
            android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            view.draw(new android.graphics.Canvas(shot));
            int green = 0;
            // Samples the stroke from 20 px after its start to 40 px before its end, 6 px above
            // and below it. A pixel counts as green when green is above 150 and red below 100.
            for (int x = (int) a[0] + 20; x < (int) b[0] - 40; x++) {
                for (int y = (int) a[1] - 6; y <= (int) a[1] + 6; y++) {
                    int c = shot.getPixel(x, y);
                    if (android.graphics.Color.green(c) > 150 && android.graphics.Color.red(c) < 100) green++;
                }
            }
            assertTrue("green pixels " + green, green > 100);
        } finally {
            LibConfiguration.ANNOTATION_COLOR_FREEHAND = color;
        }
    }

    @Test public void aSelectedPolygonTurnsAboutItsHandle() throws Exception {
        boolean rotation = LibConfiguration.USE_ANNOTATION_ROTATION_EDIT_POLYGON;
        LibConfiguration.USE_ANNOTATION_ROTATION_EDIT_POLYGON = true;
        try {
            PDFView view = open();
            AnnotationManager as = view.pdf.getAnnotationService();
            udk.android.reader.pdf.annotation.PolygonAnnotation triangle = as.createPolygonAnnotation(1, 3);
            triangle.rect = new double[] {100, 400, 300, 600};
            triangle.updateVertices(new double[] {200, 600, 100, 400, 300, 400});
            as.addPolygonAnnotation(triangle, false);
            as.setSelectedAnnotation(triangle);

            // the handle is the centroid, (200, 466.7); the finger goes round to its right
            PointF handle = triangle.getCentroid(view.getZoom());
            Annotation.TransformingType type = triangle.getTransformingType(view.getZoom(), handle);
            assertEquals(Annotation.TransformingType.ROTATION, type);
            view.readerState.touchDelegate = new AnnotationTransformService(view, view.readerState, triangle, type);
            // Adding the page offsets gives the handle in view pixels. The finger starts 50 px
            // above the handle and ends level with it on the right, which is a quarter turn
            // clockwise on screen.
            float[] c = {handle.x + view.pageLayout.offsetX, handle.y + view.pageLayout.offsetY}, right = at(view, 300, 466.7);
            drag(view, c[0], c[1] - 50, right[0], right[1]);

            // a quarter turn clockwise: the top vertex is now on the right
            double[] v = of(saved(), udk.android.reader.pdf.annotation.PolygonAnnotation.class).get(0).vertices;
            // The top vertex (200, 600) sits 133.3 pt above the centroid, so after the turn it is
            // at (333.3, 466.7).
            assertEquals(200 + 133.3, v[0], 3);
            assertEquals(466.7, v[1], 3);
        } finally {
            LibConfiguration.USE_ANNOTATION_ROTATION_EDIT_POLYGON = rotation;
        }
    }

    @Test public void theSquareToolDrawsASquare() throws Exception {
        PDFView view = open();
        // Installs the square tool.
        new CreateSquareAnnotationRunnable(view, false, true).run();
        float[] a = at(view, 300, 700), b = at(view, 400, 650);
        drag(view, a[0], a[1], b[0], b[1]);
        // A drag from (300, 700) to (400, 650) gives the normalised rect {300, 650, 400, 700}.
        assertArrayEquals(new double[] {300, 650, 400, 700}, of(saved(), RectangleAnnotation.class).get(0).rect, 2);
    }

    @Test public void theArrowToolDrawsALineWithTheConfiguredHeads() throws Exception {
        PDFView view = open();
        new ArrowAnnotationTask(view, false, true).run();
        float[] a = at(view, 100, 300), b = at(view, 300, 350);
        drag(view, a[0], a[1], b[0], b[1]);
        LineAnnotation arrow = of(saved(), LineAnnotation.class).get(0);
        assertArrayEquals(new double[] {100, 300, 300, 350}, arrow.points, 2);
        // The start and end heads come from the configured arrow defaults.
        assertEquals(LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_START, arrow.headStyle);
        assertEquals(LibConfiguration.DEFAULT_ANNOTATION_ARROW_HEADTYPE_END, arrow.tailStyle);
    }

    @Test public void inkDrawnWithThePenIsMovedWithTheFinger() throws Exception {
        PDFView view = open();
        view.startFreehand(null, false);
        float[] a = at(view, 100, 600), b = at(view, 200, 650), c = at(view, 300, 600);
        drag(view, a[0], a[1], b[0], b[1], c[0], c[1]);
        // The pen is removed so the next touches go to the transform delegate.
        view.getInteractionService().touchHandler = null;
        AnnotationManager as = view.pdf.getAnnotationService();
        InkAnnotation ink = of(as.getPageAnnotations(1), InkAnnotation.class).get(0);
        as.setSelectedAnnotation(ink);

        // A press on the stroke at (200, 650) asks for a move.
        Annotation.TransformingType type = ink.getTransformingType(view.getZoom(), onPage(view, b));
        assertEquals(Annotation.TransformingType.MOVE, type);
        view.readerState.touchDelegate = new AnnotationTransformService(view, view.readerState, ink, type);
        float[] d = at(view, 300, 650);
        // The drag is 100 pt to the right.
        drag(view, b[0], b[1], d[0], d[1]);

        // 100 to the right: the stroke runs from x 200 to 400
        double[] stroke = of(saved(), InkAnnotation.class).get(0).inkList.get(0);
        assertEquals(200, stroke[0], 4);
        assertEquals(400, stroke[stroke.length - 2], 4);
    }

    @Test public void anEraserWithAFilterErasesOnlyTheInksOfThatPen() throws Exception {
        String custom = LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM;
        try {
            PDFView view = open();
            view.startFreehand(null, false);
            float[] a = at(view, 100, 600), b = at(view, 300, 600);
            // The custom subject is set only while the first stroke is drawn, so only that ink
            // carries "marker".
            LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM = "marker";
            drag(view, a[0], a[1], (a[0] + b[0]) / 2, a[1], b[0], b[1]);
            LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM = null;
            float[] c = at(view, 100, 590), d = at(view, 300, 590);
            drag(view, c[0], c[1], (c[0] + d[0]) / 2, c[1], d[0], d[1]);

            // a stroke across both: only the marker's ink goes
            view.getInteractionService().touchHandler = new StylusEraserTouchHandler(view, false, "marker");
            // A vertical stroke at x 200 from y 620 to 570 crosses both inks, at y 600 and y 590.
            float[] e = at(view, 200, 620), f = at(view, 200, 570);
            drag(view, e[0], e[1], e[0], (e[1] + f[1]) / 2, f[0], f[1]);
            List<InkAnnotation> left = of(saved(), InkAnnotation.class);
            assertEquals(1, left.size());
            // The ink left is the unfiltered one at y 590.
            assertEquals(590, left.get(0).inkList.get(0)[1], 4);
        } finally {
            LibConfiguration.ANNOTATION_SUBJECT_FREEHAND_CUSTOM = custom;
        }
    }

    /** The stroke being drawn is the manager's pending ink (a tool change records it); the lift records it at once. */
    @Test public void thePensStrokeIsThePendingInkUntilTheFingerLifts() throws Exception {
        PDFView view = open();
        view.startFreehand(null, true);
        float[] a = at(view, 100, 600), b = at(view, 300, 600);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        // Mid-stroke, before any lift, the manager holds the stroke as pending ink.
        assertNotNull(view.pdf.getAnnotationService().getPendingInk());
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, b[0], b[1], 0));
        // The lift records the stroke at once, clears the pending ink and saves the stroke.
        assertNull(view.pdf.getAnnotationService().getPendingInk());
        assertEquals(1, of(saved(), InkAnnotation.class).size());
    }
}

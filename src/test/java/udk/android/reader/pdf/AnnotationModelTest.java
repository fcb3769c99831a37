package udk.android.reader.pdf;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import annotation.render.FreeTextAnnotation2;
import annotation.render.HighlightAnnotation;
import annotation.render.InkAnnotation;
import annotation.render.NoteAnnotation;
import annotation.render.OvalAnnotation;
import annotation.render.RectangleAnnotation;
import markup.AnnotationPoints;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.PolygonAnnotation;
import xml.XmlUtil;

/** The annotation model on a small PDF: create, save, reopen, change, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationModelTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File file;
    private boolean saveImmediately;

    @Before public void setUp() throws Exception {
        file = TestPdfs.make(tmp.getRoot(), "doc.pdf", null);
        saveImmediately = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = false;
    }

    @After public void tearDown() {
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = saveImmediately;
    }

    private PDF open() throws Exception {
        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), file.getPath(), null, null);
        return pdf;
    }

    private static List<Annotation> annotations(PDF pdf, int page) {
        AnnotationManager as = pdf.getAnnotationService();
        as.ensurePageLoaded(page, false);
        return as.getPageAnnotations(page);
    }

    private static <T> T only(List<Annotation> list, Class<T> kind) {
        T found = null;
        for (Annotation a : list) {
            if (kind.isInstance(a)) {
                assertNull("two of " + kind.getSimpleName(), found);
                found = kind.cast(a);
            }
        }
        assertNotNull("no " + kind.getSimpleName(), found);
        return found;
    }

    @Test public void eachKindIsSavedAndReadBackAfterReopening() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();

        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        square.setStrokeColor(0xffff0000);
        square.setContents("a square");
        as.addClosedFigure(square, false);

        OvalAnnotation circle = as.createCircleAnnotation(1);
        circle.rect = new double[] {300, 300, 360, 340};
        circle.setStrokeColor(0xff00ff00);
        as.addClosedFigure(circle, false);

        LineAnnotation line = as.createLineAnnotation(1);
        line.rect = new double[] {50, 500, 250, 520};
        line.setPoints(new double[] {50, 510, 250, 510});
        as.addClosedFigure(line, false);

        InkAnnotation ink = as.createInkAnnotation(1, false, null);
        ink.rect = new double[] {400, 400, 500, 500};
        ArrayList<double[]> strokes = new ArrayList<double[]>();
        strokes.add(new double[] {400, 400, 450, 480, 500, 420});
        ink.setPoints(strokes);
        assertNotNull(as.addInkAnnotation(ink, false, false));

        PolygonAnnotation polygon = as.createPolygonAnnotation(1, 3);
        polygon.rect = new double[] {100, 600, 200, 700};
        polygon.updateVertices(new double[] {100, 600, 200, 600, 150, 700});
        assertNotNull(as.addPolygonAnnotation(polygon, false));

        NoteAnnotation note = as.createNoteAnnotation(null, "a note", 2, 1f, 72, 72, null, false);
        assertNotNull(note);

        FreeTextAnnotation2 text = as.createFreeTextAnnotation(2);
        text.rect = new double[] {72, 300, 300, 340};
        text.setContents("typed");
        as.addClosedFigure(text, false);

        List<AnnotationPoints> regions = new ArrayList<AnnotationPoints>();
        regions.add(new AnnotationPoints(pdf, 2, new double[] {72, 720, 200, 720, 72, 700, 200, 700}));
        HighlightAnnotation highlight = new HighlightAnnotation(pdf, 2, new double[] {72, 700, 200, 720}, regions);
        assertNotNull(as.addTextMarkup(highlight, new CaretPosition(0, 0), new CaretPosition(0, 5), false));

        pdf.save();
        pdf.close();

        PDF again = open();
        List<Annotation> page1 = annotations(again, 1);
        assertEquals(5, page1.size());
        RectangleAnnotation square2 = only(page1, RectangleAnnotation.class);
        assertEquals("Square", square2.getSubtypeName());
        assertArrayEquals(new double[] {100, 100, 200, 150}, square2.rect, 0.01);
        assertEquals(0xffff0000, square2.getStrokeColor());
        assertEquals("a square", square2.contents);
        assertEquals(0xff00ff00, only(page1, OvalAnnotation.class).getStrokeColor());
        assertArrayEquals(new double[] {50, 510, 250, 510}, only(page1, LineAnnotation.class).points, 0.01);
        InkAnnotation ink2 = only(page1, InkAnnotation.class);
        assertEquals(1, ink2.inkList.size());
        assertArrayEquals(new double[] {400, 400, 450, 480, 500, 420}, ink2.inkList.get(0), 0.01);
        assertArrayEquals(new double[] {100, 600, 200, 600, 150, 700}, only(page1, PolygonAnnotation.class).vertices, 0.01);

        List<Annotation> page2 = annotations(again, 2);
        assertEquals(3, page2.size());
        assertEquals("a note", only(page2, NoteAnnotation.class).contents);
        assertEquals("typed", only(page2, FreeTextAnnotation2.class).contents);
        HighlightAnnotation highlight2 = only(page2, HighlightAnnotation.class);
        assertEquals(1, highlight2.regions.size());
        assertArrayEquals(new double[] {72, 720, 200, 720, 72, 700, 200, 700}, highlight2.regions.get(0).points, 0.01);
        again.close();
    }

    @Test public void changedMovedResizedAndDeletedAnnotationsStaySoAfterReopening() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        as.addClosedFigure(square, false);
        OvalAnnotation circle = as.createCircleAnnotation(1);
        circle.rect = new double[] {300, 300, 360, 340};
        as.addClosedFigure(circle, false);
        square.setStrokeColor(0xff0000ff);
        pdf.updateAnnotationColorAndTransparency(square);
        as.setTransparency(square, 128);
        as.setContents(square, "changed", false, false);
        square.offsetX = 10;
        square.offsetY = 20;
        as.updateTransform(square, false);
        circle.scaleX = 2;
        as.updateTransform(circle, false);
        pdf.save();
        pdf.close();

        PDF again = open();
        RectangleAnnotation square2 = only(annotations(again, 1), RectangleAnnotation.class);
        assertEquals(0xff0000ff, square2.getStrokeColor());
        assertEquals(128, square2.opacity);
        assertEquals("changed", square2.contents);
        // 10 px right and 20 px down at zoom 1 is 10 right and 20 down in page units
        assertArrayEquals(new double[] {110, 80, 210, 130}, square2.rect, 0.01);
        assertArrayEquals(new double[] {300, 300, 420, 340}, only(annotations(again, 1), OvalAnnotation.class).rect, 0.01);
        again.getAnnotationService().removeAnnotation(square2);
        again.save();
        again.close();

        PDF third = open();
        List<Annotation> left = annotations(third, 1);
        assertEquals(1, left.size());
        assertTrue(left.get(0) instanceof OvalAnnotation);
        third.close();
    }

    @Test public void flattenDrawsTheAnnotationIntoThePage() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {300, 300, 400, 400};
        square.setStrokeColor(0xffff0000);
        square.setStrokeWidth(6);
        as.addClosedFigure(square, false);
        as.flattenAnnotation(square);
        pdf.save();
        pdf.close();

        PDF again = open();
        // no annotation left, and its left edge is in the page content
        assertTrue(annotations(again, 1).isEmpty());
        int pixel = again.getRenderedBitmap(1, 1f, PDF.RenderPurpose.BASIC).getPixel(303, 792 - 350);
        assertEquals(0xffff0000, pixel);
        again.close();
    }

    @Test public void eachKindDrawsInsideItsBoundsAtAZoom() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        as.addClosedFigure(square, false);
        OvalAnnotation circle = as.createCircleAnnotation(1);
        circle.rect = new double[] {300, 300, 360, 340};
        as.addClosedFigure(circle, false);
        LineAnnotation line = as.createLineAnnotation(1);
        line.rect = new double[] {50, 500, 250, 520};
        line.setPoints(new double[] {50, 510, 250, 510});
        as.addClosedFigure(line, false);
        InkAnnotation ink = as.createInkAnnotation(1, false, null);
        ink.rect = new double[] {400, 400, 500, 500};
        ArrayList<double[]> strokes = new ArrayList<double[]>();
        strokes.add(new double[] {400, 400, 450, 480, 500, 420});
        ink.setPoints(strokes);
        as.addInkAnnotation(ink, false, false);
        PolygonAnnotation polygon = as.createPolygonAnnotation(1, 3);
        polygon.rect = new double[] {100, 600, 200, 700};
        polygon.updateVertices(new double[] {100, 600, 200, 600, 150, 700});
        as.addPolygonAnnotation(polygon, false);
        as.createNoteAnnotation(null, "a note", 1, 1f, 300, 100, null, false);
        FreeTextAnnotation2 text = as.createFreeTextAnnotation(1);
        text.rect = new double[] {300, 600, 500, 640};
        as.addClosedFigure(text, false);
        as.setContents(text, "typed", false, false);
        List<AnnotationPoints> regions = new ArrayList<AnnotationPoints>();
        regions.add(new AnnotationPoints(pdf, 1, new double[] {72, 720, 200, 720, 72, 700, 200, 700}));
        HighlightAnnotation highlight = new HighlightAnnotation(pdf, 1, new double[] {72, 700, 200, 720}, regions);
        highlight.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT);
        as.addTextMarkup(highlight, new CaretPosition(0, 0), new CaretPosition(0, 5), false);

        float zoom = 1.5f;
        List<Annotation> all = annotations(pdf, 1);
        assertEquals(8, all.size());
        for (Annotation a : all) {
            Bitmap bitmap = Bitmap.createBitmap(Math.round(612 * zoom), Math.round(792 * zoom), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            a.draw(new Canvas(bitmap), zoom);
            RectF bounds = a.getBounds(zoom);
            // strokes and the highlight's round ends may reach a little past the rect
            bounds.inset(-16, -16);
            int inside = 0, outside = 0;
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                for (int x = 0; x < bitmap.getWidth(); x += 2) {
                    if (bitmap.getPixel(x, y) != Color.WHITE) {
                        if (bounds.contains(x, y)) inside++;
                        else outside++;
                    }
                }
            }
            String kind = a.getClass().getSimpleName();
            assertTrue(kind + " drew nothing", inside > 0);
            assertEquals(kind + " drew outside its bounds", 0, outside);
        }
        pdf.close();
    }

    @Test public void xfdfExportListsTheAnnotationsAndImportRecreatesThemInACleanCopy() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        square.setStrokeColor(0xffff0000);
        as.addClosedFigure(square, false);
        as.setContents(square, "square note", false, false);
        InkAnnotation ink = as.createInkAnnotation(1, false, null);
        ink.rect = new double[] {400, 400, 500, 500};
        ArrayList<double[]> strokes = new ArrayList<double[]>();
        strokes.add(new double[] {400, 400, 450, 480, 500, 420});
        ink.setPoints(strokes);
        as.addInkAnnotation(ink, false, false);
        // as the viewer does, the page's annotations are loaded before one is added there
        annotations(pdf, 2);
        as.createNoteAnnotation(null, "a note", 2, 1f, 72, 72, null, false);

        XmlUtil xfdf = pdf.getUserDataService().buildXfdf();
        Element annots = xfdf.findElement("annots");
        for (int page = 1; page <= pdf.getPageCount(); page++) {
            List<Annotation> list = annotations(pdf, page);
            if (list == null) continue;
            for (Annotation a : list) {
                Element e = annots.getOwnerDocument().createElement(a.getSubtypeName());
                annots.appendChild(e);
                a.appendToXml(as, e);
            }
        }
        List<Element> exported = Arrays.asList(XmlUtil.getChildElements(annots, null));
        assertEquals(3, exported.size());
        assertEquals(Arrays.asList("Square", "Ink", "Text"),
                Arrays.asList(exported.get(0).getTagName(), exported.get(1).getTagName(), exported.get(2).getTagName()));
        pdf.close();

        file = TestPdfs.make(tmp.getRoot(), "clean.pdf", null);
        PDF clean = open();
        AnnotationManager cs = clean.getAnnotationService();
        for (Element e : exported) assertNotNull(cs.createAnnotationFromXml(e));
        clean.save();
        clean.close();

        PDF again = open();
        List<Annotation> page1 = annotations(again, 1);
        assertEquals(2, page1.size());
        RectangleAnnotation square2 = only(page1, RectangleAnnotation.class);
        assertEquals(square.name, square2.name);
        assertArrayEquals(new double[] {100, 100, 200, 150}, square2.rect, 0.01);
        assertEquals(0xffff0000, square2.getStrokeColor());
        assertEquals("square note", square2.contents);
        assertArrayEquals(new double[] {400, 400, 450, 480, 500, 420}, only(page1, InkAnnotation.class).inkList.get(0), 0.5);
        assertEquals("a note", only(annotations(again, 2), NoteAnnotation.class).contents);
        again.close();
    }
}

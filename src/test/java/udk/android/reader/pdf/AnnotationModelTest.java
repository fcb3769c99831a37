/*
 * End-to-end tests of the annotation model on a small generated PDF. Most tests open the file
 * through PDF, create or edit annotations with AnnotationManager, save and close, then reopen the
 * same file and compare what was read back. The helpers share the file field: open() reads
 * whatever file currently points to, so tests that switch to a clean or encrypted copy reassign it
 * first. annotations() loads a page before listing it, and only() demands exactly one annotation
 * of a kind. LibConfiguration flags are static, so each test that changes one puts it back, and
 * setUp turns off immediate saving so changes reach the file only on save(). Coordinates are page
 * units with y growing upward on a page the tests treat as 612 by 792, so at zoom 1 a bitmap row
 * is 792 minus page y.
 */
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

import annotation.render.AddFileAttachmentTask;
import annotation.render.FileAttachment;
import annotation.render.FreeTextAnnotation2;
import annotation.render.FreeTextAnnotation3;
import annotation.render.HighlightAnnotation;
import annotation.render.InkAnnotation;
import annotation.render.NoteAnnotation;
import annotation.render.OvalAnnotation;
import annotation.render.PolyLineAnnotation;
import annotation.render.RectangleAnnotation;
import annotation.render.ReplyAnnotation;
import annotation.render.StampAnnotation;
import annotation.render.StrikeOutAnnotation;
import annotation.render.UnderlineAnnotation;
import app.android.util.EventHolder;
import markup.AnnotationPoints;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.PolygonAnnotation;
import udk.android.reader.pdf.annotation.StickerAnnotation;
import xml.XmlUtil;

/** The annotation model on a small PDF: create, save, reopen, change, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationModelTest {
    /**
     * A fresh folder for each test; every PDF the tests make lives there.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The PDF that open() reads; tests needing a clean or encrypted copy reassign it before
     * calling open().
     */
    private File file;
    /**
     * The global SAVE_ANNOTATION_IMMEDIATELY value from before the test, put back in tearDown.
     */
    private boolean saveImmediately;

    @Before public void setUp() throws Exception {
        // A null password gives an unencrypted document; the encrypted test passes one and must
        // then open the file with it.
        file = TestPdfs.make(tmp.getRoot(), "doc.pdf", null);
        saveImmediately = LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
        // With immediate saving off, added annotations reach the file only on pdf.save(), which
        // the close-and-reopen tests depend on.
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = false;
    }

    @After public void tearDown() {
        // The flag is static and shared by every test, so it is restored here even when a test set
        // it true itself.
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = saveImmediately;
    }

    /**
     * Each call opens the current file with no passwords as a new PDF instance, which the caller
     * must close.
     */
    private PDF open() throws Exception {
        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), file.getPath(), null, null);
        return pdf;
    }

    private static List<Annotation> annotations(PDF pdf, int page) {
        AnnotationManager as = pdf.getAnnotationService();
        // The page is loaded before its list is read; the list may still be null, which the export
        // test allows for.
        as.ensurePageLoaded(page, false);
        return as.getPageAnnotations(page);
    }

    /**
     * Returns the single annotation of the given kind, failing on none or on two; isInstance means
     * subclasses of kind match as well.
     */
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

    /**
     * Page 1 gets five figures (square, circle, line, ink, polygon) and page 2 gets three (note,
     * free text, highlight); after saving and reopening, every stored property is compared.
     */
    @Test public void eachKindIsSavedAndReadBackAfterReopening() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();

        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        square.setStrokeColor(0xffff0000);
        square.setContents("a square");
        as.addClosedFigure(square, false);

        // dragged out on the view at zoom 2 from device (600, 904) to (720, 984)
        OvalAnnotation circle = as.createCircleAnnotation(1);
        circle.setBounds(600, 904, 2f);
        circle.resizeTo(720, 984, 2f);
        circle.setStrokeColor(0xff00ff00);
        as.addClosedFigure(circle, false);

        LineAnnotation line = as.createLineAnnotation(1);
        line.rect = new double[] {50, 500, 250, 520};
        // The line runs along y 510, inside its rect's 500 to 520 band.
        line.setPoints(new double[] {50, 510, 250, 510});
        line.tailStyle = "OpenArrow";
        as.addClosedFigure(line, false);

        InkAnnotation ink = as.createInkAnnotation(1, false, null);
        ink.rect = new double[] {400, 400, 500, 500};
        ArrayList<double[]> strokes = new ArrayList<double[]>();
        strokes.add(new double[] {400, 400, 450, 480, 500, 420});
        ink.setPoints(strokes);
        // addInkAnnotation returns non-null when it accepts the ink, which the assertion requires.
        assertNotNull(as.addInkAnnotation(ink, false, false));

        PolygonAnnotation polygon = as.createPolygonAnnotation(1, 3);
        polygon.rect = new double[] {100, 600, 200, 700};
        polygon.updateVertices(new double[] {100, 600, 200, 600, 150, 700});
        assertNotNull(as.addPolygonAnnotation(polygon, false));

        // The note is made and added in one call, on page 2 at (72, 72) with zoom 1.
        NoteAnnotation note = as.createNoteAnnotation(null, "a note", 2, 1f, 72, 72, null, false);
        assertNotNull(note);

        FreeTextAnnotation2 text = as.createFreeTextAnnotation(2);
        text.rect = new double[] {72, 300, 300, 340};
        text.setContents("typed");
        text.setFontSize(18);
        text.setTextColor(0xff0000ff);
        as.addClosedFigure(text, false);

        List<AnnotationPoints> regions = new ArrayList<AnnotationPoints>();
        // Region points are four corners as x, y pairs: top-left (72, 720), top-right (200, 720),
        // bottom-left (72, 700), bottom-right (200, 700), matching the highlight's rect 72..200 by
        // 700..720.
        regions.add(new AnnotationPoints(pdf, 2, new double[] {72, 720, 200, 720, 72, 700, 200, 700}));
        HighlightAnnotation highlight = new HighlightAnnotation(pdf, 2, new double[] {72, 700, 200, 720}, regions);
        assertNotNull(as.addTextMarkup(highlight, new CaretPosition(0, 0), new CaretPosition(0, 5), false));

        // Saving and then closing writes everything, so the reopen below reads only from the file.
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
        OvalAnnotation circle2 = only(page1, OvalAnnotation.class);
        assertEquals(0xff00ff00, circle2.getStrokeColor());
        // Device (600, 904) to (720, 984) at zoom 2 is page x 300 to 360; y 904 / 2 = 452 and 984
        // / 2 = 492 flip to 792 - 452 = 340 and 792 - 492 = 300.
        assertArrayEquals(new double[] {300, 300, 360, 340}, circle2.rect, 0.01);
        LineAnnotation line2 = only(page1, LineAnnotation.class);
        assertArrayEquals(new double[] {50, 510, 250, 510}, line2.points, 0.01);
        // Only the tail style was set, so the head reads back as None.
        assertEquals("None", line2.headStyle);
        assertEquals("OpenArrow", line2.tailStyle);
        InkAnnotation ink2 = only(page1, InkAnnotation.class);
        // One stroke was given, so inkList holds a single point array.
        assertEquals(1, ink2.inkList.size());
        assertArrayEquals(new double[] {400, 400, 450, 480, 500, 420}, ink2.inkList.get(0), 0.01);
        assertArrayEquals(new double[] {100, 600, 200, 600, 150, 700}, only(page1, PolygonAnnotation.class).vertices, 0.01);

        List<Annotation> page2 = annotations(again, 2);
        // Page 2 holds exactly the note, the free text and the highlight.
        assertEquals(3, page2.size());
        assertEquals("a note", only(page2, NoteAnnotation.class).contents);
        FreeTextAnnotation2 text2 = only(page2, FreeTextAnnotation2.class);
        assertEquals("typed", text2.contents);
        assertEquals(18, text2.fontSize, 0.01);
        assertEquals(0xff0000ff, text2.textColor);
        HighlightAnnotation highlight2 = only(page2, HighlightAnnotation.class);
        assertEquals(1, highlight2.regions.size());
        assertArrayEquals(new double[] {72, 720, 200, 720, 72, 700, 200, 700}, highlight2.regions.get(0).points, 0.01);
        again.close();
    }

    /**
     * Edits made after adding (colour, opacity, contents, move, resize, border, an ink shift) must
     * survive save and reopen, and a removal must survive a second save.
     */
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
        // The stroke colour is set on the model and then written to the document through
        // updateAnnotationColorAndTransparency.
        pdf.updateAnnotationColorAndTransparency(square);
        // Opacity 128 on the 0 to 255 scale is read back from square2.opacity.
        as.setTransparency(square, 128);
        as.setContents(square, "changed", false, false);
        square.offsetX = 10;
        square.offsetY = 20;
        // updateTransform applies the offsets set just above: 10 right and 20 down in device
        // pixels at zoom 1.
        as.updateTransform(square, false);
        circle.scaleX = 2;
        // Scaling x by 2 widens the 60-unit circle to 120 from its left edge, so 300..360 becomes
        // 300..420.
        as.updateTransform(circle, false);
        circle.setBorderEffect(6);
        circle.intensity = 2;
        circle.setDashArray(new double[] {3, 2});
        // Border effect, intensity and dash array are written to the document together through
        // updateAnnotationBorder.
        pdf.updateAnnotationBorder(circle);
        InkAnnotation ink = as.createInkAnnotation(1, false, null);
        ink.rect = new double[] {400, 400, 500, 500};
        ArrayList<double[]> strokes = new ArrayList<double[]>();
        strokes.add(new double[] {400, 400, 450, 480, 500, 420});
        ink.setPoints(strokes);
        as.addInkAnnotation(ink, false, false);
        ink.offsetX = -100;
        // An x offset of -100 moves the ink left by 100 page units, and its points move with it.
        as.updateTransform(ink, false);
        pdf.save();
        pdf.close();

        PDF again = open();
        RectangleAnnotation square2 = only(annotations(again, 1), RectangleAnnotation.class);
        assertEquals(0xff0000ff, square2.getStrokeColor());
        assertEquals(128, square2.opacity);
        assertEquals("changed", square2.contents);
        // 10 px right and 20 px down at zoom 1 is 10 right and 20 down in page units
        assertArrayEquals(new double[] {110, 80, 210, 130}, square2.rect, 0.01);
        OvalAnnotation circle2 = only(annotations(again, 1), OvalAnnotation.class);
        assertArrayEquals(new double[] {300, 300, 420, 340}, circle2.rect, 0.01);
        assertTrue(circle2.isCloudy());
        assertEquals(2, circle2.intensity, 0.01);
        assertArrayEquals(new double[] {3, 2}, circle2.dashPattern, 0.01);
        // the ink's points move with it
        assertArrayEquals(new double[] {300, 400, 350, 480, 400, 420}, only(annotations(again, 1), InkAnnotation.class).inkList.get(0), 0.01);
        // The square is removed from the reopened copy and saved, so the third open should list
        // only the circle and the ink.
        again.getAnnotationService().removeAnnotation(square2);
        again.save();
        again.close();

        PDF third = open();
        List<Annotation> left = annotations(third, 1);
        assertEquals(2, left.size());
        only(left, OvalAnnotation.class);
        only(left, InkAnnotation.class);
        third.close();
    }

    /**
     * A flattened square must leave the annotation list and appear as page content after saving.
     */
    @Test public void flattenDrawsTheAnnotationIntoThePage() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {300, 300, 400, 400};
        square.setStrokeColor(0xffff0000);
        square.setStrokeWidth(6);
        as.addClosedFigure(square, false);
        // the model draws the square over the page; the page itself has none yet
        assertEquals(0xffffffff, pdf.getRenderedBitmap(1, 1f, PDF.RenderPurpose.BASIC).getPixel(303, 792 - 350));
        // flattenAnnotation moves the square into the page, and save() writes the result.
        as.flattenAnnotation(square);
        pdf.save();
        pdf.close();

        PDF again = open();
        // no annotation left, and its left edge is in the page content
        assertTrue(annotations(again, 1).isEmpty());
        // This is the pixel checked before flattening: x 303 lies in the 6-unit stroke on the left
        // edge at x 300, and row 792 - 350 is the mid-height between 300 and 400.
        int pixel = again.getRenderedBitmap(1, 1f, PDF.RenderPurpose.BASIC).getPixel(303, 792 - 350);
        assertEquals(0xffff0000, pixel);
        again.close();
    }

    /**
     * Eleven kinds on one page are each drawn alone at zoom 1.5, and every non-white pixel must
     * fall inside that annotation's bounds.
     */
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
        // Here the text is set after adding, through setContents.
        as.setContents(text, "typed", false, false);
        List<AnnotationPoints> regions = new ArrayList<AnnotationPoints>();
        regions.add(new AnnotationPoints(pdf, 1, new double[] {72, 720, 200, 720, 72, 700, 200, 700}));
        HighlightAnnotation highlight = new HighlightAnnotation(pdf, 1, new double[] {72, 700, 200, 720}, regions);
        highlight.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_HIGHLIGHT);
        as.addTextMarkup(highlight, new CaretPosition(0, 0), new CaretPosition(0, 5), false);
        UnderlineAnnotation underline = new UnderlineAnnotation(pdf, 1, null, null);
        underline.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_UNDERLINE);
        as.addTextMarkup(underline, new CaretPosition(1, 0), new CaretPosition(1, 4), false);
        StrikeOutAnnotation strike = new StrikeOutAnnotation(pdf, 1, null, null);
        strike.setStrokeColor(LibConfiguration.ANNOTATION_COLOR_STRIKEOUT);
        as.addTextMarkup(strike, new CaretPosition(1, 5), new CaretPosition(1, 9), false);
        FreeTextAnnotation3 typed = as.createTypewriterAnnotation(1);
        typed.rect = new double[] {300, 500, 400, 520};
        as.addClosedFigure(typed, false);
        as.setContents(typed, "typewriter", false, false);

        float zoom = 1.5f;
        List<Annotation> all = annotations(pdf, 1);
        // Square, circle, line, ink, polygon, note, free text, highlight, underline, strike-out
        // and typewriter make 11.
        assertEquals(11, all.size());
        for (Annotation a : all) {
            // At zoom 1.5 the page bitmap is 918 by 1188; a fresh white one for each annotation
            // keeps each check to one kind.
            Bitmap bitmap = Bitmap.createBitmap(Math.round(612 * zoom), Math.round(792 * zoom), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            a.draw(new Canvas(bitmap), zoom);
            RectF bounds = a.getBounds(zoom);
            // strokes and the highlight's round ends may reach a little past the rect
            bounds.inset(-16, -16);
            int inside = 0, outside = 0;
            // Every second pixel in each direction is sampled, a quarter of the bitmap.
            for (int y = 0; y < bitmap.getHeight(); y += 2) {
                for (int x = 0; x < bitmap.getWidth(); x += 2) {
                    if (bitmap.getPixel(x, y) != Color.WHITE) {
                        if (bounds.contains(x, y)) inside++;
                        else outside++;
                    }
                }
            }
            String kind = a.getClass().getSimpleName();
            // Both counts matter, because an annotation that drew nothing would pass the outside
            // check alone.
            assertTrue(kind + " drew nothing", inside > 0);
            assertEquals(kind + " drew outside its bounds", 0, outside);
        }
        pdf.close();
    }

    /**
     * Every annotation and a reply are exported as XFDF elements, recreated from those elements in
     * a fresh document, then checked after save and reopen.
     */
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
        OvalAnnotation circle = as.createCircleAnnotation(1);
        circle.rect = new double[] {300, 300, 360, 340};
        as.addClosedFigure(circle, false);
        LineAnnotation line = as.createLineAnnotation(1);
        line.rect = new double[] {50, 500, 250, 520};
        line.setPoints(new double[] {50, 510, 250, 510});
        as.addClosedFigure(line, false);
        PolygonAnnotation polygon = as.createPolygonAnnotation(1, 3);
        polygon.rect = new double[] {100, 600, 200, 700};
        polygon.updateVertices(new double[] {100, 600, 200, 600, 150, 700});
        as.addPolygonAnnotation(polygon, false);
        // as the viewer does, the page's annotations are loaded before one is added there
        annotations(pdf, 2);
        as.createNoteAnnotation(null, "a note", 2, 1f, 72, 72, null, false);
        FreeTextAnnotation2 text = as.createFreeTextAnnotation(2);
        text.rect = new double[] {72, 300, 300, 340};
        as.addClosedFigure(text, false);
        as.setContents(text, "typed", false, false);
        List<AnnotationPoints> regions = new ArrayList<AnnotationPoints>();
        regions.add(new AnnotationPoints(pdf, 2, new double[] {72, 720, 200, 720, 72, 700, 200, 700}));
        // This highlight goes in with null carets, so it relies only on its given rect and
        // regions.
        as.addTextMarkup(new HighlightAnnotation(pdf, 2, new double[] {72, 700, 200, 720}, regions), null, null, false);

        // The reply is tied to the square through the square's refNum on page 1, with author ann.
        ReplyAnnotation reply = as.createReply(1, square.refNum, null, "ann", "a reply");

        // buildXfdf supplies the document skeleton; its annots element receives one child per
        // annotation.
        XmlUtil xfdf = pdf.getUserDataService().buildXfdf();
        Element annots = xfdf.findElement("annots");
        for (int page = 1; page <= pdf.getPageCount(); page++) {
            List<Annotation> list = annotations(pdf, page);
            // A page without a list is skipped.
            if (list == null) continue;
            for (Annotation a : list) {
                // Each element is named by the annotation's subtype and filled by appendToXml.
                Element e = annots.getOwnerDocument().createElement(a.getSubtypeName());
                annots.appendChild(e);
                a.appendToXml(as, e);
            }
        }
        // The reply is appended last, after all page annotations.
        as.appendReplyXml(annots, reply);
        List<Element> exported = Arrays.asList(XmlUtil.getChildElements(annots, null));
        List<String> tags = new ArrayList<String>();
        for (Element e : exported) tags.add(e.getTagName());
        // Page 1 comes first in creation order, then page 2, then the reply's element, named text
        // in lower case unlike the note's Text.
        assertEquals(Arrays.asList("Square", "Ink", "Circle", "Line", "Polygon", "Text", "FreeText", "Highlight", "text"), tags);
        pdf.close();

        // file now points at a new unannotated PDF, so open() reads the clean copy; the exported
        // elements are still held in memory.
        file = TestPdfs.make(tmp.getRoot(), "clean.pdf", null);
        PDF clean = open();
        AnnotationManager cs = clean.getAnnotationService();
        // Each element must yield an annotation; the reply among them is later found under the
        // recreated square.
        for (Element e : exported) assertNotNull(cs.createAnnotationFromXml(e));
        clean.save();
        clean.close();

        PDF again = open();
        List<Annotation> page1 = annotations(again, 1);
        // Five on page 1, because the reply is not in this list and is read through
        // getAnnotationReplies.
        assertEquals(5, page1.size());
        RectangleAnnotation square2 = only(page1, RectangleAnnotation.class);
        // The name carried through XFDF must match the original square's.
        assertEquals(square.name, square2.name);
        assertArrayEquals(new double[] {300, 300, 360, 340}, only(page1, OvalAnnotation.class).rect, 0.01);
        assertArrayEquals(new double[] {50, 510, 250, 510}, only(page1, LineAnnotation.class).points, 0.01);
        assertArrayEquals(new double[] {100, 600, 200, 600, 150, 700}, only(page1, PolygonAnnotation.class).vertices, 0.01);
        assertArrayEquals(new double[] {100, 100, 200, 150}, square2.rect, 0.01);
        assertEquals(0xffff0000, square2.getStrokeColor());
        assertEquals("square note", square2.contents);
        // Ink points are compared to within 0.5 rather than 0.01.
        assertArrayEquals(new double[] {400, 400, 450, 480, 500, 420}, only(page1, InkAnnotation.class).inkList.get(0), 0.5);
        List<ReplyAnnotation> replies = again.getAnnotationReplies(1, square2.refNum, true);
        assertEquals(1, replies.size());
        assertEquals("a reply", replies.get(0).contents);
        List<Annotation> page2 = annotations(again, 2);
        assertEquals("a note", only(page2, NoteAnnotation.class).contents);
        assertEquals("typed", only(page2, FreeTextAnnotation2.class).contents);
        assertArrayEquals(new double[] {72, 720, 200, 720, 72, 700, 200, 700}, only(page2, HighlightAnnotation.class).regions.get(0).points, 0.01);
        again.close();
    }

    /**
     * With USE_EXTRACT_DATA off, asking for the attachment service must throw an Error; with it
     * on, the service must belong to this PDF.
     */
    @Test public void attachedFilesAreServedOnlyWithTheExtractDataLicence() throws Exception {
        PDF pdf = open();
        boolean allowed = LibConfiguration.USE_EXTRACT_DATA;
        try {
            LibConfiguration.USE_EXTRACT_DATA = false;
            try {
                pdf.getFileAttachmentService();
                fail("attachments served without the licence");
            } catch (Error expected) {
            }
            LibConfiguration.USE_EXTRACT_DATA = true;
            assertSame(pdf, pdf.getFileAttachmentService().pdf);
        } finally {
            // The global flag is restored and the document closed whatever the outcome.
            LibConfiguration.USE_EXTRACT_DATA = allowed;
            pdf.close();
        }
    }

    /**
     * A locked square that is saved and read back still draws in a normal document but not once
     * edupdf is set, and stickers are restricted only in edu documents.
     */
    @Test public void eduDocumentsHideLockedFiguresAndRestrictStickers() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        square.locked = true;
        as.addClosedFigure(square, false);
        pdf.save();
        pdf.close();

        PDF again = open();
        RectangleAnnotation locked = only(annotations(again, 1), RectangleAnnotation.class);
        assertTrue(locked.locked);
        Bitmap plain = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        locked.draw(new Canvas(plain), 1f);
        // Pixel (100, 667) is on the left edge x 100 at mid-height 125 of 100..150; the bitmap
        // starts fully transparent, so non-zero means something was drawn.
        assertNotEquals(0, plain.getPixel(100, 792 - 125));
        again.edupdf = true;
        Bitmap edu = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        locked.draw(new Canvas(edu), 1f);
        // With edupdf set, the same locked square leaves that pixel transparent.
        assertEquals(0, edu.getPixel(100, 792 - 125));
        // a filter that restricts nothing, yet stickers stay restricted in edu documents
        StickerAnnotation sticker = new StickerAnnotation(again, 1, new double[] {300, 300, 350, 350});
        again.getAnnotationService().filter = annotation -> false;
        assertTrue(again.getAnnotationService().isRestricted(sticker));
        again.edupdf = false;
        // Turning edupdf off lifts the sticker restriction under the same filter.
        assertFalse(again.getAnnotationService().isRestricted(sticker));
        // as the app starts, with no filter set, nothing is restricted
        again.getAnnotationService().filter = null;
        assertTrue(again.getAnnotationService().isEditable(sticker));
        again.close();
    }

    /**
     * Underline, strike-out, stamp, typewriter and a square with a reply are added to page 1,
     * saved, then read back.
     */
    @Test public void markupStampReplyAndTypewriterAreSavedAndReadBack() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();
        // Page 1 is loaded before the markups are added.
        annotations(pdf, 1);
        List<AnnotationPoints> under = new ArrayList<AnnotationPoints>();
        under.add(new AnnotationPoints(pdf, 1, new double[] {72, 700, 150, 700, 72, 690, 150, 690}));
        // The underline region is the four corners of 72..150 by 690..700, in the same corner
        // order as the highlights.
        assertNotNull(as.addTextMarkup(new UnderlineAnnotation(pdf, 1, new double[] {72, 690, 150, 700}, under), new CaretPosition(0, 0), new CaretPosition(0, 3), false));
        List<AnnotationPoints> strike = new ArrayList<AnnotationPoints>();
        strike.add(new AnnotationPoints(pdf, 1, new double[] {72, 660, 150, 660, 72, 650, 150, 650}));
        assertNotNull(as.addTextMarkup(new StrikeOutAnnotation(pdf, 1, new double[] {72, 650, 150, 660}, strike), new CaretPosition(1, 0), new CaretPosition(1, 3), false));

        StampAnnotation stamp = new StampAnnotation(pdf, 1, new double[] {300, 300, 340, 320});
        // The stamp's image is a 4 by 2 red bitmap.
        stamp.image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        stamp.image.eraseColor(Color.RED);
        // The stamp is initialised, cached with the manager and then added, in that order.
        AnnotationManager.initAnnotation(stamp);
        as.cacheAnnotation(stamp);
        as.addImageAnnotation(stamp, false);

        FreeTextAnnotation3 typed = as.createTypewriterAnnotation(1);
        typed.rect = new double[] {300, 500, 400, 520};
        as.addClosedFigure(typed, false);
        as.setContents(typed, "typewriter", false, false);

        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        as.addClosedFigure(square, false);
        // createReply must return the new reply.
        assertNotNull(as.createReply(1, square.refNum, null, "ann", "a reply"));
        pdf.save();
        pdf.close();

        PDF again = open();
        List<Annotation> page1 = annotations(again, 1);
        // Five on page 1, because the reply is left out of this list.
        assertEquals(5, page1.size());
        assertArrayEquals(new double[] {72, 700, 150, 700, 72, 690, 150, 690}, only(page1, UnderlineAnnotation.class).regions.get(0).points, 0.01);
        assertArrayEquals(new double[] {72, 660, 150, 660, 72, 650, 150, 650}, only(page1, StrikeOutAnnotation.class).regions.get(0).points, 0.01);
        assertEquals("typewriter", only(page1, FreeTextAnnotation3.class).contents);
        // the stamp's image comes back from its appearance
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // getAnnotationImageData writes the stamp's image as PNG bytes and reports success;
        // decoding them must give back the 4 by 2 size.
        assertTrue(again.getAnnotationImageData(only(page1, StampAnnotation.class), png));
        Bitmap image = android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        assertEquals(4, image.getWidth());
        assertEquals(2, image.getHeight());
        List<ReplyAnnotation> replies = again.getAnnotationReplies(1, only(page1, RectangleAnnotation.class).refNum, true);
        assertEquals(1, replies.size());
        assertEquals("a reply", replies.get(0).contents);
        assertEquals("ann", replies.get(0).author);
        again.close();
    }

    /**
     * A text file attached through AddFileAttachmentTask must come back as a Paperclip attachment
     * at the given point, draw its icon and keep the file's bytes in the saved PDF.
     */
    @Test public void attachedFileIsEmbeddedAndItsIconDrawn() throws Exception {
        File data = tmp.newFile("notes.txt");
        java.nio.file.Files.write(data.toPath(), "attached".getBytes("UTF-8"));
        PDF pdf = open();
        annotations(pdf, 1);
        EventHolder<FileAttachment> added = new EventHolder<FileAttachment>();
        // run() is called directly, so the task finishes on this thread and leaves its result in
        // added.value; the arguments are page 1, zoom 1 and device point (300, 200).
        new AddFileAttachmentTask(pdf.getAnnotationService(), added, data.getPath(), 1, 1f, 300, 200).run();
        assertNotNull(added.value);
        pdf.save();
        pdf.close();

        PDF again = open();
        FileAttachment attachment = only(annotations(again, 1), FileAttachment.class);
        assertEquals("notes.txt", attachment.title);
        assertEquals("Paperclip", attachment.icon);
        // icon's top-left at device (300, 200) at zoom 1
        assertEquals(300, attachment.rect[0], 0.01);
        // Device y 200 at zoom 1 on the 792-high page is page y 592, the top of the rect.
        assertEquals(792 - 200, attachment.rect[3], 0.01);
        Bitmap bitmap = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        attachment.draw(new Canvas(bitmap), 1f);
        int drawn = 0;
        // The 20 by 20 block from (300, 200) is scanned; the bitmap starts transparent, so any
        // non-zero pixel belongs to the icon.
        for (int y = 200; y < 220; y++) for (int x = 300; x < 320; x++) if (bitmap.getPixel(x, y) != 0) drawn++;
        assertTrue(drawn > 0);
        again.close();
        // PdfBox reads the saved file directly, without the model; page index 0 is page 1, and its
        // first annotation is the attachment.
        com.tom_roush.pdfbox.pdmodel.PDDocument doc = com.tom_roush.pdfbox.pdmodel.PDDocument.load(file);
        com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment fa =
                (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationFileAttachment) doc.getPage(0).getAnnotations().get(0);
        // The embedded file's bytes must equal what was written to notes.txt.
        byte[] bytes = ((com.tom_roush.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification) fa.getFile()).getEmbeddedFile().toByteArray();
        assertEquals("attached", new String(bytes, "UTF-8"));
        doc.close();
    }

    /**
     * Highlighting a caret range must store a rect that covers that text on page 1.
     */
    @Test public void highlightOfSelectedTextCoversThatText() throws Exception {
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();
        annotations(pdf, 1);
        // "Chapter" of "Chapter one", set at x 72 on the baseline 720 in 24 pt
        HighlightAnnotation highlight = new HighlightAnnotation(pdf, 1, null, null);
        assertNotNull(as.addTextMarkup(highlight, new CaretPosition(0, 0), new CaretPosition(0, 6), false));
        pdf.save();
        pdf.close();

        PDF again = open();
        HighlightAnnotation read = only(annotations(again, 1), HighlightAnnotation.class);
        assertEquals(1, read.regions.size());
        double[] rect = read.rect;
        assertEquals(72, rect[0], 1);
        // The rect must straddle the baseline 720, with its bottom below it and its top above 730
        // for the 24 pt glyphs.
        assertTrue(rect[1] < 720 && rect[3] > 730);
        assertEquals("Chapter", again.getTextInRange(1, new CaretPosition(0, 0), new CaretPosition(0, 6)));
        // it ends before " one"
        assertTrue(rect[2] < 72 + 24 * 5);
        again.close();
    }

    /**
     * A PolyLine annotation written with PdfBox rather than the model must be listed as a
     * PolyLineAnnotation and drawn by the page render.
     */
    @Test public void polylinesAreKeptAndDrawnByThePage() throws Exception {
        com.tom_roush.pdfbox.pdmodel.PDDocument doc = com.tom_roush.pdfbox.pdmodel.PDDocument.load(file);
        com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup polyline = new com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup();
        polyline.getCOSObject().setName("Subtype", "PolyLine");
        // PDRectangle(100, 400, 200, 100) spans x 100..300 and y 400..500, and the vertices run
        // along y 450 from x 100 to 300.
        polyline.setRectangle(new com.tom_roush.pdfbox.pdmodel.common.PDRectangle(100, 400, 200, 100));
        polyline.getCOSObject().setItem("Vertices", new com.tom_roush.pdfbox.cos.COSArray());
        com.tom_roush.pdfbox.cos.COSArray vertices = (com.tom_roush.pdfbox.cos.COSArray) polyline.getCOSObject().getDictionaryObject("Vertices");
        for (float v : new float[] {100, 450, 300, 450}) vertices.add(new com.tom_roush.pdfbox.cos.COSFloat(v));
        polyline.setColor(new com.tom_roush.pdfbox.pdmodel.graphics.color.PDColor(new float[] {1, 0, 0}, com.tom_roush.pdfbox.pdmodel.graphics.color.PDDeviceRGB.INSTANCE));
        com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary border = new com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary();
        border.setWidth(4);
        // The border width is stored as a BS dictionary on the annotation.
        polyline.getCOSObject().setItem("BS", border);
        doc.getPage(0).getAnnotations().add(polyline);
        doc.save(file);
        doc.close();

        PDF pdf = open();
        only(annotations(pdf, 1), PolyLineAnnotation.class);
        Bitmap page = pdf.getRenderedBitmap(1, 1f, PDF.RenderPurpose.BASIC);
        // Pixel (200, 342) is row 792 - 450 at x 200, the middle of the line, and it must render
        // red.
        assertEquals(0xffff0000, page.getPixel(200, 792 - 450));
        pdf.close();
    }

    /**
     * With immediate saving on, a square and a note added one after the other must each be listed
     * once, both in memory and after reopening.
     */
    @Test public void annotationsSavedAsTheyAreAddedAreListedOnce() throws Exception {
        // tearDown puts the flag back afterwards.
        LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = true;
        PDF pdf = open();
        AnnotationManager as = pdf.getAnnotationService();
        RectangleAnnotation square = as.createSquareAnnotation(1);
        square.rect = new double[] {100, 100, 200, 150};
        as.addClosedFigure(square, false);
        // the note goes into the document before the page's list takes it
        as.createNoteAnnotation(null, "a note", 1, 1f, 72, 72, null, false);
        assertEquals(2, as.getPageAnnotations(1).size());
        // The document is closed without save(), so the two annotations found on reopening were
        // written as they were added.
        pdf.close();
        assertEquals(2, annotations(open(), 1).size());
    }

    /**
     * An encrypted file is opened twice with its password and a square added each time; flattening
     * one and saving twice must keep the other, and the file must still refuse to open without the
     * password.
     */
    @Test public void annotationsOfAnEncryptedDocumentAreSavedAndItStaysEncrypted() throws Exception {
        file = TestPdfs.make(tmp.getRoot(), "locked.pdf", "s3cret");
        for (int i = 0; i < 2; i++) {
            PDF pdf = new PDF(null);
            pdf.open(RuntimeEnvironment.getApplication(), file.getPath(), "s3cret", "s3cret");
            RectangleAnnotation square = pdf.getAnnotationService().createSquareAnnotation(1);
            // The first pass puts the rect at y 100..150, the second at y 200..250.
            square.rect = new double[] {100, 100 + 100 * i, 200, 150 + 100 * i};
            pdf.getAnnotationService().addClosedFigure(square, false);
            pdf.save();
            pdf.close();
        }
        PDF again = new PDF(null);
        again.open(RuntimeEnvironment.getApplication(), file.getPath(), "s3cret", "s3cret");
        assertEquals(2, annotations(again, 1).size());
        // new streams (the flattened square) survive saving twice
        RectangleAnnotation first = (RectangleAnnotation) annotations(again, 1).get(0);
        // This is the row for the square's mid-height; for y 100..150 it is 792 - 125 = 667.
        int y = 792 - (int) ((first.rect[1] + first.rect[3]) / 2);
        first.setStrokeColor(0xffff0000);
        first.setStrokeWidth(6);
        again.updateAnnotationColorAndTransparency(first);
        // Flattening after the colour update puts a red square with a 6-unit stroke into the page
        // content.
        again.getAnnotationService().flattenAnnotation(first);
        again.save();
        // A second save must not lose the streams written by the first.
        again.save();
        again.close();
        // The same instance is reopened after close.
        again.open(RuntimeEnvironment.getApplication(), file.getPath(), "s3cret", "s3cret");
        assertEquals(1, annotations(again, 1).size());
        // x 103 lies inside the left stroke at x 100.
        assertEquals(0xffff0000, again.getRenderedBitmap(1, 1f, PDF.RenderPurpose.BASIC).getPixel(103, y));
        again.close();
        try {
            // open() passes no password, which must raise PDFException.
            open();
            fail("opened without its password");
        } catch (PDFException expected) {
        }
    }

    /**
     * With XFDF_STAMP_INCLUDE_IMAGE_DATA on, a stamp exported to an XFDF element must be rebuilt
     * in a clean copy with its rect and its image.
     */
    @Test public void stampImagesGoThroughXfdfWhenConfigured() throws Exception {
        boolean include = LibConfiguration.XFDF_STAMP_INCLUDE_IMAGE_DATA;
        LibConfiguration.XFDF_STAMP_INCLUDE_IMAGE_DATA = true;
        try {
            PDF pdf = open();
            AnnotationManager as = pdf.getAnnotationService();
            annotations(pdf, 1);
            StampAnnotation stamp = new StampAnnotation(pdf, 1, new double[] {300, 300, 340, 320});
            stamp.image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
            stamp.image.eraseColor(Color.RED);
            AnnotationManager.initAnnotation(stamp);
            as.cacheAnnotation(stamp);
            as.addImageAnnotation(stamp, false);
            XmlUtil xfdf = pdf.getUserDataService().buildXfdf();
            // A Stamp element is created in the XFDF document and put under annots before
            // appendToXml fills it.
            Element e = xfdf.findElement("annots").getOwnerDocument().createElement("Stamp");
            xfdf.findElement("annots").appendChild(e);
            stamp.appendToXml(as, e);
            // The element stays in memory after the source document closes and is read into the
            // clean copy.
            pdf.close();

            file = TestPdfs.make(tmp.getRoot(), "clean.pdf", null);
            PDF clean = open();
            // createAnnotationFromXml is expected to return a StampAnnotation here, hence the
            // cast.
            StampAnnotation copy = (StampAnnotation) clean.getAnnotationService().createAnnotationFromXml(e);
            assertArrayEquals(new double[] {300, 300, 340, 320}, copy.rect, 0.01);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            assertTrue(clean.getAnnotationImageData(copy, png));
            // A decoded width of 4 shows the image data came through the XFDF element.
            assertEquals(4, android.graphics.BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size()).getWidth());
            clean.close();
        } finally {
            // The global flag is restored even when an assertion fails.
            LibConfiguration.XFDF_STAMP_INCLUDE_IMAGE_DATA = include;
        }
    }
}

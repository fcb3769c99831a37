/*
 * Renders quiz-mark and screen annotations onto bitmaps with Robolectric's native graphics and
 * checks chosen pixels. Each test builds a fresh one-page letter document (612 by 792 points) with
 * PDFBox in open(), reopens it through PDF and changes LibConfiguration flags that tearDown
 * restores. Page y grows upward, so page point (x, y) is bitmap pixel (x, 792 - y) at zoom 1 and
 * (2x, 2*792 - 2y) at zoom 2. It also covers how a checked quiz keeps hidden fields shown and
 * which regions a screen annotation answers touches on.
 */
package annotation.render;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.ink.data.TextInputField;
import markup.AnnotationPoints;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.action.TextHighlightAction;
import udk.android.reader.view.pdf.BitmapSlot;

/** Quiz marks and screen annotations drawn on a one-page (letter) document, and the quiz lock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizMarkAndScreenAnnotationTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * JUnit makes a new instance for each test, so these capture the flags in force before that
     * test changes them.
     */
    private final boolean markAsBitmap = LibConfiguration.QUIZ_DRAWING_MARK_AS_BITMAP;
    private final boolean externMedia = LibConfiguration.USE_MEDIA_EXTERN_RESOURCE;
    /**
     * x0, y0, x1, y1 in page points: a 100-point square with its centre at (150, 150), the centre
     * most checks sample.
     */
    private static final double[] RECT = {100, 100, 200, 200};

    @After public void tearDown() {
        LibConfiguration.QUIZ_DRAWING_MARK_AS_BITMAP = markAsBitmap;
        LibConfiguration.USE_MEDIA_EXTERN_RESOURCE = externMedia;
    }

    /** One letter page with a text field "q1" (widget at RECT) asked by a line quiz whose answer is "a1". */
    private PDF open() throws Exception {
        // PDFBox needs its resource loader set up with a context before documents are built.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage(PDRectangle.LETTER);
        doc.addPage(page);
        PDAcroForm form = new PDAcroForm(doc);
        doc.getDocumentCatalog().setAcroForm(form);
        PDTextField field = new PDTextField(form);
        field.setPartialName("q1");
        PDAnnotationWidget widget = field.getWidgets().get(0);
        // PDRectangle here is x, y, width, height, so the widget covers the same square as RECT.
        widget.setRectangle(new PDRectangle(100, 100, 100, 100));
        widget.setPage(page);
        page.getAnnotations().add(widget);
        form.getFields().add(field);
        // One quiz item ties field q1 to answer a1; the catalog gets a Quizzes array holding one
        // quiz whose Items hold it.
        COSDictionary item = new COSDictionary();
        item.setItem("Type", COSName.getPDFName("Line"));
        item.setString("T", "q1");
        item.setString("Answer", "a1");
        COSArray items = new COSArray();
        items.add(item);
        COSDictionary quiz = new COSDictionary();
        quiz.setItem("Items", items);
        COSArray quizzes = new COSArray();
        quizzes.add(quiz);
        doc.getDocumentCatalog().getCOSObject().setItem("Quizzes", quizzes);
        File f = new File(tmp.getRoot(), "quiz.pdf");
        // Saved and reopened through PDF, so the tests see what PDF reads from the file rather
        // than the PDFBox objects.
        doc.save(f);
        doc.close();
        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), f.getPath(), null, null);
        return pdf;
    }

    private static Bitmap draw(udk.android.reader.pdf.annotation.Annotation a, float zoom) {
        // The bitmap is the page size times zoom; the int cast truncates, so zoom 1 gives 612 by
        // 792 and zoom 2 gives 1224 by 1584.
        Bitmap bitmap = Bitmap.createBitmap(612 * (int) zoom, 792 * (int) zoom, Bitmap.Config.ARGB_8888);
        a.draw(new Canvas(bitmap), zoom);
        return bitmap;
    }

    @Test public void quizMarkDrawsItsMarkInItsBounds() throws Exception {
        PDF pdf = open();
        QuizMarkAnnotation mark = new QuizMarkAnnotationDefault(pdf, 1, RECT, null, 0);
        // Before setMarkVisible the centre stays fully transparent.
        assertEquals(0, Color.alpha(draw(mark, 1f).getPixel(150, 792 - 150)));
        mark.setMarkVisible(1);
        mark.setMarkType(3); // a cross: its two strokes meet in the middle
        mark.setTextColor(0x400000ff); // drawn opaque whatever the alpha
        Bitmap cross = draw(mark, 1f);
        assertEquals(0xff0000ff, cross.getPixel(150, 792 - 150));
        // x 250 is past RECT's right edge at 200, so the cross stays inside its bounds.
        assertEquals(0, cross.getPixel(250, 792 - 150));
        mark.setMarkType(7); // a ring: empty in the middle, drawn on its edge
        Bitmap ring = draw(mark, 1f);
        assertEquals(0, Color.alpha(ring.getPixel(150, 792 - 150)));
        // x 105 lies 5 points in from the left edge, where the ring's stroke runs.
        assertNotEquals(0, Color.alpha(ring.getPixel(105, 792 - 150)));
        pdf.close();
    }

    @Test public void eduGradingMarksAreDrawnFromTheirPicturesAtHalfOpacity() throws Exception {
        PDF pdf = open();
        pdf.edupdf = true;
        LibConfiguration.QUIZ_DRAWING_MARK_AS_BITMAP = true;
        QuizMarkAnnotation mark = new QuizMarkAnnotationDefault(pdf, 1, RECT, null, 0);
        mark.textStyle = new TextStyle();
        mark.textStyle.bold = true; // right: the green disk picture
        int right = draw(mark, 1f).getPixel(150, 792 - 150);
        assertTrue(Color.green(right) > 100 && Color.red(right) < 50);
        // Half opacity is about 128 of 255, so alpha is checked to lie between 100 and 160.
        assertTrue(Color.alpha(right) > 100 && Color.alpha(right) < 160);
        mark.textStyle.bold = false;
        mark.textStyle.italic = true; // wrong: the red cross picture
        int wrong = draw(mark, 1f).getPixel(150, 792 - 150);
        assertTrue(Color.red(wrong) > 100 && Color.green(wrong) < 50);
        // a document's own icon factory stands in for the pictures
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        pdf.customQuizIconFactory = () -> icon;
        QuizMarkAnnotation custom = new QuizMarkAnnotationDefault(pdf, 1, RECT, null, 0);
        // The shared textStyle still marks the wrong case, so blue at the centre shows the
        // factory's icon replacing the red cross.
        custom.textStyle = mark.textStyle;
        assertTrue(Color.blue(draw(custom, 1f).getPixel(150, 792 - 150)) > 100);
        pdf.close();
    }

    @Test public void lockedQuizFieldsStayShownInEduDocuments() throws Exception {
        PDF pdf = open();
        // The mark is tied to a text input for q1, the field the quiz in open() asks.
        QuizMarkAnnotation mark = new QuizMarkAnnotationDefault(pdf, 1, RECT, new TextInputField(pdf, 1, "q1", 0, null), 0);
        mark.hidden = true;
        pdf.edupdf = true;
        // Not yet locked, so the hidden flag still hides the mark.
        assertTrue(mark.isHidden());
        pdf.getQuizService().checkAnswers(1); // checking the page locks its quiz fields
        assertTrue(pdf.getQuizService().isLocked(mark.field));
        assertFalse(mark.isHidden());
        pdf.edupdf = false;
        // The lock shows the mark only while edupdf is set; turning it off hides the mark again.
        assertTrue(mark.isHidden());
        pdf.close();
    }

    @Test public void screenShowsItsReplacementMediaOrItsPoster() throws Exception {
        PDF pdf = open();
        ScreenAnnotation screen = new ScreenAnnotation(pdf, 1, RECT, null, null);
        // Index 0 picks the single entry put in actionContentReplaceList below.
        screen.mediaIndex = 0;
        BitmapSlot media = new BitmapSlot();
        media.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        media.bitmap.eraseColor(Color.BLUE);
        media.thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        media.thumbnail.eraseColor(Color.RED);
        List<BitmapSlot> list = new ArrayList<BitmapSlot>();
        list.add(media);
        pdf.actionContentReplaceList = list;
        // This relies on USE_MEDIA_EXTERN_RESOURCE being off when the test starts; the drawn
        // centre then stays transparent.
        assertTrue("no external media allowed", screen.isPaintless());
        assertEquals(0, draw(screen, 2f).getPixel(300, 2 * 792 - 300));
        LibConfiguration.USE_MEDIA_EXTERN_RESOURCE = true;
        assertFalse(screen.isPaintless());
        Bitmap shown = draw(screen, 2f);
        // At zoom 2, (300, 2*792 - 300) is page point (150, 150), RECT's centre, where the blue
        // media bitmap shows.
        assertEquals(Color.BLUE, shown.getPixel(300, 2 * 792 - 300));
        // x 420 is page x 210, just past RECT's right edge, so nothing is drawn there.
        assertEquals(0, shown.getPixel(420, 2 * 792 - 300));
        screen.useThumbnail = true;
        screen.appearanceName = "N1";
        // With both useThumbnail and appearanceName set, the red thumbnail is drawn in place of
        // the blue bitmap.
        assertEquals(Color.RED, draw(screen, 2f).getPixel(300, 2 * 792 - 300));
        pdf.close();
    }

    private static List<AnnotationPoints> region(PDF pdf, double x0, double y0, double x1, double y1) {
        List<AnnotationPoints> list = new ArrayList<AnnotationPoints>();
        // The corners go upper-left, upper-right, lower-left, lower-right, with y1 above y0 since
        // page y grows upward.
        list.add(new AnnotationPoints(pdf, 1, new double[] {x0, y1, x1, y1, x0, y0, x1, y0}));
        return list;
    }

    @Test public void eduScreenIsTouchedOnItsActionsAndMediaRegions() throws Exception {
        PDF pdf = open();
        // Two 20-point regions inside RECT: one around (120, 120), the other around (170, 170).
        TextHighlightAction first = new TextHighlightAction(1, region(pdf, 110, 110, 130, 130), 0, 1, null, 0, 0);
        TextHighlightAction second = new TextHighlightAction(1, region(pdf, 160, 160, 180, 180), 0, 2, null, 0, 0);
        List<TextHighlightAction> actions = new ArrayList<TextHighlightAction>();
        actions.add(first);
        actions.add(second);
        ScreenAnnotation screen = new ScreenAnnotation(pdf, 1, RECT, actions, null);
        // outside edu documents the whole annotation is touched
        assertTrue(screen.hitTest(1f, 150, 792 - 150));
        pdf.edupdf = true;
        // In edu documents the centre (150, 150) falls between the two action regions, so it
        // misses.
        assertFalse(screen.hitTest(1f, 150, 792 - 150));
        assertTrue(screen.hitTest(1f, 170, 792 - 170));
        // hitTest records the action whose region was hit; the next hit replaces it.
        assertSame(second, screen.action);
        assertTrue(screen.hitTest(1f, 120, 792 - 120));
        assertSame(first, screen.action);
        // media without actions: touched on a media region, even outside the annotation
        ScreenAnnotation media = new ScreenAnnotation(pdf, 1, RECT, null, region(pdf, 300, 300, 350, 350));
        assertTrue(media.hitTest(1f, 320, 792 - 320));
        // RECT's centre lies outside the media region, so the annotation's own bounds no longer
        // answer.
        assertFalse(media.hitTest(1f, 150, 792 - 150));
        pdf.close();
    }
}

/*
 * Builds a one-page quiz PDF and drives its line quiz in a PDFView through simulated drags.
 * makeQuiz writes four text fields and a catalog "Quizzes" array whose single quiz holds two Line
 * items, each naming a question field (T) and its correct field (Answer). drawLine sets up the
 * state a press would leave, QuizService.draggingAnnotation plus a QuizLineTouchHandler as
 * readerState.touchDelegate, and then drags, so that setup is repeated for every line. The first
 * test covers answering, checking, the drawn grades, locking and clearing. The second test saves
 * edits immediately, reopens the file on a DocumentOpenTask thread and then grades.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.quiz.QuizItem;
import udk.android.reader.pdf.quiz.QuizService;
import udk.android.reader.pdf.TestPdfs;

/** A line quiz in a PDFView: lines dragged from questions to answers, checked, reset. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {
    /**
     * Each test gets a fresh directory for quiz.pdf, and it is deleted afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** One page: questions "q1", "q2" on the left, answers "a1", "a2" on the right; q1's answer is a1, q2's a2. */
    private File makeQuiz() throws Exception {
        // PDFBox's Android port needs the application context before it builds or saves a
        // document, so every makeQuiz call initialises it itself.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage(PDRectangle.LETTER);
        doc.addPage(page);
        PDAcroForm form = new PDAcroForm(doc);
        // The AcroForm is attached to the catalog so the fields are saved with the document.
        doc.getDocumentCatalog().setAcroForm(form);
        // Each widget is 100 x 40 pt with its lower-left corner at the given point, so q1 covers x
        // 72..172 and y 600..640, and a1 covers x 400..500.
        field(form, page, "q1", 72, 600);
        field(form, page, "q2", 72, 500);
        field(form, page, "a1", 400, 600);
        field(form, page, "a2", 400, 500);
        // The item order here is the order of the quiz's Items array.
        COSArray items = new COSArray();
        items.add(item("q1", "a1"));
        items.add(item("q2", "a2"));
        COSDictionary quiz = new COSDictionary();
        quiz.setItem("Items", items);
        COSArray quizzes = new COSArray();
        quizzes.add(quiz);
        // The array goes straight into the catalog's own COS dictionary under the key Quizzes.
        doc.getDocumentCatalog().getCOSObject().setItem("Quizzes", quizzes);
        File f = new File(tmp.getRoot(), "quiz.pdf");
        // The file is saved and closed before the view opens it.
        doc.save(f);
        doc.close();
        return f;
    }

    /**
     * A new PDTextField comes with one widget, taken as get(0). Adding it to the page's
     * annotations places it on the page, and adding the field to the form's list makes it a form
     * field.
     */
    private static void field(PDAcroForm form, PDPage page, String name, float x, float y) throws Exception {
        PDTextField field = new PDTextField(form);
        field.setPartialName(name);
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(x, y, 100, 40));
        widget.setPage(page);
        page.getAnnotations().add(widget);
        form.getFields().add(field);
    }

    private static COSDictionary item(String field, String answer) {
        COSDictionary item = new COSDictionary();
        // Type is written as a PDF name, while T and Answer are plain strings.
        item.setName("Type", "Line");
        item.setString("T", field);
        item.setString("Answer", answer);
        return item;
    }

    private PDFView open(File f) throws Exception {
        return TestPdfs.openInView(f);
    }

    /** A press on question's widget starts dragging its line (as the gesture detector does), lifted at the middle of answer's. */
    private static void drawLine(PDFView view, String question, String answer) {
        QuizService quizService = view.getQuizService();
        // Takes the first widget of the question's field on page 1, which is the annotation a
        // press on it would pick.
        quizService.draggingAnnotation = view.pdf.getFieldAnnotationsInPage(question, 1).get(0);
        view.readerState.touchDelegate = new QuizLineTouchHandler(view.readerState, quizService);
        // The rects are in PDF points as {x1, y1, x2, y2}, so each midpoint is the widget's
        // centre. For q1 that is ((72 + 172) / 2, (600 + 640) / 2) = (122, 620).
        double[] from = quizService.draggingAnnotation.rect, to = view.pdf.getFieldAnnotationsInPage(answer, 1).get(0).rect;
        float[] a = TouchEditingTest.at(view, (from[0] + from[2]) / 2, (from[1] + from[3]) / 2);
        float[] b = TouchEditingTest.at(view, (to[0] + to[2]) / 2, (to[1] + to[3]) / 2);
        // The drag passes through the midway point so the handler gets a move before the lift at
        // the answer's centre.
        TouchEditingTest.drag(view, a[0], a[1], (a[0] + b[0]) / 2, (a[1] + b[1]) / 2, b[0], b[1]);
    }

    private static List<LineAnnotation> lines(PDFView view) {
        List<LineAnnotation> lines = new ArrayList<LineAnnotation>();
        // Loads page 1's annotations before listing them, so marks already written to the document
        // are counted as well.
        view.pdf.getAnnotationService().ensurePageLoaded(1, false);
        for (Annotation a : view.pdf.getAnnotationService().getPageAnnotations(1)) if (a instanceof LineAnnotation) lines.add((LineAnnotation) a);
        return lines;
    }

    @Test public void linesDraggedToAnswersAreMarkedCheckedAndReset() throws Exception {
        PDFView view = open(makeQuiz());
        QuizService quizService = view.getQuizService();
        QuizItem q1 = quizService.findItem("q1"), q2 = quizService.findItem("q2");

        drawLine(view, "q1", "a1");
        // Both questions are pointed at a1, so q1 is right and q2 is wrong when checked.
        drawLine(view, "q2", "a1");
        // The lift ends the drag, and the handler is no longer the view's touch delegate.
        assertNull(view.readerState.touchDelegate);
        assertEquals("a1", q1.value);
        assertEquals("a1", q2.value);
        // each answer is marked by a line from the question to the answer chosen: q1's from (122, 620) to (450, 620)
        assertEquals(2, lines(view).size());
        // The mark runs from q1's centre (122, 620) to a1's centre (450, 620), within 0.01 pt.
        assertArrayEquals(new double[] {122, 620, 450, 620}, ((LineAnnotation) q1.mark).points, 0.01);

        // checkAnswers grades the items on page 1 and returns the ones it graded, which are both
        // here.
        List<QuizItem> checked = view.checkAnswers(1);
        assertEquals(2, checked.size());
        assertEquals(Boolean.TRUE, q1.right);
        assertEquals(Boolean.FALSE, q2.right);
        // the grades are marked on the questions: a circle (its rim) on q1, a cross (its centre) on q2
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shot));
        float[] q1Centre = TouchEditingTest.at(view, 122, 620), q2Centre = TouchEditingTest.at(view, 122, 520);
        // The circle's centre stays unmarked but the cross passes through its centre, so only q2's
        // centre pixel is reddish.
        assertFalse(reddish(shot.getPixel((int) q1Centre[0], (int) q1Centre[1])));
        assertTrue(reddish(shot.getPixel((int) q2Centre[0], (int) q2Centre[1])));
        // The rim offset is 0.45 of the 40-pt widget height scaled to pixels. At zoom 2 that is
        // round(40 * 2 * 0.45) = 36 px right of q1's centre.
        int rim = Math.round(40 * view.getZoom() * 0.45f);
        assertTrue(reddish(shot.getPixel((int) q1Centre[0] + rim, (int) q1Centre[1])));
        // checked answers are locked: another line does not change them
        drawLine(view, "q2", "a2");
        assertEquals("a1", q2.value);

        // Clearing page 1 removes the values, the grades and the line marks, and it unlocks the
        // items, which the next drag proves.
        view.clearAnswers(1);
        assertNull(q1.value);
        assertNull(q2.right);
        assertEquals(0, lines(view).size());
        drawLine(view, "q2", "a2");
        assertEquals("a2", q2.value);
    }

    @Test public void answersAreCheckedAfterTheDocumentIsReopened() throws Exception {
        // The static flag is kept and restored in finally so other tests see it unchanged. While
        // it is on, each drawn line is written to the file at once.
        boolean save = udk.android.reader.env.LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY;
        udk.android.reader.env.LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = true;
        try {
            File f = makeQuiz();
            PDFView view = open(f);
            drawLine(view, "q1", "a1");
            drawLine(view, "q2", "a1");

            // The document is reopened on its own thread and joined. Idling the main looper
            // afterwards runs whatever that open posted back before grading.
            Thread opener = new Thread(new DocumentOpenTask(view, f.getPath(), null, null, 1, 0f, true, null));
            opener.start();
            opener.join();
            shadowOf(Looper.getMainLooper()).idle();
            // Grading after the reopen uses the answers read back from the saved file.
            view.checkAnswers(1);
            assertEquals(Boolean.TRUE, view.getQuizService().findItem("q1").right);
            assertEquals(Boolean.FALSE, view.getQuizService().findItem("q2").right);
        } finally {
            udk.android.reader.env.LibConfiguration.SAVE_ANNOTATION_IMMEDIATELY = save;
        }
    }

    /**
     * Takes any strong red with green and blue below 200 as red ink, so anti-aliased edges count.
     * White (255, 255, 255) fails on green, and pure red passes.
     */
    private static boolean reddish(int c) {
        return android.graphics.Color.red(c) > 200 && android.graphics.Color.green(c) < 200 && android.graphics.Color.blue(c) < 200;
    }
}

package udk.android.reader.pdf.quiz;

import android.content.Context;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;

import java.util.ArrayList;
import java.util.HashSet;

import app.ink.data.FormField;
import quizdata.Quiz;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationManager;
import udk.android.reader.pdf.annotation.LineAnnotation;

/**
 * The quizzes of an edu document and the answers given on them. The quizzes are the document
 * catalog's /Quizzes: quiz dictionaries whose /Items hold item dictionaries (/Type /Line, /T the
 * item's field, /Answer the field its line must reach). A line dragged from an item's widget to a
 * field's widget answers it (a line annotation marks it); checking the answers of a page grades its
 * items and locks them, so they keep their answers until they are reset.
 */
public final class QuizService {
    public final PDF pdf;
    /** The line quiz widgets of a page, cached by the gesture detector under "quizzes hash@page". */
    public String cacheKey;
    public ArrayList cachedLineAnnotations;
    /** The widget a quiz line is being dragged from. */
    public Annotation draggingAnnotation;
    ArrayList<Quiz> quizzes;
    String quizzesUid;
    final HashSet<String> lockedFields = new HashSet<String>();

    public QuizService(PDF pdf) {
        this.pdf = pdf;
    }

    /** The document's quizzes (read once per opened document); empty when it has none. */
    public synchronized ArrayList<Quiz> getQuizzes() {
        final String uid = pdf.getUnsafeUidForOpenTime();
        if (quizzes != null && uid != null && uid.equals(quizzesUid)) return quizzes;
        quizzes = new ArrayList<Quiz>();
        quizzesUid = uid;
        lockedFields.clear();
        final COSBase list = pdf.getCatalogItem("Quizzes");
        if (!(list instanceof COSArray)) return quizzes;
        for (int n = 0; n < ((COSArray) list).size(); n++) {
            final COSBase q = ((COSArray) list).getObject(n);
            if (!(q instanceof COSDictionary)) continue;
            final Quiz quiz = new Quiz();
            final COSBase items = ((COSDictionary) q).getDictionaryObject("Items");
            if (items instanceof COSArray) {
                for (int k = 0; k < ((COSArray) items).size(); k++) {
                    final COSBase i = ((COSArray) items).getObject(k);
                    if (!(i instanceof COSDictionary)) continue;
                    final COSDictionary item = (COSDictionary) i;
                    if (COSName.getPDFName("Line").equals(item.getDictionaryObject("Type"))) {
                        quiz.items.add(new QuizItem(QuizItem.QuizType.LINE, item.getString("T"), item.getString("Answer")));
                    }
                }
            }
            quizzes.add(quiz);
        }
        return quizzes;
    }

    /** The item asked on the field named fieldName; null when none is. */
    public QuizItem findItem(String fieldName) {
        for (Quiz quiz : getQuizzes()) {
            for (QuizItem item : quiz.items) if (item.fieldName != null && item.fieldName.equals(fieldName)) return item;
        }
        return null;
    }

    /** The quiz item is checked: its answer stays as it is until it is reset. */
    public synchronized boolean isLocked(FormField field) {
        return field != null && lockedFields.contains(field.fullName);
    }

    /**
     * Answers a line item with the field its line reached on page (from and to: the two widgets'
     * rects): the line drawn before is replaced by one between their centres. False when the item
     * is locked.
     */
    public synchronized boolean answerLine(QuizItem item, String value, int page, double[] from, double[] to) {
        if (lockedFields.contains(item.fieldName)) return false;
        restoreAnswers(page);
        final AnnotationManager annotationService = pdf.getAnnotationService();
        if (item.mark != null) annotationService.removeAnnotation(item.mark);
        final LineAnnotation line = annotationService.createLineAnnotation(page);
        line.setPoints(new double[] {(from[0] + from[2]) / 2, (from[1] + from[3]) / 2, (to[0] + to[2]) / 2, (to[1] + to[3]) / 2});
        line.rect = new double[] {Math.min(line.points[0], line.points[2]), Math.min(line.points[1], line.points[3]),
                Math.max(line.points[0], line.points[2]), Math.max(line.points[1], line.points[3])};
        line.locked = true;
        // the line keeps what it answers, so the answer is found again when the document is reopened
        line.setUserData(item.fieldName, "QUIZ_FIELD");
        line.setUserData(value, "QUIZ_ANSWER");
        annotationService.addClosedFigure(line, true);
        item.mark = line;
        item.value = value;
        item.right = null;
        return true;
    }

    /** The answers saved on page (its quiz lines) go back to their items that have none. */
    void restoreAnswers(int page) {
        final AnnotationManager annotationService = pdf.getAnnotationService();
        annotationService.ensurePageLoaded(page, false);
        final ArrayList<Annotation> annotations = annotationService.getPageAnnotations(page);
        if (annotations == null) return;
        for (Annotation a : new ArrayList<Annotation>(annotations)) {
            final Object field = a.getUserData("QUIZ_FIELD");
            final QuizItem item = a instanceof LineAnnotation && field != null ? findItem(field.toString()) : null;
            if (item != null && item.mark == null) {
                item.mark = a;
                final Object value = a.getUserData("QUIZ_ANSWER");
                item.value = value == null ? null : value.toString();
            }
        }
    }

    /** The items asked on page (those with a widget there), with the answers saved there. */
    public ArrayList<QuizItem> getItemsInPage(int page) {
        restoreAnswers(page);
        final ArrayList<QuizItem> items = new ArrayList<QuizItem>();
        for (Quiz quiz : getQuizzes()) {
            for (QuizItem item : quiz.items) if (!pdf.getFieldAnnotationsInPage(item.fieldName, page).isEmpty()) items.add(item);
        }
        return items;
    }

    /** Grades the items of page (right when the answer chosen is the right one) and locks them; returns them. */
    public synchronized ArrayList<QuizItem> checkAnswers(int page) {
        final ArrayList<QuizItem> items = getItemsInPage(page);
        for (QuizItem item : items) {
            item.right = item.answer != null && item.answer.equals(item.value);
            item.page = page;
            item.rect = pdf.getFieldAnnotationsInPage(item.fieldName, page).get(0).rect;
            lockedFields.add(item.fieldName);
        }
        return items;
    }

    /**
     * Resets the quizzes of page: with clearMarks their lines are removed and their answers and
     * grades cleared, with unlock they may be answered again (keepValues keeps the answers chosen).
     * Returns the annotations removed.
     */
    public synchronized ArrayList<Annotation> resetQuizzes(Context context, int page, boolean keepValues, boolean clearMarks, boolean unlock) {
        final ArrayList<Annotation> removed = new ArrayList<Annotation>();
        for (QuizItem item : getItemsInPage(page)) {
            if (clearMarks) {
                if (item.mark != null && !keepValues) {
                    pdf.getAnnotationService().removeAnnotation(item.mark);
                    removed.add(item.mark);
                    item.mark = null;
                }
                if (!keepValues) item.value = null;
                item.right = null;
            }
            if (unlock) lockedFields.remove(item.fieldName);
        }
        return removed;
    }
}

package udk.android.reader.pdf.quiz;

import android.content.Context;

import java.util.ArrayList;

import udk.android.reader.pdf.PDF;

/**
 * The document's quizzes, as the page commands (reset page, clear answers) use them: a quiz's
 * answers are the page's form fields.
 * (Interim, for the page commands: the quiz part's own service, with the quiz marks, takes its
 * place when it is in the build.)
 */
public class QuizService {
    public final PDF pdf;

    public QuizService(PDF pdf) {
        this.pdf = pdf;
    }

    /**
     * The answers given on page are cleared (its fields back to their defaults); returns the
     * annotations whose look changed (none: field values are drawn with the page).
     */
    public ArrayList resetQuizzes(Context context, int page, boolean checkedOnly, boolean clearMarks, boolean notify) {
        pdf.resetPageFields(page);
        return new ArrayList();
    }
}

package quizdata;

import java.util.ArrayList;

import udk.android.reader.pdf.quiz.QuizItem;

/** One quiz of a document: its items (questions), in order. */
public final class Quiz {
    public final ArrayList<QuizItem> items = new ArrayList<QuizItem>();

    public int getItemCount() {
        return items.size();
    }

    public QuizItem getItem(int index) {
        return items.get(index);
    }
}

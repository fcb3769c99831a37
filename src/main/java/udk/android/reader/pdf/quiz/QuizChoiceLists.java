/*
 * Pairs a list of quiz choices with a list of answers, kept in public fields.
 */
package udk.android.reader.pdf.quiz;

import java.util.ArrayList;
import java.util.List;

public final class QuizChoiceLists {
    public List<String> choices;
    public List<String> answers;

    public QuizChoiceLists(ArrayList arrayList, ArrayList arrayList2) {
        // The given lists are stored as they are, so later changes by the caller show through.
        this.choices = arrayList;
        this.answers = arrayList2;
    }
}

package udk.android.reader.pdf.quiz;

/**
 * One question of a quiz, asked on the form field fieldName. A LINE item is answered by dragging
 * a line from its field's widget to the widget of the field chosen; answer names the right one.
 */
public final class QuizItem {
    public enum QuizType { LINE }

    public final QuizType type;
    public final String fieldName;
    public final String answer;
    /** The answer chosen (the field the line reaches); null while unanswered. */
    public String value;
    /** The line drawn for the answer chosen. */
    public udk.android.reader.pdf.annotation.Annotation mark;
    /** After a check: whether the answer chosen is right; null while unchecked. */
    public Boolean right;
    /** After a check: the page and the box (page units) of the item's widget, where its grade is marked. */
    public int page;
    public double[] rect;

    public QuizItem(QuizType type, String fieldName, String answer) {
        this.type = type;
        this.fieldName = fieldName;
        this.answer = answer;
    }

    public String getFieldName() {
        return fieldName;
    }
}

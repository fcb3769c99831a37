package udk.android.reader.view.pdf;

import android.widget.EditText;

/** A quiz answer being typed: the text box over the page it is typed in. */
public final class QuizState {
    public final EditText input;

    public QuizState(EditText input) {
        this.input = input;
    }
}

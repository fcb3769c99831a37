package udk.android.reader.view.pdf;

import app.android.util.ResultCallback;

/** A list of choices put to the user; ChoiceClickListener hands the label picked to its callback. */
public final class ChoiceDialog {

    /** Gets the label of the choice picked. */
    public interface ChoiceCallback extends ResultCallback<String> {
    }
}

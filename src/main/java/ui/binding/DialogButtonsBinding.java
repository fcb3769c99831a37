/*
 * Holds final references to two buttons, an input field and a message text view from a dialog
 * layout, so callers can reach them without looking them up again.
 */
package ui.binding;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

public final class DialogButtonsBinding {

    public final AppCompatButton firstButton;
    public final EditText inputField;
    public final TextView messageText;
    public final AppCompatButton secondButton;

    public DialogButtonsBinding(
            LinearLayout rootView,
            AppCompatButton firstButton,
            EditText inputField,
            TextView messageText,
            AppCompatButton secondButton) {

        this.firstButton = firstButton;
        this.inputField = inputField;
        this.messageText = messageText;
        this.secondButton = secondButton;
    }
}

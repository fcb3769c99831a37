/*
 * Holds the seven views of the memo dialog's layout. Every field is final and set once in the
 * constructor, so a binding is never re-pointed at other views. The constructor takes the views in
 * the order the fields are declared and checks none of them, so a null passed in stays null.
 */
package ui.binding;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of layout base_memo_dialog; MemoDialog looks them up and passes them in. */
public final class MemoDialogBinding {

    public final LinearLayout rootView;
    public final LinearLayout dialogLayout;
    public final ImageButton closeButton;
    public final EditText inputEdit;
    public final ImageView timeIcon;
    public final TextView timeLabel;
    public final LinearLayout timesLayout;

    public MemoDialogBinding(
            LinearLayout rootView,
            LinearLayout dialogLayout,
            ImageButton closeButton,
            EditText inputEdit,
            ImageView timeIcon,
            TextView timeLabel,
            LinearLayout timesLayout) {

        this.rootView = rootView;
        this.dialogLayout = dialogLayout;
        this.closeButton = closeButton;
        this.inputEdit = inputEdit;
        this.timeIcon = timeIcon;
        this.timeLabel = timeLabel;
        this.timesLayout = timesLayout;
    }
}

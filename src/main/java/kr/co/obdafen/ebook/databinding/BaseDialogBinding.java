/*
 * Inflates the base_dialog layout and keeps its root with the message, input, ok and cancel views,
 * so dialog code reaches them as fields instead of looking them up. inflate is the only way to
 * obtain one; the private constructor only stores what it is given.
 */
package kr.co.obdafen.ebook.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.obdafen.ebook.R;

/** Views of layout base_dialog (message, input, ok and cancel). */
public final class BaseDialogBinding {

    private final LinearLayout rootView;
    public final TextView baseDialogMessage;
    public final EditText baseDialogInput;
    public final Button baseDialogOk;
    public final Button baseDialogCancel;

    private BaseDialogBinding(
            LinearLayout rootView,
            TextView baseDialogMessage,
            EditText baseDialogInput,
            Button baseDialogOk,
            Button baseDialogCancel) {

        this.rootView = rootView;
        this.baseDialogMessage = baseDialogMessage;
        this.baseDialogInput = baseDialogInput;
        this.baseDialogOk = baseDialogOk;
        this.baseDialogCancel = baseDialogCancel;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static BaseDialogBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the layout's own root, not attached to
        // anything. The cast requires that root to be a LinearLayout, or a ClassCastException is
        // thrown.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.base_dialog, null, false);
        // findViewById gives null for an id the layout lacks, so each child field can be null.
        return new BaseDialogBinding(
                root,
                root.findViewById(R.id.base_dialog_message),
                root.findViewById(R.id.base_dialog_input),
                root.findViewById(R.id.base_dialog_ok),
                root.findViewById(R.id.base_dialog_cancel));
    }
}

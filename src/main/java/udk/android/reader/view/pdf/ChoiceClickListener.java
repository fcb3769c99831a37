/*
 * Dialog click listener that looks up the chosen string by its position in the choices array and
 * passes it to a result callback.
 */
package udk.android.reader.view.pdf;

import android.content.DialogInterface;

import app.android.util.ResultCallback;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final ResultCallback listener;
    public final String[] items;

    public ChoiceClickListener(ChoiceDialog.ChoiceCallback resultCallback, String[] choices) {
        this.listener = resultCallback;
        this.items = choices;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int postion) {
        // The position must be a valid index into items, or the array access throws.
        this.listener.onResult(items[postion]);
    }
}

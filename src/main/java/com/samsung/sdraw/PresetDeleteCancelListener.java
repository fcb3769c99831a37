package com.samsung.sdraw;

import android.content.DialogInterface;

/** Closes the delete-preset question without deleting. */
public final class PresetDeleteCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

package udk.android.reader.view.pdf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import udk.android.reader.pdf.annotation.AnnotationManager;

/** The OK of the contents dialog: the edits (contents, a new reply) are recorded and the dialog closes. */
public final class AnnotationContentsOkListener implements DialogInterface.OnClickListener {
    public final AnnotationContentsView contentsView;
    public final AlertDialog dialog;
    public final AnnotationManager service;

    public AnnotationContentsOkListener(AnnotationContentsView contentsView, AlertDialog dialog, AnnotationManager service) {
        this.contentsView = contentsView;
        this.dialog = dialog;
        this.service = service;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        contentsView.save(service);
        dialog.dismiss();
    }
}

/*
 * Handles OK in the save-as dialog. It takes the typed path and, if that names an existing
 * directory, targets fileName inside it. When the target already exists, it asks before writing
 * and writes only on OK; otherwise it writes at once. Writing runs ExportTask in the background
 * behind a progress dialog, followed by an ExportCompletion with no callback, so nothing further
 * happens after the write.
 */
package app.export;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.IOException;

import app.ui.colordialog.BasePDFReactor;

import udk.android.reader.pdf.action.Action;

import app.android.util.EventHolder;
import app.android.util.ThreadUtil;

public final class SaveAsListener implements DialogInterface.OnClickListener {
    public final PdfExporter owner;
    public final BasePDFReactor dialog;
    public final String fileName;
    public final Context context;
    public final Action action;

    public SaveAsListener(PdfExporter pdfExporter, BasePDFReactor pDFDialog, String str, Context context, Action action) {
        this.owner = pdfExporter;
        this.dialog = pDFDialog;
        this.fileName = str;
        this.context = context;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        File file = new File(this.dialog.pathInput.getText().toString());
        // A path that isn't an existing directory is used as the target file itself.
        if (file.exists() && file.isDirectory()) {
            File directory = file;
            file = new File(directory.getAbsolutePath() + File.separator + this.fileName);
            // Stops silently if fileName escapes the chosen directory, for example "../a.pdf".
            if (!isInsideDirectory(directory, file)) {
                return;
            }
        }
        final String absolutePath = file.getAbsolutePath();
        final Runnable saveAsFile = new Runnable() {
            @Override
            public final void run() {
                SaveAsListener saveAsListener = SaveAsListener.this;
                PdfExporter pdfExporter = saveAsListener.owner;
                Context context = saveAsListener.context;
                Action action = saveAsListener.action;
                String str = absolutePath;
                pdfExporter.getClass();
                EventHolder<Throwable> result = new EventHolder<>();
                ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, "processing...", new ExportTask(str, action, result), new ExportCompletion(null, result));
            }
        };

        // Checks the final target, after any directory path was extended with fileName.
        if (file.exists()) {
            (new AlertDialog.Builder(this.context)).setMessage("Selected file already exists. Would you overwrite it?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    saveAsFile.run();
                }
            }).setNegativeButton("Cancel", null).show();
        } else {
            saveAsFile.run();
        }
    }

    /**
     * Runs the same canonical-path containment check as ExportOptionsListener, and an IOException
     * counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}

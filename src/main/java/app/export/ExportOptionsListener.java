/*
 * Handles a choice in the export options dialog. "Preview" writes the action's content to a file
 * under the media temp directory in the background behind a progress dialog, then runs
 * ExportCompletion. "Save As File" opens a BasePDFReactor dialog based at external storage, whose
 * OK button is wired to SaveAsListener. "Delete" removes the annotation that invoked the action
 * from the PDF.
 */
package app.export;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kotlin.reflect.p_2;

import app.ui.colordialog.BasePDFReactor;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.action.Action;
import udk.android.reader.pdf.annotation.Annotation;
import app.android.util.EventHolder;
import app.android.util.ThreadUtil;

public final class ExportOptionsListener implements DialogInterface.OnClickListener {
    public final PdfExporter owner;
    public final ArrayList options;
    public final Context context;
    public final Action action;

    public ExportOptionsListener(PdfExporter pdfExporter, ArrayList arrayList, Context context, Action action) {
        this.owner = pdfExporter;
        this.options = arrayList;
        this.context = context;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Options are matched by label at the clicked index, and a label matching none of the
        // three does nothing.
        if (this.options.get(i).equals("Preview")) {
            // previewAction
            PdfExporter pdfExporter = this.owner;
            Context context = this.context;
            Action action = this.action;
            pdfExporter.getClass();
            String tempDir = LibConfiguration.getMediaTempDir(context);
            String path = tempDir + File.separator + action.getDestURI();
            // Rejects a destination name that resolves outside the temp directory, such as
            // "../x.pdf", and returns without exporting.
            if (!isInsideDirectory(new File(tempDir), new File(path))) {
                return;
            }

            final PreviewTask previewTask = new PreviewTask(pdfExporter, path, action);

            // The same holder goes to ExportTask, which stores any failure, and to
            // ExportCompletion, which reads it after the task.
            EventHolder<Throwable> result = new EventHolder<>();
            final Runnable runnable = new ExportTask(path, action, result);

            ThreadUtil.uiBackgroundExecuteWithProgressDialog(context, "processing...", runnable, new ExportCompletion(previewTask, result));
        } else if (this.options.get(i).equals("Save As File")) {
            // saveAsAction
            PdfExporter pdfExporter2 = this.owner;
            Context context2 = this.context;
            Action action2 = this.action;
            pdfExporter2.getClass();
            String destURI = action2.getDestURI();
            File file = new File(p_2.g(new StringBuilder()
                    .append(Environment.getExternalStorageDirectory().getAbsolutePath()), File.separator, destURI));
            BasePDFReactor pDFDialog = new BasePDFReactor(context2, file, Environment.getExternalStorageDirectory(), true);
            pDFDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    "OK",
                    new SaveAsListener(pdfExporter2, pDFDialog, destURI, context2, action2));
            pDFDialog.show();
        } else if (this.options.get(i).equals("Delete")) {
            // The action's caller must be an Annotation here, or the cast throws.
            this.owner.pdf.getAnnotationService().removeAnnotation((Annotation) this.action.getCaller());
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as /tmp/media2 from matching the base /tmp/media, and the directory itself also fails the
     * check. An IOException counts as outside.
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

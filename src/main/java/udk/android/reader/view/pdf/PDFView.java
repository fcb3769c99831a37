package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;

import app.android.util.ThreadUtil;
import udk.android.reader.pdf.PDF;

/**
 * The view a document is shown in. Only what the annotation model calls so far: a free text that
 * grew while typed asks the view to redraw the text's area.
 */
public class PDFView extends View implements PDF.Viewer {

    /** Makes ThreadUtil's background work show this view's progress instead of a dialog. */
    public static class PdfProgress implements ThreadUtil.CustomProgress {
        public final PDFView pdfView;

        public PdfProgress(PDFView pdfView) {
            this.pdfView = pdfView;
        }
    }

    /** Background work is running; the view is dimmed meanwhile. */
    public boolean progressShown;

    public PDFView(Context context) {
        super(context);
    }

    /** Redraws the area of rect (device pixels at the current zoom). */
    public void D0(RectF rect) {
        postInvalidate((int) Math.floor(rect.left), (int) Math.floor(rect.top), (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom));
    }

    public void showProgress() {
        progressShown = true;
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAlpha(0.5f);
            }
        });
    }

    public void hideProgress() {
        progressShown = false;
        ThreadUtil.checkAndRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                setAlpha(1f);
            }
        });
    }
}

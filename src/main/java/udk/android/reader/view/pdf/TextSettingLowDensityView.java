/*
 * Shows a short toast saying the page has no selectable text. run must execute on a thread with a
 * Looper, as Toast requires.
 */
package udk.android.reader.view.pdf;

import android.widget.Toast;

public final class TextSettingLowDensityView implements Runnable {
    public final PDFView view;

    public TextSettingLowDensityView(PDFView pDFView) {
        view = pDFView;
    }

    @Override
    public final void run() {
        Toast.makeText(this.view.getContext(), "There is no selectable text in page", Toast.LENGTH_SHORT).show();
    }
}

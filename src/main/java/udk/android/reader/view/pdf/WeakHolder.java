/*
 * Shows a short toast from the view's context, with its text read from a static field of another
 * class.
 */
package udk.android.reader.view.pdf;

import android.widget.Toast;

public final class WeakHolder implements Runnable {
    public final PDFView view;

    public WeakHolder(PDFView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        Toast.makeText(view.getContext(), kotlinx.coroutines.flow.d0_2.c, Toast.LENGTH_SHORT).show();
    }
}

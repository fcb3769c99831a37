/*
 * Opens a document on the view with the path, both passwords, page, zoom, flag and options given
 * at construction.
 */
package udk.android.reader.view.pdf;

import udk.android.reader.pdf.ExtraOpenOptions;
import app.android.util.ResultCallback;

public final class DocumentOpenTask implements Runnable {
    public final PDFView view;
    public final String path;
    public final String password;
    public final String password2;
    public final int page;
    public final float zoom;
    public final boolean flag;
    public final float offsetX;
    public final float offsetY;
    public final int rotation;
    public final ExtraOpenOptions options;
    public final ResultCallback listener;

    public DocumentOpenTask(PDFView pDFView, String str, String str2, String str3, int i, float f, boolean z, ExtraOpenOptions extraOpenOptions) {
        this.view = pDFView;
        this.path = str;
        this.password = str2;
        this.password2 = str3;
        this.page = i;
        this.zoom = f;
        this.flag = z;
        // Offsets stay 0, rotation stays -1 and listener stays null for every task, since the
        // constructor takes none of them.
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.rotation = -1;
        this.options = extraOpenOptions;
        this.listener = null;
    }

    @Override
    public final void run() {
        // The three arguments after the path and the two before the listener are fixed at null,
        // null, 0L and at null, 0.
        this.view.openDocument(this.path, null, null, 0L, this.password, this.password2, this.page, this.zoom, this.flag, this.offsetX, this.offsetY, this.rotation, this.options, null, 0, this.listener);
    }
}

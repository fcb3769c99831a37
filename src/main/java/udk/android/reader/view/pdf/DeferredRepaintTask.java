/*
 * A Runnable holding a PDFView and a repaint flag; run returns at once unless that flag is set,
 * and never touches the view.
 */
package udk.android.reader.view.pdf;

import util.Checks;

public final class DeferredRepaintTask implements Runnable {

    public final PDFView view;
    public final boolean repaint;

    public DeferredRepaintTask(PDFView view, boolean repaint) {
        this.view = view;
        this.repaint = repaint;
    }

    @Override
    public void run() {
        if (repaint) {
            if (Checks.test(null)) {
                throw null;
            }
        }
    }

}

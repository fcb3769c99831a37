package app.jallavo;

import udk.android.reader.view.pdf.PDFView;

/**
 * The view a fold turns the pages of.
 */
public final class FoldAnimationHost {
    private FoldAnimationHost() {
    }

    /** The fold's listener: its view is told before and after the page turn and when the fold ends. */
    public static class Listener implements FoldListener {
        public final PDFView view;
        /** The state of the last fold that ended. */
        public FoldState finishedState;

        public Listener(PDFView view) {
            this.view = view;
        }
    }
}

package udk.android.reader.view.pdf;

import android.view.MotionEvent;

import app.draw.PalmRejection;
import udk.android.reader.env.LibConfiguration;

/**
 * The underline tool: a drag over the text selects it (from the character pressed to the one the
 * finger lifts on), and the selection becomes an underline.
 */
public class UnderlineTool implements TouchHandler2 {
    public final PDFView view;

    public UnderlineTool(PDFView view) {
        this.view = view;
    }

    @Override
    public boolean onTouchDown(MotionEvent ev) {
        if (PalmRejection.isPalmTouch(ev)) return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
        final int page = view.pageAt(ev.getX());
        view.getTextSelectionService().startSelection(page, ev.getX() - view.pageLeft(page), ev.getY() - view.pageLayout.offsetY);
        return true;
    }

    @Override
    public boolean onTouchMove(MotionEvent ev) {
        if (PalmRejection.isPalmTouch(ev)) return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
        final TextSelectionService selection = view.getTextSelectionService();
        selection.moveSelectionEnd(ev.getX() - view.pageLeft(selection.selectionPage), ev.getY() - view.pageLayout.offsetY);
        return true;
    }

    @Override
    public boolean onTouchUp(MotionEvent ev) {
        if (PalmRejection.isPalmTouch(ev)) return !LibConfiguration.PAGEMOVE_WITH_PALM_REJECTION;
        onTouchMove(ev);
        final TextSelectionService selection = view.getTextSelectionService();
        selection.cancelSelectionMove();
        if (selection.hasSelection()) markup();
        return true;
    }

    /** Turns the selection into the tool's markup. */
    protected void markup() {
        view.queueAction(new UnderlineAnnotationTask(view));
    }
}

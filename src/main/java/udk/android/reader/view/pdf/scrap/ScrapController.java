package udk.android.reader.view.pdf.scrap;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

import app.android.util.ResultCallback;
import udk.android.reader.env.LibConfiguration;
import udk.android.reader.view.pdf.PDFView;
import udk.android.reader.view.pdf.TouchHandler2;

/**
 * The scrap tool: set as the view's touch handler, a drag on the page picks a region
 * (drawingType), which becomes the selection and goes to the listener. Unless
 * SCRAP_MAINTAIN_HISTORY is set only the last region is kept. A long press in the selection drags
 * it out of the view (draggingSelection) as a picture, ScrapDragShadow.
 */
public final class ScrapController implements TouchHandler2 {
    public final PDFView view;
    /** The regions picked, the last at the end. */
    public final ArrayList<ScrapSelection> selections = new ArrayList<ScrapSelection>();
    public volatile ScrapSelection selection;
    public volatile ScrapSelection draggingSelection;
    public DrawingScrap.DrawingType drawingType = DrawingScrap.DrawingType.RightAngled;
    public ResultCallback<ScrapSelection> listener;
    /** The region being drawn (on the page, device pixels at the zoom); null when none is. */
    public volatile RectF drawing;
    PointF start;
    int page;

    public ScrapController(PDFView view) {
        this.view = view;
    }

    @Override
    public boolean onTouchDown(MotionEvent ev) {
        page = view.pageAt(ev.getX());
        start = pagePoint(ev);
        drawing = new RectF(start.x, start.y, start.x, start.y);
        return true;
    }

    @Override
    public boolean onTouchMove(MotionEvent ev) {
        if (start == null) return true;
        final PointF p = pagePoint(ev);
        drawing = new RectF(Math.min(start.x, p.x), Math.min(start.y, p.y), Math.max(start.x, p.x), Math.max(start.y, p.y));
        return true;
    }

    @Override
    public boolean onTouchUp(MotionEvent ev) {
        onTouchMove(ev);
        final RectF r = drawing;
        drawing = null;
        start = null;
        // a tap picks nothing
        if (r == null || r.width() < 1 || r.height() < 1) return true;
        final ScrapSelection picked = new ScrapSelection(view.pdf, page,
                view.pdf.pgPts(page, view.getZoom(), new int[] {(int) r.left, (int) r.top, (int) r.right, (int) r.bottom}));
        synchronized (selections) {
            if (!LibConfiguration.SCRAP_MAINTAIN_HISTORY) selections.clear();
            selections.add(picked);
        }
        selection = picked;
        if (listener != null) listener.onResult(picked);
        view.postInvalidate();
        return true;
    }

    /** Drops a region picked; the selection goes with it. */
    public void remove(ScrapSelection picked) {
        synchronized (selections) {
            selections.remove(picked);
        }
        if (selection == picked) selection = null;
        view.postInvalidate();
    }

    PointF pagePoint(MotionEvent ev) {
        return new PointF(ev.getX() - view.pageLeft(page), ev.getY() - view.pageLayout.offsetY);
    }
}

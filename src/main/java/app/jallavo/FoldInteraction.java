package app.jallavo;

import android.graphics.Canvas;
import android.graphics.PointF;

import udk.android.reader.view.pdf.PageRenderer;

/**
 * A page turn drawn as a fold: started by a turn (turnToNextPage, turnToPrevPage) or a drag
 * (beginDrag), drawn frame by frame over the pages (drawFold) while it animates.
 */
public interface FoldInteraction {
    boolean isAnimating();

    void clearListener();

    void setListener(FoldAnimationHost.Listener listener);

    void turnToNextPage();

    void turnToPrevPage();

    void drawFold(Canvas canvas, PageRenderer renderer);

    void setTouchOffset(PointF touchOffset);

    FoldState getFoldState();

    void beginDrag(PointF point);
}

/*
 * Builds the picture shown under the finger while a scrap selection is dragged out of the view.
 * Both the shadow's size and its picture come from the selection's bounds at the view's current
 * zoom, with the same rounding, so the bitmap drawn at the origin fills the shadow. The touch
 * point turns the press from view pixels into a point inside the region, keeping the region under
 * the finger where it was pressed.
 */
package udk.android.reader.view.pdf.scrap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import udk.android.reader.pdf.PDF;
import udk.android.reader.view.pdf.PDFView;

/** What a scrap dragged out of the view looks like: its region of the page, held where it was pressed. */
public final class ScrapDragShadow extends View.DragShadowBuilder {
    public final ScrapSelection selection;
    public final PDFView view;
    public final float touchX, touchY;

    public ScrapDragShadow(ScrapSelection selection, PDFView view, float touchX, float touchY) {
        super(view);
        this.selection = selection;
        this.view = view;
        this.touchX = touchX;
        this.touchY = touchY;
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        // Example touch: a press at x 300 with offsetX 50 and the region's left at 200 gives a
        // touch x of 50 in the shadow.
        final RectF r = selection.getBounds(view.getZoom());
        // Each side is at least 1 pixel: a region 40.4 by 0.3 gives a 40 by 1 shadow.
        size.set(Math.max(1, Math.round(r.width())), Math.max(1, Math.round(r.height())));
        // the press (view pixels) as a point of the region
        touch.set(Math.round(touchX - view.pageLayout.offsetX - r.left), Math.round(touchY - view.pageLayout.offsetY - r.top));
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        final RectF r = selection.getBounds(view.getZoom());
        // The region's rounded origin and size are asked for, matching the metrics; a null picture
        // leaves the shadow blank.
        final Bitmap picture = selection.pdf.getRenderedBitmap(selection.page, view.getZoom(), Math.round(r.left), Math.round(r.top),
                Math.max(1, Math.round(r.width())), Math.max(1, Math.round(r.height())), PDF.RenderPurpose.BASIC);
        if (picture != null) canvas.drawBitmap(picture, 0, 0, null);
    }
}

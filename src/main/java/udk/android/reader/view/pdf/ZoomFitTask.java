package udk.android.reader.view.pdf;

import android.graphics.PointF;

import udk.android.reader.env.LibConfiguration;

/**
 * Corrects the zoom after a gesture: pulls it back to ZOOM_MAX when above, or animates to a width
 * or height fit when below the page's minimum (without a fit, settles where the pinch left it).
 */
public final class ZoomFitTask extends Thread {
    public final ReaderState view;

    public ZoomFitTask(ReaderState readerState) {
        this.view = readerState;
    }

    @Override
    public final void run() {
        ZoomService zoomService = this.view.zoomService;
        float zoom = zoomService.zoom;
        if (zoom > LibConfiguration.ZOOM_MAX) {
            PointF center = zoomService.viewSize.getCenter();
            zoomService.animateZoom(zoomService.zoom, zoomService.pageRect, LibConfiguration.ZOOM_MAX, center.x, center.y, LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
            return;
        } else if (!(zoom > 0.0f) || !(zoom < zoomService.getMinZoom(zoomService.view.getPage()))) {
            zoomService.settleZoom();
            return;
        } else {
            ZoomService.FittingType type = zoomService.getFittingType(zoomService.view.getPage());
            if (type == ZoomService.FittingType.WIDTHFIT) {
                PointF center = zoomService.viewSize.getCenter();
                zoomService.animateZoom(zoomService.zoom, zoomService.pageRect, zoomService.view.calcurateZoomForWidthFit(zoomService.viewSize.width), center.x, center.y, LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
                return;
            } else if (type == ZoomService.FittingType.HEIGHTFIT) {
                PointF center = zoomService.viewSize.getCenter();
                zoomService.animateZoom(zoomService.zoom, zoomService.pageRect, zoomService.view.calcurateZoomForHeightFit(zoomService.viewSize.height), center.x, center.y, LibConfiguration.ZOOM_FOCUS_TO_VIEW_CENTER);
                return;
            } else {
                // Other fitting types leave the zoom as it is, settled there.
                zoomService.settleZoom();
                return;
            }
        }
    }
}

/*
 * Runs one view action chosen by an integer code. Codes 0 to 4 cast host to PDFView and any other
 * code casts it to TextReflowView, so the host type must match the code or the cast throws. Code 0
 * starts a note at the touch point, 1 hides the banner, 2 flushes pending annotation callbacks, 3
 * starts an underline for the selection, 4 closes the active dialog, and any other code reloads
 * the reflow view when its state key changed.
 */
package udk.android.reader.view.pdf;

import android.view.View;
import android.view.ViewGroup;

import annotation.render.AnnotationCallback;
import udk.android.reader.env.LibConfiguration;
import app.android.util.GeometryUtils;

public final class PdfActionTask implements Runnable {
    public final int action;
    public final ViewGroup host;

    public PdfActionTask(ViewGroup host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void run() {
        int backgroundColor = -1;
        switch (action) {

            case 0: {
                TextSelectionService ts = ((PDFView) this.host).getTextSelectionService();
                if (ts.hasSelection()) {
                    ts.clearSelection();
                }
                PendingStatusNotifier is = ((PDFView) this.host).getImageSelectionService();
                if (is.hasPending()) {
                    is.dispatchPending();
                }
                ((PDFView) this.host).resetInteraction();
                InteractionState startPosition = ((PDFView) this.host).getInteractionState();
                PDFView pdfView = (PDFView) this.host;
                PageLayoutController layoutController = pdfView.layoutController;
                // Converts the interaction point from view to document coordinates by subtracting
                // the layout offset: x 500 with offsetX 120 gives documentX 380.
                int documentX = (int) (startPosition.x - layoutController.offsetX);
                int documentY = (int) (startPosition.y - layoutController.offsetY);
                if (LibConfiguration.USE_ANNOTATION_CREATE_NOTE) {
                    pdfView.executeTask(new AnnotationCreateTask2(pdfView, documentX, null, documentY, null, null));
                }
                return;
            }
            case 1: {
                View bannerView = ((PDFView) this.host).bannerProvider.getBannerView();
                if (((PDFView) this.host).overlayManager.isShowing(bannerView)) {
                    ((PDFView) this.host).overlayManager.setShowing(bannerView, false);
                }
                return;
            }
            case 2: {
                PageContentView pageContentView = ((PDFView) this.host).pageContentView;
                if (pageContentView instanceof AnnotationPageContentView) {
                    AnnotationLayer annotationLayer = ((AnnotationPageContentView) pageContentView).annotationLayer;
                    // The emptiness test before locking skips the lock when no callback is
                    // pending.
                    if (annotationLayer != null && !annotationLayer.pendingCallbacks.isEmpty()) {
                        // Walking from the end under the list's lock lets each callback be removed
                        // after onUpdate without shifting the entries still to visit.
                        synchronized (annotationLayer.pendingCallbacks) {
                            for (int index = annotationLayer.pendingCallbacks.size() - 1; index > -1; index--) {
                                AnnotationCallback at = (AnnotationCallback) annotationLayer.pendingCallbacks.get(index);
                                at.onUpdate();
                                annotationLayer.pendingCallbacks.remove(at);
                            }
                        }
                    }
                }
                return;
            }
            case 3:
                // Nothing happens if there is no selection or underline creation is disabled.
                if (((PDFView) this.host).getTextSelectionService().hasSelection() && LibConfiguration.USE_ANNOTATION_CREATE_UNDERLINE) {
                    ((PDFView) this.host).executeTask(new UnderlineAnnotationTask((PDFView) this.host));
                    return;
                }
                return;
            // activeDialog must be non-null here. It is cleared after dismissal so the view no
            // longer holds it.
            case 4:
                ((PDFView) this.host).activeDialog.dismiss();
                ((PDFView) this.host).activeDialog = null;
                return;
            default: {
                TextReflowView reflowView = (TextReflowView) this.host;
                int refreshCount = TextReflowView.refreshCount;
                // The key joins the cached state id, the page and every night-mode setting with no
                // separators. The boolean becomes true or false in the string.
                String state = reflowView.pdfView.getUnsafeUidForCurrentStateCaching() + reflowView.pdfView.getPage() + LibConfiguration.NIGHTMODE
                        + LibConfiguration.NIGHTMODE_BG_COLOR_R + LibConfiguration.NIGHTMODE_BG_COLOR_G
                        + LibConfiguration.NIGHTMODE_BG_COLOR_B + LibConfiguration.NIGHTMODE_FONT_COLOR_R
                        + LibConfiguration.NIGHTMODE_FONT_COLOR_G + LibConfiguration.NIGHTMODE_FONT_COLOR_B
                        + LibConfiguration.NIGHTMODE_LINE_HEIGHT_PERCENT;
                // reload only when the page or the display settings changed
                if (!state.equals(reflowView.stateKey)) {
                    reflowView.stateKey = state;
                    // backgroundColor keeps its initial -1 unless night mode is on.
                    if (LibConfiguration.NIGHTMODE) {
                        backgroundColor = GeometryUtils.argb(255,
                                LibConfiguration.NIGHTMODE_BG_COLOR_R,
                                LibConfiguration.NIGHTMODE_BG_COLOR_G,
                                LibConfiguration.NIGHTMODE_BG_COLOR_B);
                    }
                    reflowView.setBackgroundColor(backgroundColor);
                    reflowView.webView.setBackgroundColor(backgroundColor);
                    // Day mode uses 0,0,0, so the placeholder text is styled rgb( 0,0,0 ).
                    String fontColor = LibConfiguration.NIGHTMODE ? LibConfiguration.NIGHTMODE_FONT_COLOR_R + "," + LibConfiguration.NIGHTMODE_FONT_COLOR_G + "," + LibConfiguration.NIGHTMODE_FONT_COLOR_B : "0,0,0";
                    // The placeholder load holds loadLock, and the thread that loads the content
                    // starts only after that.
                    synchronized (reflowView.loadLock) {
                        reflowView.webView.loadDataWithBaseURL(null, "<div style='color:rgb( " + fontColor + " );'>now loading...</div>", "text/html", "UTF-8", null);
                    }
                    new ReflowLoadThread(reflowView).start();
                }
                return;
            }
        }
    }

}

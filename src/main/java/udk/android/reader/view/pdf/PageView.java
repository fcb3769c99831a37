/*
 * Android View that serves as a page surface and forwards all drawing work to a PageRenderer. The
 * renderer is created and started in onAttachedToWindow and stopped on detach, so the forwarding
 * methods need the view to have been attached. onDraw itself only hands the canvas to
 * drawCallback, and each visibility change is passed on to the PDFView through setPageViewVisible.
 */
package udk.android.reader.view.pdf;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.view.View;

import app.android.util.ResultCallback;

public final class PageView extends View implements PageContentView {
    public PDFView view;
    public PageRenderer pageRenderer;
    public boolean attached;
    public ResultCallback<Canvas> drawCallback;

    @Override
    public final void onPrepare() {}

    public PageView(PDFView pDFView) {
        super(pDFView.getContext());
        this.view = pDFView;
    }

    @Override
    public final void setDrawCallback(ResultCallback<Canvas> resultCallback) {
        // postInvalidate schedules a redraw from any thread, so the new callback is used on the
        // next onDraw.
        this.drawCallback = resultCallback;
        postInvalidate();
    }

    @Override
    public final boolean onDrawableCheck(Canvas canvas) {
        return this.pageRenderer.isRenderable();
    }

    @Override
    public final boolean drawCheck(Canvas canvas, boolean z) {
        return this.pageRenderer.drawPage(canvas, z);
    }

    @Override
    public final View asView() {
        return this;
    }

    @Override
    public final void drawLayer(Canvas canvas, boolean z) {
        this.pageRenderer.drawLayer(canvas, z);
    }

    @Override
    public final void drawContent(Canvas canvas) {
        this.pageRenderer.drawContent(canvas);
    }

    @Override
    public PDFView getOutter() {
        return this.view;
    }

    @Override
    public final void onAttach() {
        // onAttach resets the renderer's count and rendered flag. It is separate from window
        // attachment and also needs pageRenderer to be set.
        PageRenderer pageRenderer = this.pageRenderer;
        pageRenderer.renderCount = 0;
        pageRenderer.rendered = false;
    }

    @Override
    public final void onDetach() {}

    @Override
    public final boolean isAttached() {
        return this.attached;
    }

    @Override
    public final void onAttachedToWindow() {
        // A fresh renderer is built on every window attach, and attached turns true only after the
        // renderer has started.
        super.onAttachedToWindow();
        this.pageRenderer = new PageRenderer(this);
        this.view.setPageViewVisible(getVisibility() == 0);
        this.pageRenderer.start();
        this.attached = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        // attached is cleared before the renderer is stopped.
        this.attached = false;
        this.view.setPageViewVisible(false);
        this.pageRenderer.stop();
        super.onDetachedFromWindow();
    }

    @Override
    @SuppressLint({"DrawAllocation"})
    public final void onDraw(Canvas canvas) {
        // Nothing is drawn until setDrawCallback supplies a callback.
        if (this.drawCallback != null) {
            this.drawCallback.onResult(canvas);
        }
    }

    @Override
    public void setVisibility(int i) {
        // 0 is View.VISIBLE; the PDFView is told before the visibility itself changes.
        this.view.setPageViewVisible(i == 0);
        super.setVisibility(i);
    }
}

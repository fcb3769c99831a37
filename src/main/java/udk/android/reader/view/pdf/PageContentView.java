/*
 * Contract for a page surface of a PDFView: attach and detach hooks, checks and drawing calls that
 * take a Canvas, and access to the backing View and the owning PDFView. PageView meets it by
 * forwarding the drawing calls to its PageRenderer.
 */
package udk.android.reader.view.pdf;

import android.graphics.Canvas;
import android.view.View;

import udk.android.code.KeepName;
import app.android.util.ResultCallback;

public interface PageContentView {
    @KeepName
    void onPrepare();

    @KeepName
    void setDrawCallback(ResultCallback<Canvas> resultCallback);

    @KeepName
    boolean onDrawableCheck(Canvas canvas);

    @KeepName
    boolean drawCheck(Canvas canvas, boolean z);

    @KeepName
    View asView();

    @KeepName
    void drawLayer(Canvas canvas, boolean z);

    @KeepName
    void drawContent(Canvas canvas);

    @KeepName
    PDFView getOutter();

    @KeepName
    void onAttach();

    @KeepName
    void onDetach();

    @KeepName
    boolean isAttached();
}

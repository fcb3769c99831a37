/*
 * Wraps one brush render call as a Runnable: it captures the text, item list, stroke and view, and
 * run passes them to the view's brushRenderer and layoutController.
 */
package udk.android.reader.view.pdf;

import android.graphics.RectF;

import java.util.ArrayList;

import brush.BrushRenderer;
import ink.InkStroke;

public final class BrushBase implements Runnable {
    public final InkStroke stroke;
    public final String text;
    public final PDFView view;
    public final ArrayList items;

    public BrushBase(String text, ArrayList itemList, InkStroke stroke, PDFView pDFView) {
        this.view = pDFView;
        this.text = text;
        this.stroke = stroke;
        this.items = itemList;
    }

    @Override
    public final void run() {
        BrushRenderer brush = this.view.brushRenderer;
        String str = this.text;
        PageLayoutController layoutController = this.view.layoutController;
        InkStroke inkStroke = this.stroke;
        // The target rectangle starts at the view's origin and takes the view's width and height
        // when run executes, so a 1080x1920 view gives RectF(0, 0, 1080, 1920).
        float left = 0;
        float top = 0;
        int right = this.view.getWidth();
        int bottom = this.view.getHeight();
        brush.render(str, layoutController, inkStroke, new RectF(left, top, (float) (right - 0), (float) (bottom - 0)), this.items, null);
    }
}

/*
 * Mutable view size in pixels; setSize writes both sides before running each registered Callback
 * in list order, so callbacks read a matching pair, while writing width or height directly runs no
 * callback.
 */
package udk.android.reader.view.pdf;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/** Observable viewport dimensions (px) with change notification. */
public final class ViewportSize {

    public int width;
    public int height;
    public ArrayList listeners = new ArrayList();

    public PointF getCenter() {
        // Integer halves are taken before the float conversion: a 1081 px width gives 540.0.
        return new PointF(this.width / 2, this.height / 2);
    }

    public RectF getBounds() {
        return new RectF(0.0F, 0.0F, (float) this.width, (float) this.height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        for (Callback listener : (ArrayList<Callback>) this.listeners) {
            listener.run();
        }
    }
}

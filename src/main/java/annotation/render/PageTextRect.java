/*
 * Pairs a text string with a rectangle; the icon bitmap cache reads path operators from the text
 * and the icon size from the bounds.
 */
package annotation.render;

import android.graphics.RectF;

public final class PageTextRect {
    public RectF bounds;
    public String text;

    public PageTextRect(String str, RectF rectF) {
        this.text = str;
        this.bounds = rectF;
    }
}

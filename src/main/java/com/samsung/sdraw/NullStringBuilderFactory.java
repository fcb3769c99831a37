/*
 * A TextSource that never supplies text: buildText returns null rather than a StringBuilder.
 */
package com.samsung.sdraw;

public final class NullStringBuilderFactory implements TextSource {
    public NullStringBuilderFactory(final PointF contentSize, final PointF viewportMargin) {
        new PointF(contentSize);
        new PointF(viewportMargin);
    }

    @Override
    public StringBuilder buildText() {
        return null;
    }
}

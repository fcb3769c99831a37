/*
 * Single-method test deciding whether a given rectangle is accepted.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

public interface RectFilter {
    boolean accepts(RectF rect);
}

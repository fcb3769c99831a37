/*
 * No-op PointListener, the wrapper's default, ignoring releases and long-press points.
 */
package com.samsung.spen.canvas;

import listener.PointListener;

public final class NullPointListener
        implements PointListener
{
    @Override
    public final void onReleased()
    {
    }

    @Override
    public final void onLongPressed(float x, float y)
    {
    }
}

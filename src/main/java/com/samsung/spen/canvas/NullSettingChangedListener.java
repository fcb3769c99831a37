/*
 * No-op PenEventListener used as the wrapper's default pen listener, so alpha, thickness, style,
 * pen type, color and visibility changes go nowhere until a client sets one.
 */
package com.samsung.spen.canvas;

import listener.PenEventListener;

public final class NullSettingChangedListener
        implements PenEventListener
{
    @Override
    public final void onAlphaChanged(int alpha)
    {
    }

    @Override
    public final void onThicknessChanged(int thickness)
    {
    }

    @Override
    public final void onStyleChanged(int type)
    {
    }

    @Override
    public final void onPenTypeChanged(int type)
    {
    }

    @Override
    public final void onColorChanged(int color)
    {
    }

    @Override
    public final void onVisibilityChanged(boolean visible)
    {
    }
}

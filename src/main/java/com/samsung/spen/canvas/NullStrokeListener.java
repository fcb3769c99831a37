/*
 * No-op StrokeListener, the wrapper's default, ignoring every stroke change.
 */
package com.samsung.spen.canvas;

import listener.StrokeListener;

public final class NullStrokeListener
        implements StrokeListener
{
    @Override
    public final void onStrokeChanged(int penType)
    {
    }
}

/*
 * No-op IntChangeListener that ignores every value; the wrapper's default.
 */
package com.samsung.spen.canvas;

import listener.IntChangeListener;

public final class NullIntListener
        implements IntChangeListener
{
    @Override
    public final void onValueChanged(int value)
    {
    }
}

/*
 * No-op TextEventListener, the wrapper's default text listener, ignoring start, range, cursor,
 * length and text changes until a client replaces it.
 */
package com.samsung.spen.canvas;

import listener.TextEventListener;

public final class NullStringListener
        implements TextEventListener
{
    @Override
    public final void onStartChanged(int startPos)
    {
    }

    @Override
    public final void onRangeChanged(int range)
    {
    }

    @Override
    public final void onCursorChanged(int cursor)
    {
    }

    @Override
    public final void onLengthChanged(int length)
    {
    }

    @Override
    public final void onTextChanged(String text)
    {
    }
}

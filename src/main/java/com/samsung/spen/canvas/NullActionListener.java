/*
 * No-op ActionEventListener, the wrapper's default action listener.
 */
package com.samsung.spen.canvas;

import listener.ActionEventListener;

public final class NullActionListener
        implements ActionEventListener
{
    @Override
    public final void onHistoryChanged()
    {
    }
}

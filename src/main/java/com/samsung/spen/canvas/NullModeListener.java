/*
 * No-op ModeChangeListener, the wrapper's default, ignoring every mode change.
 */
package com.samsung.spen.canvas;

import listener.ModeChangeListener;

public final class NullModeListener
        implements ModeChangeListener
{
    @Override
    public final void onModeChanged(int mode)
    {
    }
}

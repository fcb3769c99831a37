/*
 * No-op ObjectSelectionListener, the wrapper's default, ignoring every selection.
 */
package com.samsung.spen.canvas;

import sobject.SObject;

import listener.ObjectSelectionListener;

public final class NullObjectSelectionListener
        implements ObjectSelectionListener
{
    @Override
    public final void onObjectSelected(SObject object, boolean isChanged)
    {
    }
}

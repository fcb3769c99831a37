/*
 * No-op ObjectEventListener that the wrapper uses until a client sets its own; every callback is
 * ignored.
 */
package com.samsung.spen.canvas;

import sobject.SObject;
import sobject.SObjectEvent;

import listener.ObjectEventListener;

public final class NullObjectEventListener
        implements ObjectEventListener
{
    @Override
    public final void onSelectedTextViewTouchDown(SObject object)
    {
    }

    @Override
    public final void onSoftKeyboardChanged(boolean softKeyboardShown) {}

    @Override
    public final void onObjectPositionChangeStart(SObject object) {}

    @Override
    public final void onObjectActionFinished(SObject object, boolean softKeyboardShown) {}

    /**
     * Returns false, reporting the event as not handled.
     */
    @Override
    public final boolean onObjectEvent(SObjectEvent event)
    {
        return false;
    }

    @Override
    public final void onObjectSelected(SObject object, boolean softKeyboardShown)
    {
    }
}

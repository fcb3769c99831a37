/*
 * Empty ObjectList, the wrapper's default, that stores nothing: lookups and updates return null,
 * addObject returns -1 and removeObject false, so the wrapper's sync and selection forwarding stop
 * at their first call.
 */
package com.samsung.spen.canvas;

import objects.ObjectList;
import sobject.SObject;

public final class NullObjectList
        implements ObjectList
{
    @Override
    public final void refresh() {}

    @Override
    public final SObject getObject(int id)
    {
        return null;
    }

    @Override
    public final void clear() {}

    @Override
    public final void setObjectSelected(SObject object, boolean softKeyboardShown) {}

    @Override
    public final int addObject(SObject object)
    {
        return -1;
    }

    @Override
    public final boolean removeObject(SObject object)
    {
        return false;
    }

    @Override
    public final SObject updateObject(SObject object, boolean isChanged)
    {
        return null;
    }
}

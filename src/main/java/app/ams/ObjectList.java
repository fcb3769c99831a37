/*
 * Wraps a linked list of arbitrary objects, which the constructor creates empty.
 */
package app.ams;

import java.util.LinkedList;

public final class ObjectList
{


    public LinkedList<Object> items;

    public ObjectList()
    {
        items = null;
        items = new LinkedList<>();
    }
}

/*
 * Declares a Gallery subclass that serves as its own item click and long-click listener and also
 * implements the package's DropTarget and DragScroller types. Its constructor and both listener
 * callbacks throw a RuntimeException.
 */
package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

public class CarouselWidget extends Gallery implements
    AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, DropTarget, DragScroller
{
    public CarouselWidget(Context context, AttributeSet attrs)
    {
        super(null, null, 0);
        throw new RuntimeException("Stub!");
    }

    /**
     * Under the AdapterView contract, returning true would mark the long click consumed, but this
     * body throws before returning anything.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        throw new RuntimeException("Stub!");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        throw new RuntimeException("Stub!");
    }
}

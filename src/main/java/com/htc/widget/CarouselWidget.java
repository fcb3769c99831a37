package com.htc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CarouselWidget extends Gallery implements
    AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, DropTarget, DragScroller
{
    /**
     * Context and attrs are ignored; the constructor always throws a RuntimeException.
     */
    public CarouselWidget(Context context, AttributeSet attrs)
    {
        super(null, null, 0);
        throw new RuntimeException("Stub!");
    }
}

/*
 * No-op SettingVisibilityListener, the wrapper's default, so show and hide notices for the text,
 * eraser, pen and filling panels are dropped until a client sets a listener.
 */
package com.samsung.spen.canvas;

import listener.SettingVisibilityListener;

public final class NullSettingViewListener
        implements SettingVisibilityListener
{
    @Override
    public final void onTextSettingViewShow(boolean isVisible)
    {
    }

    @Override
    public final void onEraserSettingViewShow(boolean isVisible)
    {
    }

    @Override
    public final void onPenSettingViewShow(boolean isVisible)
    {
    }

    @Override
    public final void onFillingSettingViewShow(boolean isVisible)
    {
    }
}

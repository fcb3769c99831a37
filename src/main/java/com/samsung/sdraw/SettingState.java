package com.samsung.sdraw;

import android.text.Layout;

/** What a settings panel shows: pen type and size, fill colour, and the text settings. */
public class SettingState {
    public int penType;
    public int penSize;
    public int fillColor;
    public int textColor;
    public int textSize;
    public int textStyle;
    public Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    public String fontName;
}

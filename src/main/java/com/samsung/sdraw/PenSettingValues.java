package com.samsung.sdraw;

/** The pen a preset keeps: type slot, colour, alpha and thickness. */
public class PenSettingValues {
    public int penType;
    public int color;
    public int alpha = 255;
    public int thickness = 1;
}

package com.samsung.sdraw;

/** What the canvas reports about a bucket fill: a stroke record with the fill's image path. */
public class FillableObject extends StrokeInfo {
    public String fillImagePath;
}

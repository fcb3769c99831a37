package com.samsung.sdraw;

import android.graphics.PointF;

import java.util.ArrayList;

/** What the canvas reports about a stroke: its pen type, colour, width, points and pressures. */
public class StrokeInfo extends DrawingObject {
    public StrokeSprite.Type type;
    public int color;
    public float width;
    public ArrayList<PointF> points = new ArrayList<PointF>();
    public ArrayList<Float> pressures = new ArrayList<Float>();
}

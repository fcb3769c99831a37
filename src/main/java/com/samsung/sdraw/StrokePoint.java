package com.samsung.sdraw;

/**
 * One point of a built stroke: its centre, radius, pressure and alpha, and the left and right
 * corners of the stroke's outline at that point.
 */
public final class StrokePoint {
    public float x;
    public float y;
    public float radius;
    public float pressure;
    public float alpha = 1.0f;
    public float leftX;
    public float leftY;
    public float rightX;
    public float rightY;
}

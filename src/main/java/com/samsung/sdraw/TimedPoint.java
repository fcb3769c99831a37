/*
 * One input sample: a point's x and y copied at construction, plus its size, pressure and
 * timestamp.
 */
package com.samsung.sdraw;

public final class TimedPoint {
	public float x;
	public float y;
	public float pressure;
	public float size;
	public long timestamp;

	public TimedPoint(PointF point, float size, float pressure, long timestamp) {
		this.x = point.x;
		this.y = point.y;
		this.pressure = pressure;
		this.size = size;
		this.timestamp = timestamp;
	}
}

/*
 * Decides for a new stroke point whether the outline joins the previous corner with a straight
 * edge or needs a fresh circle. The choice compares the turn sign of recent timed samples and how
 * far the corner edges moved. The result goes into outPath as either a circle or a left-to-right
 * edge.
 */
package com.samsung.sdraw;

import android.graphics.Path;

import java.util.Vector;

public final class PathSegmentBuilder implements SegmentBuilder {
	@Override
	public final boolean buildSegmentPath(StrokeSprite stroke, int pointIndex, Path outPath, StrokePoint lastSegmentCorner) {
		Vector<StrokePoint> points = stroke.points;
		// Clamps pointIndex into the point list, e.g. 9 with 6 points reads point 5.
		int pi = Math.min(points.size() - 1, pointIndex);
		pi = Math.max(0, pi);
		StrokePoint newSegmentCorner = points.get(pi);

		Vector<TimedPoint> timedPoints = stroke.timedPoints;
		int tc = timedPoints.size();
		if (tc < 4) {
			return false;
		}
		// The three samples before the newest one are compared; the newest sample itself is not
		// read.
		int viIndex = tc - 4;
		TimedPoint viIndexPointBeforeLast = timedPoints.get(viIndex);
		int viIndex2 = tc - 3;
		TimedPoint viIndexPointLast = timedPoints.get(viIndex2);
		TimedPoint newPoint = timedPoints.get(tc-2);
		float xPreLast = viIndexPointBeforeLast.x;
		float yPreLast = viIndexPointBeforeLast.y;
		float xLast = viIndexPointLast.x;
		float yLast = viIndexPointLast.y;
		float xNew = newPoint.x;
		float yNew = newPoint.y;

		int marker = PointF.marker;

		// This is the sign of the cross product of two sample positions taken as vectors from the
		// origin, and the newer pair is checked the same way.
		float xPrevious = xPreLast * yLast;
		float yPrevious = yPreLast * xLast;
		boolean prevClockwise = xPrevious - yPrevious > 0.0 ? true : false;
		float xLatest = xLast * yNew;
		float yLatest = yLast * xNew;
		boolean newClockwise = xLatest - yLatest > 0 ? true : false;

		BrushBase brush = stroke.paint;
		boolean changedSide = brush.enabled;
		// Any one of these forces a circle, e.g. a left x moving from 10 to 16 differs by 6, which
		// is more than 5.
		if (
				lastSegmentCorner == null
						|| !changedSide
						|| brush.getAlpha() != 255
						|| prevClockwise != newClockwise
						|| Math.abs(newSegmentCorner.leftX - lastSegmentCorner.leftX) > 5.0f
						|| Math.abs((newSegmentCorner.leftY - lastSegmentCorner.leftY)) > 5.0f
						|| Math.abs(newSegmentCorner.rightX - lastSegmentCorner.rightX) > 5.0f
						|| Math.abs((newSegmentCorner.rightY - lastSegmentCorner.rightY)) > 5.0f
		) {
			outPath.addCircle(newSegmentCorner.x, newSegmentCorner.y, newSegmentCorner.radius, Path.Direction.CW);
			return true;
		} else {
			outPath.moveTo(lastSegmentCorner.leftX, lastSegmentCorner.leftY);
			outPath.lineTo(lastSegmentCorner.rightX, lastSegmentCorner.rightY);
			return false;
		}
	}
}

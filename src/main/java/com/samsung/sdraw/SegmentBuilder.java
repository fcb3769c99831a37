package com.samsung.sdraw;

import android.graphics.Path;

/**
 * Builds the path piece between the previous segment corner and a stroke point; true when it
 * drew a whole dot instead of joining the outline.
 */
public interface SegmentBuilder {
    boolean buildSegmentPath(StrokeSprite stroke, int pointIndex, Path outPath, StrokePoint lastSegmentCorner);
}

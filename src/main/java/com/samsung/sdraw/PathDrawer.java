package com.samsung.sdraw;

import android.graphics.Path;

/** Adds the outline of one stroke point to a stroke's path. */
public interface PathDrawer {
    void appendPoint(StrokeSprite sprite, Path path, StrokePoint point);
}

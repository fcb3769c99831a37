package app.jallavo;

import android.graphics.PointF;

/**
 * Where a fold is: its direction (1 to the next page, 2 to the previous), its phase (1 the corner
 * lifts, 2 it eases to its end), the folded corner's point, and whether the turn went on.
 */
public final class FoldState {
    public int direction;
    public int phase;
    public PointF point;
    public boolean turnedToNext;
    public boolean committed;
}

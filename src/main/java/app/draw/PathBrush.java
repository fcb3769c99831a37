/*
 * Base for brushes whose outline is a circle of diameter drawWidth centred on the touch-down
 * point. The circle is rebuilt in one reused Path on each call.
 */
package app.draw;

import android.graphics.Path;

public abstract class PathBrush extends BrushBase {

    public Path circlePath;

    public PathBrush() {
        circlePath = new Path();
    }

    @Override
    public final Path getOutlinePath() {
        circlePath.reset();
        circlePath.addCircle(startX, startY, drawWidth / 2.0F, Path.Direction.CW);
        return circlePath;
    }
}

/*
 * Pen brush with its width and colour from local settings. Its fixed 0.1 blur radius, unlike
 * AirBrush's, does not follow the width.
 */
package app.draw;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Path;

import udk.android.reader.env.LibConfiguration;

public final class PenBrush extends StrokeBrush{

    public PenBrush(Context context) {
        // The field is assigned directly because this class keeps BrushBase's setStrokeWidth,
        // which only stores the value.
        strokeWidth = LibConfiguration.getLocalSettings(context).d("draw.brush.pen.storkewidth", 3);
        int i = LibConfiguration.getLocalSettings(context).d("draw.brush.pen.color", 0xff236197);
        paint.setColor(i);
        BlurMaskFilter blurmaskfilter = new BlurMaskFilter(0.1F, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurmaskfilter);
    }

    @Override
    public final String getName() {
        return "Pen";
    }

    @Override
    public final Path getOutlinePath() {
        return null;
    }
}

/*
 * Airbrush stroke whose softness comes from a blur mask that is tied to its width.
 */
package app.draw;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Path;

import udk.android.reader.env.LibConfiguration;

public final class AirBrush extends StrokeBrush {

    public AirBrush(Context context) {
        // The width goes through setStrokeWidth rather than the field, so the blur is rebuilt for
        // the configured width.
        setStrokeWidth(LibConfiguration.getLocalSettings(context).d("draw.brush.airbrush.storkewidth", 10));
        int i = LibConfiguration.getLocalSettings(context).d("draw.brush.airbrush.color", 0xffb63da1);
        paint.setColor(i);
    }

    @Override
    public final String getName() {
        return "AirBrush";
    }

    @Override
    public final Path getOutlinePath() {
        return null;
    }

    @Override
    public final void setStrokeWidth(float f) {
        strokeWidth = f;
        // The blur radius is half the width, so 10 gives 5. BrushBase's constructor also calls
        // this with 3 before the colour is set.
        BlurMaskFilter blurmaskfilter = new BlurMaskFilter(0.5F * f, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurmaskfilter);
    }
}

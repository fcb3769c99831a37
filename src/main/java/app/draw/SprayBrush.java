/*
 * Spray brush: each segment scatters small filled dots at random inside a circle around the point
 * instead of drawing a line. A width-dependent blur softens the dots, and the width and colour
 * come from local settings, with the colour defaulting to defaultColor.
 */
package app.draw;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import udk.android.reader.env.LibConfiguration;
import app.android.util.GeometryUtils;
import app.android.util.RandomUtil;

public final class SprayBrush extends StrokeBrush{
    public static int defaultColor;

    public SprayBrush(Context context) {
        paint.setStyle(Paint.Style.FILL);
        setStrokeWidth(LibConfiguration.getLocalSettings(context).d("draw.brush.spray.storkewidth", 30));
        int i = LibConfiguration.getLocalSettings(context).d("draw.brush.spray.color", defaultColor);
        paint.setColor(i);
    }

    @Override
    public final float adjustPressure(float f, float f1) {
        // Pressure weighs three times as much as in BrushBase, so f=10 and f1=0.5 give 25.
        float f2 = f1 * f * 1.0F * 3.0F + f;
        return f2;
    }

    // Scatters dots within the brush radius; points falling outside the circle are retried.
    @Override
    public final void drawSegment(float f, float f1, Canvas canvas, Paint paint1) {
        int i1 = 5;
        // The radius is half of drawWidth but at least 5. The dot count is radius/5, at least 1,
        // and the dot size is a fifth of the radius, capped at 5. For example, drawWidth 30 gives
        // radius 15 and three dots of radius 3.
        int i = (int) (drawWidth / 2.0F);
        if(i < 5)
            i = i1;
        i1 = i / 5;
        if(i1 < 1)
            i1 = 1;
        for(int j = 0; j < i1; j++) {
            float f2 = RandomUtil.getRandomInFromTo(-i, i) + f;
            float f3 = RandomUtil.getRandomInFromTo(-i, i) + f1;
            float f4 = GeometryUtils.distance(f2, f3, f, f1);
            if(f4 > (float)i)
            {
                // Undoing the increment retries the dot, so the loop ends only after i1 dots have
                // landed within the circle.
                j--;
                continue;
            }
            f4 = 0.2F * (float)i;
            if(f4 > 5F)
                f4 = 5F;
            canvas.drawCircle(f2, f3, f4, paint1);
        }

    }

    @Override
    public final String getName() {
        return "Spray";
    }

    @Override
    public final Path getOutlinePath() {
        return null;
    }

    @Override
    public final void setStrokeWidth(float f) {
        strokeWidth = f;
        // The blur is 0.4 times the width, capped at 10, so the default 30 gives 12, which is cut
        // to 10.
        float f1 = f * 0.4F;
        float f2 = f1;
        if(f1 > 10F)
            f2 = 10F;

        BlurMaskFilter blurmaskfilter = new BlurMaskFilter(f2, BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurmaskfilter);
    }

    static {
        defaultColor = GeometryUtils.withAlpha(0xff33ff88, 68);
    }
}

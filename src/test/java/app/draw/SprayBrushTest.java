/*
 * Draws one spray segment at the centre of a 100 by 100 bitmap with Robolectric's native graphics,
 * then scans every pixel to check that painted pixels all lie near the brush radius and that some
 * exist.
 */
package app.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SprayBrushTest {
    /** Spray dots land only within the brush radius around the point, in the translucent default colour. */
    @Test
    public void spraysDotsWithinRadius() {
        SprayBrush brush = new SprayBrush(RuntimeEnvironment.getApplication());
        // The default paint has alpha 68 out of 255.
        assertEquals(68, Color.alpha(brush.paint.getColor()));
        brush.drawWidth = 40; // radius 20
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The mask filter is cleared so that the pixels checked come from the dots alone, not from
        // any filter effect around them.
        brush.paint.setMaskFilter(null);
        brush.drawSegment(50, 50, canvas, brush.paint);
        int inside = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) == 0) continue;
                double d = Math.hypot(x - 50, y - 50);
                // Bound of 25.5 px from the centre: a pixel at (74, 50) is 24 away and passes, one
                // at (76, 50) is 26 away and fails.
                assertTrue("dot at distance " + d, d <= 20 + 4 + 1.5);
                inside++;
            }
        }
        // Without this, a brush that drew nothing would pass the loop.
        assertTrue(inside > 0);
    }
}

/*
 * Checks that the hover icon drawn for a pen contains pixels of the pen's colour. The test renders
 * the icon for a red pen of type 0 and size 20, then counts the matching pixels in its bitmap.
 */
package hover;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import info.PenInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoverIconCanvasTest {
    /** The hover icon for a pen shows a dot of the pen's colour. */
    @Test
    public void penIconShowsThePenColour() {
        HoverIconCanvas canvas = new HoverIconCanvas(RuntimeEnvironment.getApplication());
        PenInfo pen = new PenInfo();
        pen.setPenType(0);
        pen.color = Color.RED;
        pen.setSize(20);
        Bitmap icon = canvas.createPenDrawable(pen, false).getBitmap();
        int red = 0;
        for (int y = 0; y < icon.getHeight(); y++) {
            for (int x = 0; x < icon.getWidth(); x++) {
                // Setting the alpha to opaque compares only the RGB part. The alpha > 0 check
                // still leaves out fully transparent pixels, so semi-transparent red edge pixels
                // count as red.
                if ((icon.getPixel(x, y) | 0xFF000000) == Color.RED && Color.alpha(icon.getPixel(x, y)) > 0) red++;
            }
        }
        assertTrue(red > 0);
    }
}

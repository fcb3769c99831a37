package udk.android.reader.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArrowBubbleDrawableTest {

    private static Bitmap draw(FillingSettingState panel) {
        panel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 200, 100);
        Bitmap b = Bitmap.createBitmap(200, 140, Bitmap.Config.ARGB_8888);
        panel.getBackground().draw(new Canvas(b));
        return b;
    }

    /** The bubble's arrow points out of the panel's left side, or its right side when mirrored; the body is filled white. */
    @Test public void arrowPointsOutOfTheChosenSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FillingSettingState left = new FillingSettingState(activity, false);
        int r = left.cornerRadius, m = (100 + 4 * r) / 2;
        Bitmap b = draw(left);
        // between the arrow's tip and the body's left edge only the arrow's row is filled
        int x = 2 * r;
        assertEquals(Color.WHITE, b.getPixel(x, m));
        assertEquals(Color.TRANSPARENT, b.getPixel(x, m - 3 * r));
        assertEquals(Color.WHITE, b.getPixel(200 - x, m - 3 * r));
        b = draw(new FillingSettingState(activity, true));
        assertEquals(Color.WHITE, b.getPixel(200 - x, m));
        assertEquals(Color.TRANSPARENT, b.getPixel(200 - x, m - 3 * r));
        assertEquals(Color.WHITE, b.getPixel(x, m - 3 * r));
    }
}

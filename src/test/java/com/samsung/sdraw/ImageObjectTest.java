/*
 * Checks that rotating an image object by a quarter turn changes its bounds, its XML and its
 * snapshot to match. The test builds a 100x50 image, turns it 90 degrees and draws it once onto a
 * 200x200 canvas before reading the results.
 */
package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageObjectTest {
    /** An image turned a quarter is drawn standing up: its box swaps width and height about the same centre. */
    @Test
    public void quarterTurnSwapsTheBox() {
        ImageObject image = new ImageObject();
        image.initialize(0, 0, 100, 50, 1);
        image.setBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        image.rotate(90);
        image.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)), new RectF(0, 0, 200, 200));

        // The 100x50 box has its centre at (50,25); turned, it becomes 50 wide and 100 tall about
        // that centre. So left = 50-25 = 25 and top = 25-50 = -25.
        RectF box = image.updateBounds();
        assertEquals(25, box.left, 0.01f);
        assertEquals(-25, box.top, 0.01f);
        assertEquals(50, box.width(), 0.01f);
        assertEquals(100, box.height(), 0.01f);
        // The angle must appear in the serialised XML just before the visibility attribute, and in
        // the snapshot too.
        assertTrue(image.toXml().toString().contains("angle=\"90\" visible=\"1\""));
        assertEquals(90, image.snapshot().angle);
    }
}

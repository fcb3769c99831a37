/*
 * Plays a two-slide show on a view laid out at 100x50, with native graphics so frames can be drawn
 * into bitmaps and their pixels read. The test polls the listener list, and while a transition is
 * under way with the first slide still current, it draws a frame and samples its left and right
 * edges. After the show it checks the index, the single report and a final frame.
 */
package udk.android.widget.media.imageslide;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSlideViewExTest {

    /**
     * A 10x10 bitmap of one solid colour, so any drawn pixel shows which slide it came from.
     */
    private static Bitmap filled(int color) {
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Played, the show goes from the red slide to the blue one (sliding in from the right), and its end is told. */
    @Test public void playsTheSlidesThroughToTheEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSlideViewEx show = new ImageSlideViewEx(activity);
        // Gives the view the same 100x50 bounds as the frames drawn below.
        show.layout(0, 0, 100, 50);
        show.slides.add(new ImageSlideViewEx.Slide(filled(Color.RED), 0, 100));
        show.slides.add(new ImageSlideViewEx.Slide(filled(Color.BLUE), 5, 100));
        List<Boolean> told = java.util.Collections.synchronizedList(new ArrayList<Boolean>());
        show.slideShowListener = started -> told.add(started);
        show.play();
        boolean sawTransition = false;
        // The loop ends as soon as the listener is told, or after 200 polls of 10 ms, about two
        // seconds.
        for (int i = 0; i < 200 && told.isEmpty(); i++) {
            if (show.transitionHolder.value != null && show.currentIndex == 0) {
                // mid-transition: red on the left, blue coming in on the right
                Bitmap frame = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
                show.draw(new Canvas(frame));
                // Pixels at x 1 and x 98, both at mid height, sample the left and right edges: red
                // left and blue right means blue is entering from the right.
                if (frame.getPixel(1, 25) == Color.RED && frame.getPixel(98, 25) == Color.BLUE) sawTransition = true;
            }
            Thread.sleep(10);
        }
        assertTrue(sawTransition);
        assertEquals(1, show.currentIndex);
        assertEquals(1, told.size());
        // The single report carries false, marking the end rather than a start.
        assertFalse(told.get(0));
        Bitmap frame = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        show.draw(new Canvas(frame));
        // Once the show is over, blue reaches the left edge too.
        assertEquals(Color.BLUE, frame.getPixel(1, 25));
    }
}

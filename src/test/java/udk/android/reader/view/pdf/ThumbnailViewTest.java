/*
 * Loads thumbnails of a generated three-page document into a ThumbnailView in a real Activity. For
 * each page the test goes to that page, adds a 120 x 120 slot and polls the main looper until the
 * slot's image has a drawable. It then checks that each bitmap is fitted to the slot by its longer
 * side and that page two's drawing shows in its thumbnail.
 */
package udk.android.reader.view.pdf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.TestPdfs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailViewTest {
    /**
     * Holds the generated doc.pdf for one test only.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void eachPagesThumbnailLoadsIntoItsSlot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDF pdf = new PDF(activity);
        pdf.open(activity, TestPdfs.make(tmp.getRoot(), "doc.pdf", null).getPath(), null, null);
        ThumbnailView thumbs = new ThumbnailView(activity, pdf);
        activity.setContentView(thumbs);
        Bitmap[] loaded = new Bitmap[3];
        for (int page = 1; page <= 3; page++) {
            // The slot added next is expected to show the page just gone to.
            pdf.gotoPage(page);
            ThumbnailSlot slot = thumbs.addSlot(120, 120);
            shadowOf(Looper.getMainLooper()).idle();
            // The image arrives later through the main looper, so the test waits up to 100 tries
            // of 50 ms, or 5 s.
            for (int i = 0; i < 100 && slot.image.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            loaded[page - 1] = ((BitmapDrawable) slot.image.getDrawable()).getBitmap();
        }
        // portrait letter pages fill the slot's height, the landscape third its width
        assertEquals(120, loaded[0].getHeight());
        assertTrue(loaded[0].getWidth() < 100);
        assertEquals(120, loaded[2].getWidth());
        assertTrue(loaded[2].getHeight() < 100);
        // page two's black square (100..200 pt from the lower left of 612 x 792) shows in its thumbnail
        float s = 120f / 792f;
        assertEquals(0xff000000, loaded[1].getPixel((int) (150 * s), (int) ((792 - 150) * s)));
        // The same spot on page one is white, so the black pixel comes from page two's drawing.
        assertEquals(0xffffffff, loaded[0].getPixel((int) (150 * s), (int) ((792 - 150) * s)));
    }
}

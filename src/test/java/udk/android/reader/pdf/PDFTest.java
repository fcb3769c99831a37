package udk.android.reader.pdf;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private PDF open(String password, String key) throws Exception {
        File f = TestPdfs.make(tmp.getRoot(), "doc.pdf", password);
        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), f.getPath(), key, key);
        return pdf;
    }

    @Test public void opensWithPageCountAndSizes() throws Exception {
        PDF pdf = open(null, null);
        assertTrue(pdf.isOpened());
        assertEquals(3, pdf.getPageCount());
        assertEquals(612, pdf.getPageWidth(1, 1f));
        assertEquals(1584, pdf.getPageHeight(2, 2f));
        assertEquals(792f, pdf.getPageWidth100(3), 0.01f);
        assertEquals(612f, pdf.getPageHeight100(3), 0.01f);
        pdf.close();
        assertFalse(pdf.isOpened());
    }

    @Test public void protectedOpensWithItsKeyAndWrongKeyFails() throws Exception {
        PDF pdf = open("s3cret", "s3cret");
        assertEquals(3, pdf.getPageCount());
        pdf.close();
        try {
            open("s3cret", "wrong");
            fail("opened with a wrong key");
        } catch (PDFException expected) {
        }
    }

    @Test public void rendersPage2AndASliceOfIt() throws Exception {
        PDF pdf = open(null, null);
        Bitmap page = pdf.getRenderedBitmap(2, 1f, PDF.RenderPurpose.BASIC);
        assertEquals(612, page.getWidth());
        assertEquals(792, page.getHeight());
        // the square of page 2: (100..200, 100..200) from the lower left = rows 592..692 from the top
        assertEquals(0xff000000, page.getPixel(150, 642));
        assertEquals(0xffffffff, page.getPixel(250, 642));
        // page 1 has no square there
        assertEquals(0xffffffff, pdf.getRenderedBitmap(1, 1f, PDF.RenderPurpose.BASIC).getPixel(150, 642));

        Bitmap whole = pdf.getRenderedBitmap(2, 2f, PDF.RenderPurpose.BASIC);
        Bitmap slice = pdf.getRenderedBitmap(2, 2f, 150, 1100, 300, 200, PDF.RenderPurpose.TILE);
        int differing = 0;
        for (int y = 0; y < 200; y += 4)
            for (int x = 0; x < 300; x += 4)
                if (slice.getPixel(x, y) != whole.getPixel(150 + x, 1100 + y)) differing++;
        assertTrue("pixels differing: " + differing, differing < 10);
        assertEquals(0xff000000, slice.getPixel(150, 150));
    }

    @Test public void stateUidChangesWhenTheFileChanges() throws Exception {
        PDF pdf = open(null, null);
        String openUid = pdf.getUnsafeUidForOpenTime();
        String stateUid = pdf.getUnsafeUidForCurrentStateCaching();
        assertEquals(stateUid, pdf.getUnsafeUidForCurrentStateCaching());
        // what a save leaves behind: the file grows
        java.io.FileOutputStream out = new java.io.FileOutputStream(pdf.getFilePath(), true);
        out.write("\n%saved\n".getBytes());
        out.close();
        assertEquals(openUid, pdf.getUnsafeUidForOpenTime());
        assertNotEquals(stateUid, pdf.getUnsafeUidForCurrentStateCaching());
        pdf.close();
        assertNull(pdf.getUnsafeUidForCurrentStateCaching());
    }
}

package udk.android.reader.pdf;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import udk.android.reader.env.LibConfiguration;

@RunWith(RobolectricTestRunner.class)
public class PageTransformerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After public void reset() {
        LibConfiguration.USE_PAGE_TRANSFORM = false;
    }

    private PDF openFirst(String[] paths) throws Exception {
        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), paths[0], null, null);
        return pdf;
    }

    @Test public void mergesTwoFilesWhenAllowed() throws Exception {
        LibConfiguration.USE_PAGE_TRANSFORM = true;
        String[] paths = {TestPdfs.make(tmp.getRoot(), "a.pdf", null).getPath(), TestPdfs.make(tmp.getRoot(), "b.pdf", null).getPath()};
        File to = new File(tmp.getRoot(), "joined.pdf");
        PDF pdf = openFirst(paths);
        assertTrue(pdf.getPageTransformService().mergeFiles(paths, "Joined", to.getPath()));
        pdf.close();

        pdf.open(RuntimeEnvironment.getApplication(), to.getPath(), null, null);
        assertEquals(6, pdf.getPageCount());
        assertEquals(792f, pdf.getPageWidth100(6), 0.01f);
    }

    @Test public void refusesWhenPageTransformIsOff() throws Exception {
        PDF pdf = openFirst(new String[] {TestPdfs.make(tmp.getRoot(), "a.pdf", null).getPath()});
        try {
            pdf.getPageTransformService();
            fail("page transform allowed");
        } catch (Error e) {
            assertEquals("No Permission", e.getMessage());
        }
    }
}

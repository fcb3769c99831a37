package udk.android.reader.pdf;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.android.util.PropertyFile;

@RunWith(RobolectricTestRunner.class)
public class PdfConfigurationTest {
    /** A content's configuration file is made in its meta folder and keeps the values set, saved. */
    @Test public void keepsValuesInTheContentsConfigurationFile() throws Exception {
        PdfConfiguration config = new PdfConfiguration(RuntimeEnvironment.getApplication(), "c1");
        config.setValue(3, "lastPage");
        config.setValue(null, "ignored");
        config.configuration.save();

        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "meta/c1/configuration");
        PropertyFile read = new PropertyFile(file.getPath(), false);
        assertEquals("3", read.properties.get("lastPage"));
        assertFalse(read.properties.containsKey("ignored"));
    }
}

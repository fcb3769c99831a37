/*
 * Checks that MimeTypes.getMimeType handles an upper-case extension, a png and a name with no
 * extension, under Robolectric so Android classes are available.
 */
package app.android.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MimeTypesTest {

    @Test
    public void ownTableFirstThenPlatformThenOctetStream() {
        // The extension is upper-case, so this passes only if the lookup ignores case.
        assertEquals("application/pdf", MimeTypes.getMimeType(new File("/x/Book.PDF")));
        assertEquals("image/*", MimeTypes.getMimeType(new File("/x/a.png")));
        assertEquals("application/octet-stream", MimeTypes.getMimeType(new File("/x/README")));
    }
}

/*
 * Checks that BufferedResponseBody decodes its okio source with the charset named in the content
 * type, and reports no content type when the string cannot be parsed.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import okio.Buffer;
import org.junit.Test;

public class BufferedResponseBodyTest {

    @Test
    public void readsTheBufferedSourceWithItsCharset() throws Exception {
        // é is written as a single ISO-8859-1 byte, so the body is the 2 bytes declared below;
        // decoding as UTF-8 would not give é back.
        Buffer source = new Buffer().writeString("h\u00e9", java.nio.charset.StandardCharsets.ISO_8859_1);
        BufferedResponseBody body = new BufferedResponseBody("text/plain; charset=iso-8859-1", 2, source);
        assertEquals("h\u00e9", body.string());
    }

    @Test
    public void unparsableContentTypeIsAbsent() {
        assertNull(new BufferedResponseBody("not a type", 0, new Buffer()).contentType());
    }
}

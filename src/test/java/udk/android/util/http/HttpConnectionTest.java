/*
 * Starts a JDK HttpServer on a loopback port that serves a 100-byte file, with partial replies for
 * a Range header, then checks HttpConnection against it. A full open must report the whole length,
 * and a ranged open the range's length. The ranged bytes are read through both the byte-array and
 * the ByteBuffer read methods. The server is kept in a field so the @After method can stop it
 * after each test.
 */
package udk.android.util.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    private HttpServer server;

    /** Serves 100 bytes (0, 1, ... 99) at /file, honouring "Range: bytes=a-b". */
    private String serve() throws Exception {
        final byte[] file = new byte[100];
        // Byte i holds the value i, so every byte read names its own offset.
        for (int i = 0; i < file.length; i++) file[i] = (byte) i;
        // Port 0 lets the system pick a free port, which the returned URL reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            byte[] body = file;
            exchange.getResponseHeaders().add("Accept-Ranges", "bytes");
            if (range != null) {
                String[] ab = range.substring("bytes=".length()).split("-");
                // For "bytes=10-19" the parts are 10 and 19; copyOfRange's end is exclusive, so
                // the +1 yields offsets 10 through 19, ten bytes.
                body = Arrays.copyOfRange(file, Integer.parseInt(ab[0]), Integer.parseInt(ab[1]) + 1);
                exchange.getResponseHeaders().add("Content-Range", "bytes " + ab[0] + "-" + ab[1] + "/100");
            }
            // 206 answers a ranged request and 200 a plain one, and the length is the body size,
            // so the client sees an exact Content-Length.
            exchange.sendResponseHeaders(range != null ? 206 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/file";
    }

    @After public void stop() {
        // The field is still null if serve() never reached create.
        if (server != null) server.stop(0);
    }

    /** Opening gives the file's length; a byte range is then fetched and read out piece by piece. */
    @Test public void readsAByteRange() throws Exception {
        String url = serve();
        HttpConnection connection = new HttpConnection();
        assertEquals(100, connection.open(url));
        assertEquals(10, connection.open(url, 10, 19));
        byte[] four = new byte[4];
        assertEquals(4, connection.read(four));
        assertArrayEquals(new byte[] {10, 11, 12, 13}, four);
        ByteBuffer rest = ByteBuffer.allocate(50);
        // Four of the range's ten bytes are already read, so only 6 come back though 50 were
        // asked; index 5 is the last, offset 19.
        assertEquals(6, connection.read(rest, 50));
        assertEquals(19, rest.get(5));
        connection.close();
    }
}

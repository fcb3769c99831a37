/*
 * Tests that ResponseWrapper passes status and headers through to the wrapped response while only
 * counting body bytes. Recorder logs each call that reaches the delegate. The first test checks
 * that log and the wrapper's byte counter and statusSet flag. The second checks that a negative
 * write length throws IOException.
 */
package http.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import web.ResponseOutputStream;

public class ResponseWrapperTest {

    /** Records the calls that reach the wrapped response. */
    static final class Recorder implements HttpResponseExt {
        final List<String> calls = new ArrayList<>();

        /**
         * Returns null, so any body write that reached the delegate's stream would fail. The log
         * also shows no getOutputStream call.
         */
        @Override public ResponseOutputStream getOutputStream() { calls.add("getOutputStream"); return null; }
        @Override public void flushBuffer() { calls.add("flushBuffer"); }
        @Override public void reset() { calls.add("reset"); }
        @Override public void setStatus(int status) { calls.add("setStatus " + status); }
        @Override public void sendError(int i, String smg) { calls.add("sendError " + i); }
        @Override public void resetBuffer() { calls.add("resetBuffer"); }
        @Override public boolean isCommitted() { return false; }
        @Override public void setContentLengthLong(long il) { calls.add("length " + il); }
        @Override public void setHeader(String name, String value) { calls.add(name + ": " + value); }
    }

    @Test
    public void bodyIsOnlyCountedWhileStatusAndHeadersPassThrough() throws Exception {
        Recorder delegate = new Recorder();
        ResponseWrapper response = new ResponseWrapper(delegate);
        response.setStatus(200);
        response.setHeader("Content-Type", "text/plain");
        // Writes 5 bytes from offset 2, then a single byte, for a count of 5 + 1 = 6.
        response.getOutputStream().write(new byte[10], 2, 5);
        response.getOutputStream().write('x');
        assertEquals(6, response.counter.count);
        assertTrue(response.statusSet);
        // Only these two calls, in this order, reached the delegate; the body writes were counted,
        // not forwarded.
        assertEquals(List.of("setStatus 200", "Content-Type: text/plain"), delegate.calls);
    }

    @Test(expected = java.io.IOException.class)
    public void negativeLengthIsRejected() throws Exception {
        // A negative length is rejected with IOException, even though the offset is valid.
        new ResponseWrapper(new Recorder()).getOutputStream().write(new byte[1], 0, -1);
    }
}

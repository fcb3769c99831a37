/*
 * Calls RequestController through stub requests and responses, with no server. One test routes a
 * request by service name to a controller method and the other streams a temporary file directly.
 * Recorder ignores every call except setHeader, whose headers it keeps in order, and the counter
 * in ResponseWrapper reports how many body bytes were written, so the tests can check headers and
 * body length.
 */
package com.draledex.commonlib.util.web;

import static org.junit.Assert.assertEquals;

import http.wrapper.HttpRequestInfo;
import http.wrapper.HttpResponseExt;
import http.wrapper.ResponseWrapper;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import org.junit.Test;
import web.ResponseOutputStream;

public class RequestControllerTest {

    static final class Recorder implements HttpResponseExt {
        final List<String> headers = new ArrayList<>();
        @Override public ResponseOutputStream getOutputStream() { return null; }
        @Override public void flushBuffer() { }
        @Override public void reset() { }
        @Override public void setStatus(int status) { }
        @Override public void sendError(int i, String smg) { }
        @Override public void resetBuffer() { }
        @Override public boolean isCommitted() { return false; }
        @Override public void setContentLengthLong(long il) { }
        @Override public void setHeader(String name, String value) { headers.add(name + ": " + value); }
    }

    /**
     * Builds a GET to /svc with no parameters, headers or query string; only the service name
     * varies.
     */
    static HttpRequestInfo request(String serviceName) {
        return new HttpRequestInfo() {
            @Override public void prepare() { }
            @Override public String getServiceName() { return serviceName; }
            @Override public Enumeration getParameterNames() { return Collections.emptyEnumeration(); }
            @Override public String[] getValues() { return new String[0]; }
            @Override public long getTimestamp() { return 0; }
            @Override public Enumeration getHeaderNames() { return Collections.emptyEnumeration(); }
            @Override public String getRequestUri() { return "/svc"; }
            @Override public String getMethod() { return "GET"; }
            @Override public String getQueryString() { return null; }
        };
    }

    @Test
    public void serviceNameCallsTheMatchingPublicMethod() throws Exception {
        RequestController controller = new RequestController();
        // init is called before service here, while the file test calls finalizeStreamResponse on
        // a fresh controller without it.
        controller.init();
        ResponseWrapper response = new ResponseWrapper(new Recorder());
        // Only the byte count of the output is checked: the expected text is 54 ASCII characters,
        // so 54 bytes.
        controller.service(request("printServiceList"), response);
        // the list names both public (request, response) methods, sorted
        assertEquals("## SERVICE LIST<br><br>printServiceList<br>service<br>".length(), response.counter.count);
    }

    @Test
    public void fileIsStreamedWithItsTypeAndLength() throws Exception {
        File file = File.createTempFile("body", ".txt");
        // getBytes uses the platform charset, but hello is ASCII, so it is 5 bytes either way.
        Files.write(file.toPath(), "hello".getBytes());
        Recorder delegate = new Recorder();
        ResponseWrapper response = new ResponseWrapper(delegate);
        new RequestController().finalizeStreamResponse(response, file, "text/plain");
        // The type header must come before the length header, and the length matches the 5-byte
        // file.
        assertEquals(List.of("Content-Type: text/plain", "Content-Length: 5"), delegate.headers);
        assertEquals(5, response.counter.count);
        file.delete();
    }
}

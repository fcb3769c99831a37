/*
 * Abstracts one HTTP exchange on a RealConnection: writing request headers and a body Sink,
 * flushing or finishing the request, reading response headers, opening the body Source with its
 * length, and cancelling.
 */
package app.http;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;

import okio.Sink;
import okio.Source;

public interface HttpCodec {
    void cancel();

    Sink createRequestBody(Request request, long contentLength);

    void finishRequest();

    void flushRequest();

    RealConnection connection();

    Source openResponseBody(Response response);

    long reportedContentLength(Response response);

    Response.Builder readResponseHeaders(boolean expectContinue);

    void writeRequestHeaders(Request request);
}

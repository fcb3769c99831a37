/*
 * Serves a fixed content type string, length and BufferedSource as an OkHttp ResponseBody.
 */
package app.http;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public final class BufferedResponseBody extends ResponseBody {
    public final long contentLength;
    public final String contentType;
    public final BufferedSource source;

    public BufferedResponseBody(String contentType, long contentLength, BufferedSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public MediaType contentType() {
        // The string is parsed on each call; null or unparsable text such as "not a type" yields
        // null instead of an exception.
        MediaType mediaType = null;
        if (contentType != null) {
            try {
                mediaType = MediaType.Companion.get(contentType);
            } catch (IllegalArgumentException ignored) {
                // an unparsable content type is reported as absent
            }
        }
        return mediaType;
    }

    @Override
    public long contentLength() {
        // Returned as given; OkHttp reads -1 as unknown.
        return contentLength;
    }

    @Override
    public BufferedSource source() {
        return source;
    }
}

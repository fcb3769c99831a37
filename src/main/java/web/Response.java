package web;

import http.wrapper.ByteCountingStream;

/**
 * A service response: status, body stream and buffer control.
 */
public interface Response {

    ResponseOutputStream getOutputStream();

    void flushBuffer();

    void reset();

    void setStatus(int status);

    /** Called before a service runs; a response with nothing to set up leaves it as is. */
    default void prepare() {
    }

    /** The body stream of a response whose body is counted rather than sent. */
    default ByteCountingStream getByteCountingStream() {
        return (ByteCountingStream) getOutputStream();
    }
}

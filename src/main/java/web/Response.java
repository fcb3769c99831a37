package web;

/**
 * A service response: status, body stream and buffer control.
 */
public interface Response {

    ResponseOutputStream getOutputStream();

    void flushBuffer();

    void reset();

    void setStatus(int status);
}

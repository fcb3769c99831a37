/*
 * Adds error, buffer, commit, content-length and header operations to Response.
 */
package http.wrapper;

import web.Response;

public interface HttpResponseExt extends Response {
    void sendError(int i, String smg);
    void resetBuffer();
    boolean isCommitted();
    void setContentLengthLong(long il);
    void setHeader(String name, String value);
}

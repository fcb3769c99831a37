/*
 * Adds timestamp, header-name, URI, method and query-string accessors to Request.
 */
package http.wrapper;

import java.util.Enumeration;

import web.Request;

public interface HttpRequestInfo extends Request {
    long getTimestamp();
    Enumeration getHeaderNames();
    String getRequestUri();
    String getMethod();
    String getQueryString();
}

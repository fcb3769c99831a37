package web;

import java.util.Enumeration;

/**
 * A service request: prepare is called before use; the service name picks the handler.
 */
public interface Request {

    void prepare();

    String getServiceName();

    Enumeration getParameterNames();

    String[] getValues();
}

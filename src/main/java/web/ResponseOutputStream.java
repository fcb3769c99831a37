package web;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body stream of a Response.
 */
public abstract class ResponseOutputStream extends OutputStream {

    public void print(String s) throws IOException {
        write(s.getBytes());
    }
}

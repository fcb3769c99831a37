package web;

import java.io.OutputStream;

/**
 * The body stream of a Response.
 */
public abstract class ResponseOutputStream extends OutputStream {
}

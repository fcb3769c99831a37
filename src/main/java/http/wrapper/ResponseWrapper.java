/*
 * Forwards response calls to the wrapped delegate, except output: getOutputStream returns a
 * ByteCountingStream, so body bytes written through the wrapper are only counted and never reach
 * the delegate. setStatus also records in statusSet that a status was set.
 */
package http.wrapper;

public final class ResponseWrapper implements HttpResponseExt {
    public ByteCountingStream counter;
    public boolean statusSet;
    public HttpResponseExt delegate;

    public ResponseWrapper(HttpResponseExt response)
    {
        statusSet = false;
        delegate = response;
        counter = new ByteCountingStream();
    }

    @Override
    public ByteCountingStream getOutputStream()
    {
        // Each call returns the same counter, so its count totals the writes of every caller.
        return counter;
    }

    @Override
    public void flushBuffer()
    {
        delegate.flushBuffer();
    }


    @Override
    public void reset() {
        delegate.reset();
    }

    @Override
    public void sendError(int i, String smg) {
        delegate.sendError(i,smg);
    }

    @Override
    public void resetBuffer() {
        delegate.resetBuffer();
    }

    @Override
    public boolean isCommitted() {
        return delegate.isCommitted();
    }

    @Override
    public void setContentLengthLong(long il) {
        delegate.setContentLengthLong(il);
    }

    @Override
    public void setStatus(int i) {
        delegate.setStatus(i);
        statusSet = true;
    }

    @Override
    public void setHeader(String name, String value) {
        delegate.setHeader(name, value);
    }
}

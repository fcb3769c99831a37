package asn1.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of a definite-length encoding: exactly length bytes of the underlying stream.
 */
public final class NetworkSubjects extends InputStream {
    private final InputStream in;
    private int remaining;

    public NetworkSubjects(InputStream in, int length) {
        this.in = in;
        this.remaining = length;
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0) return -1;
        int b = in.read();
        if (b < 0) throw new EOFException("object truncated, " + remaining + " bytes missing");
        remaining--;
        return b;
    }

    // All the bytes not yet read, in one array.
    public byte[] readAll() throws IOException {
        byte[] bytes = new byte[remaining];
        int off = 0;
        while (off < bytes.length) {
            int n = in.read(bytes, off, bytes.length - off);
            if (n < 0) throw new EOFException("object truncated, " + (bytes.length - off) + " bytes missing");
            off += n;
        }
        remaining = 0;
        return bytes;
    }
}

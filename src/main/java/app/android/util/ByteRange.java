package app.android.util;

/** A run of bytes: length bytes from offset start. */
public final class ByteRange {
    public long start;
    public long length;

    public ByteRange(long start, long length) {
        this.start = start;
        this.length = length;
    }
}

package android.support.v4.media;

/**
 * Base of the form-field formatters (format.*): m accepts or rejects typed input, n formats the
 * text for display, z tells whether negative values are marked, s whether this text is marked.
 * Also holds the big-endian int store used by the digests.
 */
public abstract class a_2 {

    public abstract boolean m(String source);

    public abstract String n(String source);

    public abstract boolean z();

    public abstract boolean s(String source);

    /** Stores value big-endian in out[offset..offset+3]. */
    public static void r(int value, int offset, byte[] out) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }
}

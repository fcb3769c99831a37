package app.params;

/**
 * A copy of the first length bytes of an array (a key or derived key).
 */
public final class ByteSlice {

    private final byte[] bytes;

    public ByteSlice(byte[] data, int length) {
        this.bytes = new byte[length];
        System.arraycopy(data, 0, this.bytes, 0, length);
    }

    public byte[] getKey() {
        return bytes;
    }
}

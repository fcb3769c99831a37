package app.ams;

public final class AmsTrailerBytes
{

    /**
     * Bytes 0-2 hold the three-letter tag and byte 3 holds a fixed marker value.
     */
    public static final byte TAG[] = new byte[4];

    // Fills the shared tag array each time an instance is created.
    public AmsTrailerBytes()
    {
        byte abyte0[] = "AMS".getBytes();
        System.arraycopy(abyte0, 0, TAG, 0, 3);
        TAG[3] = -18;
    }
}

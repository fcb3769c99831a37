package app.ams;

public final class AmsHeaderBytes
{

    /**
     * Layout: bytes 0-2 hold the tag, bytes 3-4 hold -1, bytes 5-11 hold the name; all 12 are
     * used.
     */
    public static final byte HEADER[] = new byte[12];

    // Fills the shared header array each time an instance is created.
    public AmsHeaderBytes()
    {
        byte abyte0[] = "AMS".getBytes();
        System.arraycopy(abyte0, 0, HEADER, 0, 3);
        HEADER[3] = -1;
        HEADER[4] = -1;
        byte abyte1[] = "Samsung".getBytes();
        System.arraycopy(abyte1, 0, HEADER, 5, 7);
    }
}

package app.ink.data;

import udk.android.reader.pdf.PdfInputStream;

/**
 * Image data.
 */
public final class ImageData {

    /**
     * The bitmap source.
     */
    public PdfInputStream bitmapSource;

    /**
     * The format.
     */
    public int format;

    /**
     * The data.
     */
    public byte[] data;
}

/*
 * Counts the bytes written to it without storing them or passing them on; count ends as the total.
 */
package http.wrapper;

import java.io.IOException;
import java.util.ResourceBundle;

import web.ResponseOutputStream;

public final class ByteCountingStream extends ResponseOutputStream {
    public static ResourceBundle errorMessages = ResourceBundle.getBundle("javax.servlet.http.LocalStrings");
    public int count = 0;

    public void write(int b)
    {
        count++;
    }

    public void write(byte b[], int off, int len)
        throws IOException
    {
        // A negative length throws before count changes; the array and off are never read.
        if(len < 0)
        {
            String errorMessage = errorMessages.getString("err.io.negativelength");
            throw new IOException("negative length");
        } else
        {
            count += len;
            return;
        }
    }
}

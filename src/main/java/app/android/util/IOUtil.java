package app.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
public final class IOUtil {

    /** Reads the stream to its end and decodes it with the named charset; the stream is closed. */
    public static String readStringFromInputStream(InputStream in, String charsetName) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charsetName);
        } finally {
            in.close();
        }
    }

    /** Opens a connection to url with the given request headers (none when null). */
    public static java.net.URLConnection openURLConnection(java.net.URL url, java.util.Map<String, String> requestProperties) throws IOException {
        final java.net.URLConnection connection = url.openConnection();
        connection.setConnectTimeout(udk.android.util.http.HttpConnection.TIMEOUT);
        connection.setReadTimeout(udk.android.util.http.HttpConnection.TIMEOUT);
        if (requestProperties != null) {
            for (java.util.Map.Entry<String, String> header : requestProperties.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    /** Everything left in the stream. */
    public static byte[] readBytesFromInputStream(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    /** Writes everything left in the stream to out; neither is closed. */
    public static void copy(InputStream in, java.io.OutputStream out) throws IOException {
        final byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
    }

    /** The lines of a text file (UTF-8). */
    public static java.util.List<String> readListFromTextFile(String path) throws IOException {
        final java.util.List<String> lines = new java.util.ArrayList<String>();
        final java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(path), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
        } finally {
            reader.close();
        }
        return lines;
    }
}

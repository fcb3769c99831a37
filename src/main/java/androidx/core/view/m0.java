package androidx.core.view;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * App helper: error logging, quiet close, query-string parsing and gunzip. An instance holds the
 * base path and the working folder of an AMS document's images.
 */
public class m0 {

    private static final String TAG = "App";

    /** OpacityPicker's attributes: showOpacity. */
    public static final int[] T0 = kr.co.obdafen.ebook.R.styleable.OpacityPicker;

    public final String basePath;
    public final String folder;

    public m0(String basePath, String folder) {
        this.basePath = basePath;
        this.folder = folder;
    }

    /** Logs an error with its throwable. */
    public static void o(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    /** Closes the stream, ignoring null and close errors. */
    public static void l(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /** Parses an encoded query "a=1&b=x%20y" into a map of decoded names and values. */
    public static Map<String, String> k(String encodedQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encodedQuery == null || encodedQuery.length() == 0) {
            return map;
        }
        for (String pair : encodedQuery.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Gunzips data. */
    public static ByteArrayOutputStream r(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            l(in);
        }
        return out;
    }
}

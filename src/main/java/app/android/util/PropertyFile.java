package app.android.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text file of key=value lines (lines starting with '#' are comments), read into properties
 * when made and written back by save.
 */
public final class PropertyFile {
    public final String path;
    public final LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();

    /**
     * Reads the file at path. A missing file is made (with its folders) when create is set, and
     * otherwise fails with FileNotFoundException.
     */
    public PropertyFile(String path, boolean create) throws IOException {
        this.path = path;
        final File file = new File(path);
        if (!file.exists()) {
            if (!create) throw new FileNotFoundException(path);
            final File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            if (!file.createNewFile() && !file.exists()) throw new IOException("can't create " + path);
            return;
        }
        final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                final int eq = line.indexOf('=');
                if (line.startsWith("#") || eq < 1) continue;
                properties.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } finally {
            reader.close();
        }
    }

    /** Writes properties to the file, one key=value line each. */
    public void save() throws IOException {
        final Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
        try {
            for (Map.Entry<String, String> e : properties.entrySet()) {
                writer.write(e.getKey() + "=" + e.getValue() + "\n");
            }
        } finally {
            writer.close();
        }
    }
}

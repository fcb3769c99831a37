/*
 * Opens a property file for one content item under its meta directory and lets callers set entries
 * as strings. Construction failures are caught and passed to m0.o, which leaves configuration
 * null.
 */
package udk.android.reader.pdf;

import android.content.Context;

import androidx.core.view.m0;

import common.CloseablesKt;

import udk.android.reader.env.LibConfiguration;

import app.android.util.PropertyFile;

public final class PdfConfiguration {

    public PropertyFile configuration;

    public PdfConfiguration(Context penSettingValues, String contentId) {
        String configPath = CloseablesKt.concat(LibConfiguration.metaDirPathForContent(penSettingValues, contentId),
                "/configuration");

        try {
            configuration = new PropertyFile(configPath, true);

        } catch (Throwable t) {
            m0.o("## INITIALIZE PDF CONFIGURATION : FAILURE", t);

        }
    }

    /**
     * Stores value.toString() under key. A null value or a null configuration throws inside the
     * try, and the error goes to m0.o instead.
     */
    public void setValue(Object value, String key) {
        try {
            configuration.properties.put(key, value.toString());

        } catch (Throwable t) {
            m0.o(t.getMessage(), t);
        }
    }
}

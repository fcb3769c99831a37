/*
 * Maps a file to a MIME type string by its extension. A static table filled once at class load is
 * checked first, then Android's MimeTypeMap, and application/octet-stream is the final fallback.
 * The table is a public, non-final HashMap, so entries that other code adds take part in later
 * lookups.
 */
package app.android.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;

import common.CloseablesKt;

public final class MimeTypes
{

    public static HashMap mimeTypes;

    static
    {
        // map of known mime-types
        mimeTypes = new HashMap();

        mimeTypes.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.put("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
        mimeTypes.put("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
        mimeTypes.put("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
        mimeTypes.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypes.put("sldx", "application/vnd.openxmlformats-officedocument.presentationml.slide");
        mimeTypes.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.put("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
        mimeTypes.put("xlam", "application/vnd.ms-excel.addin.macroEnabled.12");
        mimeTypes.put("xlsb", "application/vnd.ms-excel.sheet.binary.macroEnabled.12");

        mimeTypes.put("jpg", "image/*");
        mimeTypes.put("gif", "image/*");
        mimeTypes.put("png", "image/*");
        mimeTypes.put("pdf", "application/pdf");
    }

    /**
     * 확장자별 mimetype 을 반환한다.
     *
     * @param file
     * @return
     */
    public static String getMimeType(File file)
    {
        String filename = file.getName();

        // A name with no dot skips both lookups and goes straight to the octet-stream fallback.
        if (filename.indexOf(".") > -1)
        {
            // Only the text after the last dot counts, and it is lowercased, so report.v2.PDF
            // gives pdf. A name ending in a dot gives an empty extension, which misses the table.
            String fileExtension = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
            String mimeType = (String)mimeTypes.get(fileExtension);

            if (CloseablesKt.isNotEmpty(mimeType))
            {
                return mimeType;
            }
            else
            {
                // On a table miss MimeTypeMap takes its own extension from the absolute path
                // rather than reusing fileExtension.
                mimeType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath()));
                if (CloseablesKt.isNotEmpty(mimeType))
                {
                    return mimeType;
                }
            }
        }

        return "application/octet-stream";
    }

}

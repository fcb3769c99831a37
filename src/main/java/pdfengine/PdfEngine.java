package pdfengine;

import android.content.Context;
import android.graphics.Bitmap;
import app.android.util.IOUtil;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import udk.android.reader.pdf.ExtraOpenOptions;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.PDFException;

/**
 * The view-less PDF engine (LibConfiguration.USE_NOVIEW_LIBRARY): one document at a time in the
 * shared {@link #pdf}, opened, read, rendered and given user data without a PDFView. Pages are
 * the library's pages, 1-based.
 */
public final class PdfEngine {

    /** The shared engine; made once by Document. */
    public static PdfEngine instance;

    /** The document the engine works on. */
    public static PDF pdf;

    /** Catalog entry holding the user data streams, by key. */
    static final String USER_DATA = "UserData";

    /** Closes the open document. */
    public void close() {
        pdf.close();
    }

    /**
     * Opens a file: key1 is tried as the password, then key2. The keys are kept as the document's
     * DRM keys. False when neither key opens it or the file cannot be read.
     */
    public boolean openFile(Context context, String path, String key1, String key2, ExtraOpenOptions options) {
        try {
            pdf.open(context, path, key1, key2);
        } catch (PDFException e) {
            return false;
        }
        pdf.docKeys1 = key1;
        pdf.docKeys2 = key2;
        return true;
    }

    /** Opens a document read from a stream (copied to a file in the cache folder first). */
    public boolean openStream(Context context, InputStream input, ExtraOpenOptions options) throws IOException {
        final File file = File.createTempFile("stream", ".pdf", context.getCacheDir());
        file.deleteOnExit();
        final OutputStream out = new FileOutputStream(file);
        try {
            IOUtil.copy(input, out);
        } finally {
            out.close();
        }
        return openFile(context, file.getPath(), null, null, options);
    }

    /** Copies the user data stored under key to out; IOException when the document has none. */
    public void readUserData(String key, OutputStream out) throws IOException {
        final COSBase data = pdf.getCatalogItem(USER_DATA);
        final COSBase item = data instanceof COSDictionary ? ((COSDictionary) data).getDictionaryObject(key) : null;
        if (!(item instanceof COSStream)) throw new IOException("no user data " + key);
        final InputStream in = ((COSStream) item).createInputStream();
        try {
            IOUtil.copy(in, out);
        } finally {
            in.close();
        }
    }

    /** Stores the stream's bytes as the user data under key and saves the document to its file. */
    public void writeUserData(String key, InputStream input) throws IOException {
        final COSBase old = pdf.getCatalogItem(USER_DATA);
        final COSDictionary data = old instanceof COSDictionary ? (COSDictionary) old : new COSDictionary();
        final COSStream stream = new COSStream();
        final OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE);
        try {
            IOUtil.copy(input, out);
        } finally {
            out.close();
        }
        stream.setNeedToBeUpdated(true);
        data.setItem(key, stream);
        data.setNeedToBeUpdated(true);
        pdf.setCatalogItem(USER_DATA, data);
        pdf.save();
    }

    /** The page's width at 100%. */
    public int pageWidth(int page) {
        return pdf.getPageWidth(page, 1.0f);
    }

    /** The page's height at 100%. */
    public int pageHeight(int page) {
        return pdf.getPageHeight(page, 1.0f);
    }

    /** The whole page rendered at scale (1.0: one PDF point to one pixel). */
    public Bitmap renderPage(float scale, int page) {
        return pdf.getRenderedBitmap(page, scale, PDF.RenderPurpose.BASIC);
    }
}

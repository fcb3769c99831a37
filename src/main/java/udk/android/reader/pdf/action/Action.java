package udk.android.reader.pdf.action;

import android.net.Uri;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDFileSpecification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;

/**
 * An action a document object carries (its /A, or the /AA entry of an event): the object that
 * carries it and the media it plays.
 */
public class Action {
    public final PDF pdf;
    public final Annotation caller;
    public final COSDictionary dictionary;

    public Action(PDF pdf, Annotation caller, COSDictionary dictionary) {
        this.pdf = pdf;
        this.caller = caller;
        this.dictionary = dictionary;
    }

    /** The annotation's action for the event (null: its /A), or null when it has none. */
    public static Action fromAnnotation(PDF pdf, Annotation annotation, String event) {
        final COSDictionary d = pdf.getAnnotationAction(annotation, event);
        return d == null ? null : new Action(pdf, annotation, d);
    }

    public Annotation getCaller() {
        return caller;
    }

    /**
     * The file of the media the action plays (a rendition's clip, a movie or a sound). An embedded
     * file is written into dir (the temporary folder when null) when extract is set; an external
     * one is named by its path. Null when the action plays no file.
     */
    public Uri getMediaContentUri(String dir, boolean extract) {
        COSBase spec = null;
        final COSBase rendition = dictionary.getDictionaryObject("R");
        if (rendition instanceof COSDictionary) {
            final COSBase clip = ((COSDictionary) rendition).getDictionaryObject("C");
            if (clip instanceof COSDictionary) spec = ((COSDictionary) clip).getDictionaryObject("D");
        }
        if (spec == null) spec = dictionary.getDictionaryObject("F");
        if (spec == null) return null;
        try {
            final PDFileSpecification fs = PDFileSpecification.createFS(spec);
            if (fs == null) return null;
            final PDEmbeddedFile embedded = fs instanceof PDComplexFileSpecification ? ((PDComplexFileSpecification) fs).getEmbeddedFile() : null;
            if (embedded == null) return fs.getFile() == null ? null : Uri.fromFile(new File(fs.getFile()));
            if (!extract) return null;
            final String name = fs.getFile() == null ? "media" : new File(fs.getFile()).getName();
            final File out = new File(dir == null ? System.getProperty("java.io.tmpdir") : dir, name);
            final InputStream in = embedded.createInputStream();
            final OutputStream os = new FileOutputStream(out);
            try {
                final byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            } finally {
                os.close();
                in.close();
            }
            return Uri.fromFile(out);
        } catch (IOException e) {
            return null;
        }
    }
}

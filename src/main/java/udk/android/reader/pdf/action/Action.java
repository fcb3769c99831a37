package udk.android.reader.pdf.action;

import android.net.Uri;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSObject;
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDFileSpecification;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import annotation.render.FileAttachment;
import app.reader.action.ActionDraft;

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

    /** What the caller asked for besides the event (D for a default event); set by the executor. */
    public String additionalAction;
    /** Whether a tap on the caller started the action. */
    public boolean invokedFromUserTap;

    /**
     * The annotation's action for the event (null: its /A; a link's /Dest as a GoTo; a file
     * attachment's file as kind 17), or null when it has none.
     */
    public static Action fromAnnotation(PDF pdf, Annotation annotation, String event) {
        COSDictionary d = pdf.getAnnotationAction(annotation, event);
        if (d == null && event == null) {
            final COSDictionary annot = pdf.getAnnotationDictionary(annotation);
            if (annot != null && annot.getDictionaryObject("Dest") != null) {
                d = new COSDictionary();
                d.setName("S", "GoTo");
                d.setItem("D", annot.getDictionaryObject("Dest"));
            } else if (annot != null && annotation instanceof FileAttachment && annot.getDictionaryObject("FS") instanceof COSDictionary) {
                d = (COSDictionary) annot.getDictionaryObject("FS");
            }
        }
        return d == null ? null : new Action(pdf, annotation, d);
    }

    /** An action that does nothing, standing for the annotation. */
    public static Action getEmptyAction(PDF pdf, Annotation annotation, String event) {
        return new Action(pdf, annotation, new COSDictionary());
    }

    /**
     * A custom command named by a Named action: its name, then its arguments after "?" as
     * key=value pairs joined by "&" (ezpdf_play_annot?page=2&index=0). Null when the name is empty.
     */
    public static ActionDraft getActionDraft(String uri, String defaultName) {
        if (uri == null) uri = defaultName;
        if (uri == null) return null;
        final int q = uri.indexOf('?');
        final ActionDraft draft = new ActionDraft();
        draft.name = (q < 0 ? uri : uri.substring(0, q)).trim();
        if (draft.name.length() == 0) return null;
        if (q >= 0) {
            for (String pair : uri.substring(q + 1).split("&")) {
                final int eq = pair.indexOf('=');
                if (eq > 0) draft.params.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return draft;
    }

    /**
     * The action's kind by its type (/S): 1 GoTo, 2 GoToR, 3 URI, 4 Launch, 5 Named, 6 Rendition,
     * 7 Movie, 8 Sound, 9 GoToE, 10 Thread, 11 SetOCGState, 12 RichMediaExecute, 13 JavaScript,
     * 14 Hide, 15 SubmitForm, 16 ResetForm, 17 a file attachment's file; 0 for any other.
     */
    public int getKind() {
        final String s = dictionary.getNameAsString("S");
        if (s == null) return caller instanceof FileAttachment && dictionary.getDictionaryObject("EF") != null ? 17 : 0;
        final String[] kinds = {"GoTo", "GoToR", "URI", "Launch", "Named", "Rendition", "Movie", "Sound", "GoToE", "Thread",
                "SetOCGState", "RichMediaExecute", "JavaScript", "Hide", "SubmitForm", "ResetForm"};
        for (int i = 0; i < kinds.length; i++) if (kinds[i].equals(s)) return i + 1;
        return 0;
    }

    /** The actions to run after this one (/Next: one action or an array). */
    public List<Action> getNextActions() {
        final List<Action> list = new ArrayList<Action>();
        final COSBase next = dictionary.getDictionaryObject("Next");
        if (next instanceof COSDictionary) list.add(new Action(pdf, caller, (COSDictionary) next));
        else if (next instanceof COSArray) {
            for (COSBase item : (COSArray) next) {
                final COSBase o = item instanceof COSObject ? ((COSObject) item).getObject() : item;
                if (o instanceof COSDictionary) list.add(new Action(pdf, caller, (COSDictionary) o));
            }
        }
        return list;
    }

    /**
     * Where the action leads, as text: a Named action's name, a URI, a named destination, a
     * launched or remote file's name, or a file attachment's file name.
     */
    public String getDestURI() {
        switch (getKind()) {
            case 5:
                return dictionary.getNameAsString("N");
            case 3:
                return dictionary.getString("URI");
            case 17:
                return fileName(dictionary);
            default:
                final COSBase d = dictionary.getDictionaryObject("D");
                if (d instanceof com.tom_roush.pdfbox.cos.COSString) return ((com.tom_roush.pdfbox.cos.COSString) d).getString();
                if (d instanceof COSName) return ((COSName) d).getName();
                final COSBase f = dictionary.getDictionaryObject("F");
                if (f instanceof COSDictionary) return fileName((COSDictionary) f);
                return f instanceof com.tom_roush.pdfbox.cos.COSString ? ((com.tom_roush.pdfbox.cos.COSString) f).getString() : null;
        }
    }

    private static String fileName(COSDictionary fs) {
        String name = fs.getString("UF");
        if (name == null) name = fs.getString("F");
        return name;
    }

    /** A Rendition action's operation (/OP): 0 play, 1 stop, 2 pause, 3 resume, 4 play; -1 when none. */
    public int getRenditionOP() {
        return dictionary.getInt("OP", -1);
    }

    /** A Hide action's /H: true (the default) hides its targets, false shows them. */
    public boolean getLinkHideGetHide() {
        return dictionary.getBoolean("H", true);
    }

    /** A RichMediaExecute action's command name (/CMD /C). */
    public String getMediaExecuteCommand() {
        final COSBase cmd = dictionary.getDictionaryObject("CMD");
        return cmd instanceof COSDictionary ? ((COSDictionary) cmd).getString("C") : null;
    }

    /** The annotation a RichMediaExecute action targets (/TA), or null. */
    public Annotation getMediaExecuteDestAnnotation() {
        final COSBase ta = dictionary.getDictionaryObject("TA");
        return ta instanceof COSDictionary ? pdf.getAnnotationOf((COSDictionary) ta) : null;
    }

    /** The annotation a rendition plays in (/AN), else the annotation carrying the action. */
    public Annotation getRenditionTargetAnnotation() {
        final COSBase an = dictionary.getDictionaryObject("AN");
        final Annotation target = an instanceof COSDictionary ? pdf.getAnnotationOf((COSDictionary) an) : null;
        return target != null ? target : caller;
    }

    /** The media's MIME type: a rendition's clip /CT, else the embedded file's /Subtype. */
    public String getContentType() {
        final COSBase rendition = dictionary.getDictionaryObject("R");
        if (rendition instanceof COSDictionary) {
            final COSBase clip = ((COSDictionary) rendition).getDictionaryObject("C");
            if (clip instanceof COSDictionary && ((COSDictionary) clip).getString("CT") != null) return ((COSDictionary) clip).getString("CT");
        }
        final PDEmbeddedFile embedded = embeddedFile();
        return embedded == null ? null : embedded.getSubtype();
    }

    /**
     * Where a rendition plays (its media play parameters' window type /P /BE /W): 0 a floating
     * window, 1 full screen, 2 hidden, 3 in the annotation (the default).
     */
    public int getScreenMode() {
        final COSBase rendition = dictionary.getDictionaryObject("R");
        if (rendition instanceof COSDictionary) {
            final COSBase p = ((COSDictionary) rendition).getDictionaryObject("P");
            if (p instanceof COSDictionary) {
                for (String key : new String[] {"BE", "MH"}) {
                    final COSBase be = ((COSDictionary) p).getDictionaryObject(key);
                    if (be instanceof COSDictionary && ((COSDictionary) be).containsKey("W")) return ((COSDictionary) be).getInt("W");
                }
            }
        }
        return 3;
    }

    /** The rendition's media play parameters (/P /BE, else /MH), or null. */
    private COSDictionary playParams() {
        final COSBase rendition = dictionary.getDictionaryObject("R");
        final COSBase p = rendition instanceof COSDictionary ? ((COSDictionary) rendition).getDictionaryObject("P") : null;
        if (!(p instanceof COSDictionary)) return null;
        for (String key : new String[] {"BE", "MH"}) {
            final COSBase params = ((COSDictionary) p).getDictionaryObject(key);
            if (params instanceof COSDictionary) return (COSDictionary) params;
        }
        return null;
    }

    /** How long the media plays (its play parameters' /D time span), in milliseconds; -1 when not given. */
    public long getDuration() {
        final COSDictionary params = playParams();
        final COSBase d = params == null ? null : params.getDictionaryObject("D");
        final COSBase t = d instanceof COSDictionary ? ((COSDictionary) d).getDictionaryObject("T") : null;
        if (!(t instanceof COSDictionary)) return -1;
        return Math.round(((COSDictionary) t).getFloat("V", -1f) * 1000);
    }

    /** How often the media plays (its play parameters' /RC): 1 by default, 0 without end. */
    public int getRepeatCount() {
        final COSDictionary params = playParams();
        return params == null ? 1 : Math.round(params.getFloat("RC", 1f));
    }

    public void setAdditionalAction(String additionalAction) {
        this.additionalAction = additionalAction;
    }

    public void setInvokedFromUserTap(boolean invokedFromUserTap) {
        this.invokedFromUserTap = invokedFromUserTap;
    }

    /** The embedded file the action carries (its own file specification, or its /F). */
    private PDEmbeddedFile embeddedFile() {
        try {
            final COSBase spec = dictionary.containsKey("EF") ? dictionary : dictionary.getDictionaryObject("F");
            final PDFileSpecification fs = spec == null ? null : PDFileSpecification.createFS(spec);
            return fs instanceof PDComplexFileSpecification ? ((PDComplexFileSpecification) fs).getEmbeddedFile() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the embedded file the action carries into out; an IOException when it carries none. */
    public void writeContentToStream(OutputStream out) throws IOException {
        final PDEmbeddedFile embedded = embeddedFile();
        if (embedded == null) throw new IOException("No embedded file");
        final InputStream in = embedded.createInputStream();
        try {
            final byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
        }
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
            final OutputStream os;
            try {
                os = new FileOutputStream(out);
            } catch (IOException e) {
                in.close();
                throw e;
            }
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

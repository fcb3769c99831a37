/*
 * Reads and changes the document's form with pdfbox, holding the lock of the shared pdf object for
 * every document access. Widget dictionaries are walked up their /Parent chain to build dotted
 * field names and to find inherited entries (/FT, /Ff, /V, /DV, /Opt, /MaxLen). fieldOf turns
 * these into the app's FormField kinds, and pdf.readWidget makes annotations of the widgets.
 * Reset, submit and XFDF import set or read pdfbox fields. Reset and submit pick their fields
 * through actionFields. Submit builds its request body under the lock and sends it only after the
 * lock is released.
 */
package udk.android.reader.pdf;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSString;
import com.tom_roush.pdfbox.pdmodel.common.filespecification.PDFileSpecification;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDButton;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDChoice;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDField;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDSignatureField;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDTerminalField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

import app.ink.data.FormField;
import app.ink.data.TextInputField;
import format.NumberFormatter;
import format.PercentFormatter;
import format.PhoneFormatter;
import udk.android.reader.pdf.annotation.Annotation;
import xml.XmlUtil;

/**
 * The document's form (AcroForm): the widgets of a field, and the submit, reset and XFDF import the
 * fields' actions and the app ask for.
 */
public class FormService {
    /**
     * The document every method here works on; its monitor is the lock taken around all document
     * reads and writes.
     */
    public final PDF pdf;

    public FormService(PDF pdf) {
        this.pdf = pdf;
    }

    /** The fully qualified name of the field a widget dictionary belongs to (its and its parents' /T). */
    static String fieldName(COSDictionary d) {
        // Stays null until a /T is met, so a chain without any /T yields null. Each /T found
        // higher up goes in front: a widget without /T, parent "city", grandparent "addr" gives
        // "addr.city".
        String name = null;
        for (COSDictionary node = d; node != null; ) {
            final String t = node.getString("T");
            if (t != null) name = name == null ? t : t + "." + name;
            final COSBase parent = node.getDictionaryObject("Parent");
            // The walk ends when /Parent is missing or is not a dictionary.
            node = parent instanceof COSDictionary ? (COSDictionary) parent : null;
        }
        return name;
    }

    /** The widgets of the field named fieldName on page, each with its field read from the document. */
    public List<Annotation> getFieldAnnotationsInPage(String fieldName, int page) {
        // Empty when there is no document, the page is invalid or fieldName is null.
        final List<Annotation> result = new ArrayList<Annotation>();
        synchronized (pdf) {
            if (pdf.document == null || !pdf.isValidPage(page)) return result;
            // Counts only matching widgets that became annotations, so the index is the widget's
            // place among this field's widgets on this page.
            int index = 0;
            for (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation pa : pageWidgets(page)) {
                final COSDictionary d = pa.getCOSObject();
                if (fieldName != null && fieldName.equals(fieldName(d))) {
                    // Each matching widget gets its own FormField built from its dictionary,
                    // unlike getFieldAnnotations, which shares the caller's field.
                    final FormField field = fieldOf(d);
                    if (field != null) result.add(pdf.readWidget(page, d, field, index++));
                }
            }
        }
        return result;
    }

    /**
     * Returns the nearest value, so an entry on the widget wins over the same entry on its parent
     * field; null when no node in the chain has it.
     */
    private static COSBase inherited(COSDictionary d, String key) {
        for (COSDictionary node = d; node != null; ) {
            final COSBase value = node.getDictionaryObject(key);
            if (value != null) return value;
            final COSBase parent = node.getDictionaryObject("Parent");
            node = parent instanceof COSDictionary ? (COSDictionary) parent : null;
        }
        return null;
    }

    private static String text(COSBase value) {
        // Strings give their text and names their name; numbers, arrays and null give null.
        return value instanceof COSString ? ((COSString) value).getString() : value instanceof COSName ? ((COSName) value).getName() : null;
    }

    /**
     * The field a widget belongs to, as the FormField of its kind (/FT and the flags /Ff), with its
     * value, default value, read-only and required flags and, for choices, its options; null for
     * a widget without field type.
     */
    FormField fieldOf(COSDictionary widget) {
        final String type = text(inherited(widget, "FT"));
        // No /FT anywhere up the chain means the widget belongs to no field kind known here.
        if (type == null) return null;
        final COSBase ffBase = inherited(widget, "Ff");
        // A missing or non-numeric /Ff counts as no flags set.
        final int ff = ffBase instanceof com.tom_roush.pdfbox.cos.COSNumber ? ((com.tom_roush.pdfbox.cos.COSNumber) ffBase).intValue() : 0;
        COSDictionary terminal = widget;
        // A widget without its own /T under a parent dictionary is a kid of that field, so the
        // parent supplies the reference number; otherwise the widget and the field share one
        // dictionary.
        if (widget.getString("T") == null && widget.getDictionaryObject("Parent") instanceof COSDictionary) terminal = (COSDictionary) widget.getDictionaryObject("Parent");
        final int number = pdf.annotationRef(terminal);
        final String name = fieldName(widget);
        final String dv = text(inherited(widget, "DV"));
        final FormField field;
        if ("Tx".equals(type)) {
            final TextInputField text = new TextInputField(pdf, number, name, ff, dv);
            // The bit positions follow the PDF field flags: 1 << 12 is Multiline, 1 << 13 Password
            // and 1 << 24 Comb.
            text.multiline = (ff & (1 << 12)) != 0;
            text.password = (ff & (1 << 13)) != 0;
            text.comb = (ff & (1 << 24)) != 0;
            final COSBase maxLen = inherited(widget, "MaxLen");
            // A missing /MaxLen gives 0.
            text.maxLength = maxLen instanceof com.tom_roush.pdfbox.cos.COSNumber ? ((com.tom_roush.pdfbox.cos.COSNumber) maxLen).intValue() : 0;
            field = text;
        } else if ("Btn".equals(type)) {
            // Pushbutton (1 << 16) is tested before Radio (1 << 15); with neither bit set the
            // button is a check box.
            field = (ff & (1 << 16)) != 0 ? new app.ink.data.PushButtonField(pdf, number, name, ff, dv)
                    : (ff & (1 << 15)) != 0 ? new app.ink.data.RadioButtonField(pdf, number, name, ff, dv)
                    : new app.ink.data.CheckBoxField(pdf, number, name, ff, dv);
        } else if ("Ch".equals(type)) {
            final List<app.ink.data.FieldOption> options = new ArrayList<app.ink.data.FieldOption>();
            final COSBase opt = inherited(widget, "Opt");
            if (opt instanceof COSArray) {
                for (COSBase item : (COSArray) opt) {
                    // An /Opt item may be an indirect object and is resolved first. A pair such as
                    // ["us", "United States"] gives export "us" and display "United States"; a
                    // lone "Red" gives "Red" for both.
                    final COSBase o = item instanceof com.tom_roush.pdfbox.cos.COSObject ? ((com.tom_roush.pdfbox.cos.COSObject) item).getObject() : item;
                    final app.ink.data.FieldOption option = new app.ink.data.FieldOption();
                    if (o instanceof COSArray && ((COSArray) o).size() >= 2) {
                        option.exportValue = text(((COSArray) o).getObject(0));
                        option.displayText = text(((COSArray) o).getObject(1));
                    } else {
                        option.exportValue = option.displayText = text(o);
                    }
                    options.add(option);
                }
            }
            // 1 << 17 is the Combo flag; without it the choice becomes a list box.
            field = (ff & (1 << 17)) != 0 ? new app.ink.data.ComboBoxField(pdf, number, name, ff, dv, options, ff)
                    : new app.ink.data.ListBoxField(pdf, number, name, ff, dv, options, ff);
        } else if ("Sig".equals(type)) {
            field = new app.ink.data.SignatureField(pdf, number, name, ff, dv);
        } else {
            // Any other /FT gives null, the same as a missing one.
            return null;
        }
        // Only a string or name /V replaces field.value; an array or other value leaves it as it
        // is.
        final String value = text(inherited(widget, "V"));
        if (value != null) field.value = value;
        // Flag bit 1 (value 1) is ReadOnly and bit 2 (value 2) is Required.
        field.readOnly = (ff & 1) != 0;
        field.required = (ff & 2) != 0;
        return field;
    }

    /** The widgets of the field on every page, in page order. */
    public List<Annotation> getFieldAnnotations(FormField field) {
        // Empty when there is no document. A null fullName matches no widget.
        final List<Annotation> result = new ArrayList<Annotation>();
        synchronized (pdf) {
            if (pdf.document == null) return result;
            for (int page = 1; page <= pdf.getPageCount(); page++) {
                // Restarts on each page, so a widget's index is its place among the field's
                // widgets on that page only.
                int index = 0;
                for (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation pa : pageWidgets(page)) {
                    final COSDictionary d = pa.getCOSObject();
                    if (field.fullName != null && field.fullName.equals(fieldName(d))) {
                        result.add(pdf.readWidget(page, d, field, index++));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Keeps the page's annotations of subtype Widget in their listed order. An IOException while
     * reading them is rethrown unchecked.
     */
    private List<com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation> pageWidgets(int page) {
        final List<com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation> widgets = new ArrayList<com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation>();
        try {
            for (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation pa : pdf.pdPage(page).getAnnotations()) {
                if ("Widget".equals(pa.getSubtype())) widgets.add(pa);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        return widgets;
    }

    /**
     * The formatter a text field's format script (its /AA /F, else /K) names: AFNumber_Format,
     * AFPercent_Format or AFSpecial_Format; null when it names none.
     */
    static android.support.v4.media.a_2 formatterOf(COSDictionary widget) {
        // Goes up the parent chain and stops at the first node that yields a script. On each node
        // /F is tried before /K, and the first script found is kept.
        String script = null;
        for (COSDictionary node = widget; node != null && script == null; ) {
            final COSBase aa = node.getDictionaryObject("AA");
            if (aa instanceof COSDictionary) {
                for (String event : new String[] {"F", "K"}) {
                    final COSBase action = ((COSDictionary) aa).getDictionaryObject(event);
                    if (script == null && action instanceof COSDictionary) script = javaScript((COSDictionary) action);
                }
            }
            final COSBase parent = node.getDictionaryObject("Parent");
            node = parent instanceof COSDictionary ? (COSDictionary) parent : null;
        }
        if (script == null) return null;
        // Also accepts the _Keystroke forms. Only the first call in the script is used. For
        // AFNumber_Format(2, 0, 0, 0, "$", true) group 1 is "Number" and group 2 holds the
        // argument list.
        final Matcher m = Pattern.compile("AF(Number|Percent|Special)_(?:Format|Keystroke)\\s*\\(([^)]*)\\)").matcher(script);
        if (!m.find()) return null;
        final String[] args = m.group(2).split(",");
        // Trimming and stripping quotes turns the example into ["2", "0", "0", "0", "$", "true"].
        for (int i = 0; i < args.length; i++) args[i] = args[i].trim().replaceAll("^[\"']|[\"']$", "");
        // A first argument that is not an integer makes Integer.parseInt throw
        // NumberFormatException out of this method.
        if ("Special".equals(m.group(1))) return new PhoneFormatter(Integer.parseInt(args[0]));
        // A missing second argument defaults to 0.
        if ("Percent".equals(m.group(1))) return new PercentFormatter(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        // The fourth argument (args[3]) is not passed on. The example gives NumberFormatter(2, 0,
        // 0, "$", true); the last value is true only for the exact text "true".
        return new NumberFormatter(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? Integer.parseInt(args[2]) : 0, args.length > 4 ? args[4] : null,
                args.length > 5 && "true".equals(args[5]));
    }

    private static String javaScript(COSDictionary action) {
        // Reads /JS as a string or a stream. A stream read that throws a RuntimeException gives
        // null, as does any other /JS type.
        final COSBase js = action.getDictionaryObject("JS");
        if (js instanceof COSString) return ((COSString) js).getString();
        if (js instanceof com.tom_roush.pdfbox.cos.COSStream) {
            try {
                return ((com.tom_roush.pdfbox.cos.COSStream) js).toTextString();
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /** A widget of a text field gets the formatter its script names. */
    void attachFormatter(annotation.render.WidgetAnnotation widget, COSDictionary d) {
        // Only text fields get a formatter; other widgets, and text fields whose script names
        // none, are left unchanged.
        if (widget.formField instanceof TextInputField) {
            final android.support.v4.media.a_2 formatter = formatterOf(d);
            if (formatter != null) widget.setSpellChecker(formatter);
        }
    }

    private PDAcroForm acroForm() {
        // Null when no document is open; callers treat a null form as nothing to do.
        return pdf.document == null ? null : pdf.document.getDocumentCatalog().getAcroForm();
    }

    /**
     * The fields an action names in /Fields (names or field dictionaries), or, when it names none
     * or its flags exclude the named ones, the others of the form.
     */
    private List<PDField> actionFields(PDAcroForm form, COSDictionary action) {
        final List<PDField> named = new ArrayList<PDField>();
        final COSBase fields = action.getDictionaryObject("Fields");
        if (fields instanceof COSArray) {
            for (COSBase item : (COSArray) fields) {
                // Each /Fields item may be an indirect object, a name string or a field dictionary
                // whose full name is rebuilt. Names the form does not know are skipped.
                final COSBase f = item instanceof com.tom_roush.pdfbox.cos.COSObject ? ((com.tom_roush.pdfbox.cos.COSObject) item).getObject() : item;
                final String name = f instanceof COSString ? ((COSString) f).getString() : f instanceof COSDictionary ? fieldName((COSDictionary) f) : null;
                final PDField field = name == null ? null : form.getField(name);
                if (field != null) named.add(field);
            }
        }
        // Bit 1 of the action's /Flags is Include/Exclude.
        final boolean exclude = (action.getInt("Flags", 0) & 1) != 0;
        // With no /Fields array, or with exclude set, every terminal field of the form is taken,
        // less, when excluding, the named ones and their descendants. For example, with /Fields
        // ["addr"] excluded, "addr.city" is dropped and "name" is kept.
        if (!(fields instanceof COSArray) || exclude) {
            final List<PDField> all = new ArrayList<PDField>();
            for (PDField field : form.getFieldTree()) {
                if (field instanceof PDTerminalField && !(exclude && isNamed(named, field))) all.add(field);
            }
            return all;
        }
        // When including, a named terminal field is kept as it is, and a named parent field
        // expands to the terminal fields under it. A field named twice is taken twice.
        final List<PDField> terminals = new ArrayList<PDField>();
        for (PDField field : named) {
            if (field instanceof PDTerminalField) terminals.add(field);
            else for (PDField f : form.getFieldTree()) if (f instanceof PDTerminalField && f.getFullyQualifiedName().startsWith(field.getFullyQualifiedName() + ".")) terminals.add(f);
        }
        return terminals;
    }

    private static boolean isNamed(List<PDField> named, PDField field) {
        for (PDField n : named) {
            // Matches the same dictionary, or a descendant by its name plus a dot, so "addr"
            // covers "addr.city" but not "address".
            if (n.getCOSObject() == field.getCOSObject() || field.getFullyQualifiedName().startsWith(n.getFullyQualifiedName() + ".")) return true;
        }
        return false;
    }

    /** The ResetForm action of the caller: its fields go back to their default values (/DV). */
    public void handleActionReset(Annotation caller) {
        synchronized (pdf) {
            // Nothing happens when the caller has no action or the document has no form.
            final COSDictionary action = pdf.getAnnotationAction(caller, null);
            final PDAcroForm form = acroForm();
            if (action == null || form == null) return;
            try {
                for (PDField field : actionFields(form, action)) {
                    // /DV is read from the field's own dictionary only, not inherited. Buttons
                    // fall back to "Off", choices to no selection, and other fields to "".
                    // Signature fields are left alone.
                    final COSBase dv = field.getCOSObject().getDictionaryObject("DV");
                    if (field instanceof PDButton) {
                        ((PDButton) field).setValue(dv instanceof COSName ? ((COSName) dv).getName() : "Off");
                    } else if (field instanceof PDChoice) {
                        final List<String> values = new ArrayList<String>();
                        if (dv instanceof COSString) values.add(((COSString) dv).getString());
                        ((PDChoice) field).setValue(values);
                    } else if (!(field instanceof PDSignatureField)) {
                        field.setValue(dv instanceof COSString ? ((COSString) dv).getString() : "");
                    }
                }
            } catch (IOException e) {
                // An IOException from setting a value is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The SubmitForm action of the caller: its fields' values go to the action's URL, as an HTML
     * form (flag ExportFormat, with GetMethod a GET), as XFDF (flag XFDF) or else as FDF. Returns
     * the server's response code.
     */
    public int handleActionSubmit(Annotation caller) {
        // These are assigned under the lock, and every branch sets all of them, so the network
        // request below can run without holding the document lock.
        final String url;
        final byte[] body;
        final String type;
        final boolean get;
        synchronized (pdf) {
            final COSDictionary action = pdf.getAnnotationAction(caller, null);
            final PDAcroForm form = acroForm();
            // -1 stands for every failure: no action or form, no file specification, a URL that is
            // not HTTP, or an IOException.
            if (action == null || form == null) return -1;
            try {
                final PDFileSpecification fs = PDFileSpecification.createFS(action.getDictionaryObject("F"));
                if (fs == null || fs.getFile() == null) return -1;
                final int flags = action.getInt("Flags", 0);
                final List<PDField> fields = actionFields(form, action);
                // Flag value 8 (GetMethod) picks GET in every branch; 4 picks an HTML form and 32
                // picks XFDF, tested in that order.
                get = (flags & 8) != 0;
                if ((flags & 4) != 0) {
                    final StringBuilder query = new StringBuilder();
                    for (PDField field : fields) {
                        if (query.length() > 0) query.append('&');
                        query.append(URLEncoder.encode(field.getFullyQualifiedName(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(field.getValueAsString(), "UTF-8"));
                    }
                    type = "application/x-www-form-urlencoded";
                    url = get ? fs.getFile() + (fs.getFile().contains("?") ? "&" : "?") + query : fs.getFile();
                    body = get ? null : query.toString().getBytes("UTF-8");
                } else if ((flags & 32) != 0) {
                    // Writes a flat list of field elements under their full names, with names and
                    // values escaped.
                    final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xfdf xmlns=\"http://ns.adobe.com/xfdf/\"><fields>");
                    for (PDField field : fields) {
                        xml.append("<field name=\"").append(escape(field.getFullyQualifiedName())).append("\"><value>")
                                .append(escape(field.getValueAsString())).append("</value></field>");
                    }
                    xml.append("</fields></xfdf>");
                    type = "application/vnd.adobe.xfdf";
                    url = fs.getFile();
                    body = xml.toString().getBytes("UTF-8");
                } else {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Exports the whole form as FDF, prunes its field tree down to the chosen
                    // names, and saves it to bytes before closing it.
                    final com.tom_roush.pdfbox.pdmodel.fdf.FDFDocument fdf = form.exportFDF();
                    final List<String> names = new ArrayList<String>();
                    for (PDField field : fields) names.add(field.getFullyQualifiedName());
                    final com.tom_roush.pdfbox.pdmodel.fdf.FDFDictionary dict = fdf.getCatalog().getFDF();
                    dict.setFields(selectedFDFFields(dict.getFields(), null, names));
                    fdf.save(out);
                    fdf.close();
                    type = "application/vnd.fdf";
                    url = fs.getFile();
                    body = out.toByteArray();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            // A URL that does not open an HTTP connection (such as file:) gives -1 without sending
            // anything.
            final java.net.URLConnection opened = new URL(url).openConnection();
            if (!(opened instanceof HttpURLConnection)) return -1;
            final HttpURLConnection connection = (HttpURLConnection) opened;
            connection.setConnectTimeout(udk.android.util.http.HttpConnection.TIMEOUT);
            connection.setReadTimeout(udk.android.util.http.HttpConnection.TIMEOUT);
            try {
                connection.setRequestMethod(get ? "GET" : "POST");
                // A body is written, with its Content-Type, only when there is one, which is not
                // the case for an HTML-form GET.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", type);
                    final OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
                // Any status is returned as it is, error codes included; the connection is closed
                // in the finally block either way.
                final int code = connection.getResponseCode();
                return code;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Connection errors, timeouts and unknown hosts all come back as -1.
            return -1;
        }
    }

    /**
     * Builds each FDF field's full name by joining the partial names with dots. A leaf is kept
     * when its name is listed. A parent is kept only when at least one of its kids is kept, and
     * its kids list is replaced by them. For names ["addr.city"] and the tree addr{city, zip}, the
     * result is addr with kids [city]. A null list gives an empty one.
     */
    private static List<com.tom_roush.pdfbox.pdmodel.fdf.FDFField> selectedFDFFields(List<com.tom_roush.pdfbox.pdmodel.fdf.FDFField> fields, String prefix, List<String> names) throws IOException {
        final List<com.tom_roush.pdfbox.pdmodel.fdf.FDFField> kept = new ArrayList<com.tom_roush.pdfbox.pdmodel.fdf.FDFField>();
        if (fields == null) return kept;
        for (com.tom_roush.pdfbox.pdmodel.fdf.FDFField f : fields) {
            final String name = prefix == null ? f.getPartialFieldName() : prefix + "." + f.getPartialFieldName();
            final List<com.tom_roush.pdfbox.pdmodel.fdf.FDFField> kids = f.getKids();
            if (kids == null) {
                if (names.contains(name)) kept.add(f);
            } else {
                final List<com.tom_roush.pdfbox.pdmodel.fdf.FDFField> keptKids = selectedFDFFields(kids, name, names);
                if (!keptKids.isEmpty()) {
                    f.setKids(keptKids);
                    kept.add(f);
                }
            }
        }
        return kept;
    }

    private static String escape(String s) {
        // The ampersand is replaced first so the entities added after it are not escaped again;
        // null becomes "".
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sets the fields the XFDF's <fields> names (nested <field name> elements) to its values. */
    public void importFromXFDF(XmlUtil xfdf) {
        // Only the first fields element is used; without one nothing changes. The lookup runs
        // before the document lock is taken.
        final Element fields = xfdf.findElement("fields");
        if (fields == null) return;
        synchronized (pdf) {
            final PDAcroForm form = acroForm();
            if (form == null) return;
            try {
                importFields(form, fields, null);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void importFields(PDAcroForm form, Element parent, String prefix) throws IOException {
        for (Element field : XmlUtil.getChildElements(parent, "field")) {
            // Nested names are joined with dots: a field "city" inside a field "addr" sets
            // "addr.city".
            final String name = prefix == null ? field.getAttribute("name") : prefix + "." + field.getAttribute("name");
            final Element value = XmlUtil.getChildElement(field, "value");
            final PDField pdField = form.getField(name);
            // A field the form does not know, or one without a value element, is skipped, but its
            // nested fields are still visited.
            if (value != null && pdField != null) pdField.setValue(XmlUtil.getElementText(value));
            importFields(form, field, name);
        }
    }
}

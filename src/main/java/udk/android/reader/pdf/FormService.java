package udk.android.reader.pdf;

import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;

import java.util.ArrayList;
import java.util.List;

import app.ink.data.FormField;
import udk.android.reader.pdf.annotation.Annotation;

/**
 * The document's form (AcroForm): the widgets of a field, and the submit, reset and XFDF import the
 * fields' actions and the app ask for.
 */
public class FormService {
    public final PDF pdf;

    public FormService(PDF pdf) {
        this.pdf = pdf;
    }

    /** The fully qualified name of the field a widget dictionary belongs to (its and its parents' /T). */
    static String fieldName(COSDictionary d) {
        String name = null;
        for (COSDictionary node = d; node != null; ) {
            final String t = node.getString("T");
            if (t != null) name = name == null ? t : t + "." + name;
            final COSBase parent = node.getDictionaryObject("Parent");
            node = parent instanceof COSDictionary ? (COSDictionary) parent : null;
        }
        return name;
    }

    /** The widgets of the field on every page, in page order. */
    public List<Annotation> getFieldAnnotations(FormField field) {
        final List<Annotation> result = new ArrayList<Annotation>();
        synchronized (pdf) {
            if (pdf.document == null) return result;
            for (int page = 1; page <= pdf.getPageCount(); page++) {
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
}

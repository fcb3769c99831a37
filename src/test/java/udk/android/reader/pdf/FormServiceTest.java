/*
 * Builds a one-page AcroForm PDF with pdfbox, opens it through the reader's PDF class, and checks
 * what its FormService and widget annotations do with it. Each test makes its own copy of the form
 * in a temporary folder, sometimes edits it with plain pdfbox, then works on it through the
 * reader. The reset, submit and XFDF tests save through the reader and read the field values back
 * with pdfbox. The submit test runs a local JDK HTTP server to capture the posted body.
 */
package udk.android.reader.pdf;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSString;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDResources;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDAcroForm;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDField;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDPushButton;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDSignatureField;
import com.tom_roush.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import annotation.render.WidgetAnnotation;
import app.ink.data.PushButtonField;
import app.ink.data.TextInputField;
import udk.android.reader.pdf.annotation.Annotation;
import xml.XmlUtil;

/** Form fields of a small PDF: formats, reset and submit actions, XFDF import. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormServiceTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so each test's form.pdf
     * is unaffected by the other tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One page with text fields "phone" (phone format) and "amount" (number format, default
     * "1.00"), and buttons "reset" (resets all fields) and "submit" (submits them as an HTML form
     * to submitUrl).
     */
    private File makeForm(String submitUrl) throws Exception {
        // The Android pdfbox port needs its resource loader set up with a Context before it builds
        // or saves documents that use the standard fonts.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage(PDRectangle.LETTER);
        doc.addPage(page);
        PDAcroForm form = new PDAcroForm(doc);
        doc.getDocumentCatalog().setAcroForm(form);
        PDResources resources = new PDResources();
        // Registering Helvetica as /Helv lets the default appearance string "/Helv 12 Tf 0 g"
        // resolve: 12-point Helvetica with gray level 0, which is black.
        resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
        form.setDefaultResources(resources);
        form.setDefaultAppearance("/Helv 12 Tf 0 g");
        // The script goes in the field's /AA /F entry, the format action; in the Acrobat form API,
        // AFSpecial_Format(2) is the phone-number format.
        textField(form, page, "phone", 700, "AFSpecial_Format(2);", null);
        // The arguments are two decimals, separator style 0, negative style 0, currency style 0,
        // an empty currency string and prepend true; DV "1.00" is the value a reset restores.
        textField(form, page, "amount", 650, "AFNumber_Format(2, 0, 0, 0, \"\", true);", "1.00");
        button(form, page, "reset", 600, action("ResetForm"));
        COSDictionary submit = action("SubmitForm");
        // /F is the target URL, and Flags 4 sets the ExportFormat bit, so the fields are sent as
        // an HTML form.
        submit.setString("F", submitUrl);
        submit.setInt("Flags", 4);
        button(form, page, "submit", 550, submit);
        File f = new File(tmp.getRoot(), "form.pdf");
        doc.save(f);
        doc.close();
        return f;
    }

    /**
     * Returns an action dictionary holding only its /S type; callers add the other entries the
     * action needs.
     */
    private static COSDictionary action(String kind) {
        COSDictionary action = new COSDictionary();
        action.setName("S", kind);
        return action;
    }

    /**
     * The widget has to be in the page's /Annots to sit on that page, and the field has to be in
     * the form's field list so getField finds it by name; the rectangle is 200 by 20 points at x =
     * 72.
     */
    private static void textField(PDAcroForm form, PDPage page, String name, float y, String format, String defaultValue) throws Exception {
        PDTextField field = new PDTextField(form);
        field.setPartialName(name);
        // A new terminal field has a single widget that shares the field's own dictionary, so the
        // /AA set on the field below is also on this widget.
        PDAnnotationWidget widget = field.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(72, y, 200, 20));
        widget.setPage(page);
        page.getAnnotations().add(widget);
        COSDictionary js = action("JavaScript");
        js.setString("JS", format);
        COSDictionary aa = new COSDictionary();
        aa.setItem("F", js);
        field.getCOSObject().setItem("AA", aa);
        // Only "amount" gets a default, so a reset empties "phone".
        if (defaultValue != null) field.getCOSObject().setItem("DV", new COSString(defaultValue));
        form.getFields().add(field);
    }

    /**
     * The action goes in the widget's /A entry, the action run when the annotation is activated;
     * the rectangle is 100 by 20 points.
     */
    private static void button(PDAcroForm form, PDPage page, String name, float y, COSDictionary action) throws Exception {
        PDPushButton button = new PDPushButton(form);
        button.setPartialName(name);
        PDAnnotationWidget widget = button.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(72, y, 100, 20));
        widget.setPage(page);
        widget.getCOSObject().setItem("A", action);
        page.getAnnotations().add(widget);
        form.getFields().add(button);
    }

    private static PDF open(File f) throws Exception {
        PDF pdf = new PDF(null);
        pdf.open(RuntimeEnvironment.getApplication(), f.getPath(), null, null);
        return pdf;
    }

    /**
     * Looks the field up by name through a PushButtonField descriptor and insists on exactly one
     * widget, so a missing or duplicated name fails here.
     */
    private static Annotation widget(PDF pdf, String name) {
        List<Annotation> widgets = pdf.getFormService().getFieldAnnotations(new PushButtonField(pdf, 0, name, 0, null));
        assertEquals(1, widgets.size());
        return widgets.get(0);
    }

    /**
     * Reads a field value straight from the saved file with pdfbox, so results are checked without
     * the reader's own state.
     */
    private static String value(File f, String name) throws Exception {
        PDDocument doc = PDDocument.load(f);
        String value = doc.getDocumentCatalog().getAcroForm().getField(name).getValueAsString();
        doc.close();
        return value;
    }

    @Test public void textFieldsAcceptAndRejectAsTheirFormatSays() throws Exception {
        PDF pdf = open(makeForm("http://127.0.0.1:1/"));
        FormService forms = pdf.getFormService();
        List<Annotation> phone = forms.getFieldAnnotations(new TextInputField(pdf, 0, "phone", 0, null));
        assertEquals(1, phone.size());
        WidgetAnnotation phoneWidget = (WidgetAnnotation) phone.get(0);
        // The document has one page, and the widget reports 1 for it, so page numbers here count
        // from one; getFieldAnnotationsInPage below uses 1 the same way.
        assertEquals(1, phoneWidget.page);
        // Digits in the phone pattern pass; letters make the input fail.
        assertTrue(phoneWidget.validateInput(0, "(555)123-4567"));
        assertFalse(phoneWidget.validateInput(0, "555-12ab"));
        // the page's widget of a field comes with the field read from the document
        List<Annotation> inPage = pdf.getFieldAnnotationsInPage("amount", 1);
        assertEquals(1, inPage.size());
        WidgetAnnotation amount = (WidgetAnnotation) inPage.get(0);
        assertTrue(amount.formField instanceof TextInputField);
        assertEquals("1.00", amount.formField.getValue());
        assertTrue(((WidgetAnnotation) pdf.getFieldAnnotationsInPage("reset", 1).get(0)).formField instanceof PushButtonField);
        // A negative decimal passes the number format, while a comma followed by a letter does
        // not.
        assertTrue(amount.validateInput(0, "-12.5"));
        assertFalse(amount.validateInput(0, "12,5x"));
        // shown with two decimals, typed as is
        assertEquals("3.50", amount.spellChecker.n("3.5"));
        pdf.close();
    }

    @Test public void resetButtonPutsTheDefaultsBack() throws Exception {
        fillAndReset(makeForm("http://127.0.0.1:1/"));
    }

    /**
     * Adds an empty signature field to the saved form, then runs the same fill-and-reset check,
     * which must still restore the text defaults.
     */
    @Test public void resetButtonLeavesASignatureFieldAlone() throws Exception {
        File f = makeForm("http://127.0.0.1:1/");
        PDDocument doc = PDDocument.load(f);
        PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
        PDPage page = doc.getPage(0);
        PDSignatureField signature = new PDSignatureField(form);
        signature.setPartialName("signature");
        PDAnnotationWidget widget = signature.getWidgets().get(0);
        widget.setRectangle(new PDRectangle(300, 700, 200, 40));
        widget.setPage(page);
        page.getAnnotations().add(widget);
        form.getFields().add(signature);
        doc.save(f);
        doc.close();
        fillAndReset(f);
    }

    /** Fills phone and amount, presses the reset button, and finds their defaults back. */
    private void fillAndReset(File f) throws Exception {
        // Sets values that differ from the defaults before the reader opens the file, so the reset
        // has something to change.
        PDDocument doc = PDDocument.load(f);
        doc.getDocumentCatalog().getAcroForm().getField("phone").setValue("(555)123-4567");
        doc.getDocumentCatalog().getAcroForm().getField("amount").setValue("7.00");
        doc.save(f);
        doc.close();

        PDF pdf = open(f);
        pdf.getFormService().handleActionReset(widget(pdf, "reset"));
        // Saving through the reader writes back to f, which value() then reads.
        pdf.save();
        pdf.close();
        // "phone" has no DV and comes back empty; "amount" comes back to its DV "1.00".
        assertEquals("", value(f, "phone"));
        assertEquals("1.00", value(f, "amount"));
    }

    @Test public void submitButtonPostsTheFieldsToItsUrl() throws Exception {
        // Filled by the server's handler with the method and the body, and checked only after the
        // server has stopped.
        final StringBuilder received = new StringBuilder();
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort();
        // a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/submit", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Copies the request body byte by byte until read returns -1 at the end of the stream.
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            received.append(exchange.getRequestMethod()).append(' ').append(body.toString("UTF-8"));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            File f = makeForm("http://127.0.0.1:" + server.getAddress().getPort() + "/submit");
            PDDocument doc = PDDocument.load(f);
            doc.getDocumentCatalog().getAcroForm().getField("phone").setValue("(555)123-4567");
            doc.save(f);
            doc.close();
            PDF pdf = open(f);
            // The submit handler returns the HTTP status it got from the server.
            assertEquals(200, pdf.getFormService().handleActionSubmit(widget(pdf, "submit")));
            pdf.close();
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion above fails.
            server.stop(0);
        }
        assertTrue(received.toString(), received.toString().startsWith("POST "));
        // Form encoding turns "(" into %28 and ")" into %29; for "amount", the check only requires
        // the key to be present, whatever its value.
        assertTrue(received.toString(), received.toString().contains("phone=%28555%29123-4567"));
        assertTrue(received.toString(), received.toString().contains("amount="));
    }

    @Test public void xfdfImportFillsTheFields() throws Exception {
        File f = makeForm("http://127.0.0.1:1/");
        PDF pdf = open(f);
        // The XFDF names fields by their names in the form, and each value replaces that field's
        // current value.
        pdf.getFormService().importFromXFDF(new XmlUtil("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<xfdf xmlns=\"http://ns.adobe.com/xfdf/\"><fields>"
                + "<field name=\"phone\"><value>(555)987-6543</value></field>"
                + "<field name=\"amount\"><value>42.00</value></field>"
                + "</fields></xfdf>", "UTF-8"));
        pdf.save();
        pdf.close();
        // Both values are read from the file the reader saved, so this check covers the import and
        // the save together.
        assertEquals("(555)987-6543", value(f, "phone"));
        assertEquals("42.00", value(f, "amount"));
    }
}

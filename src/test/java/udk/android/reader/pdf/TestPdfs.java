package udk.android.reader.pdf;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/** Small PDFs for the tests, written with pdfbox-android. */
public final class TestPdfs {
    /** Lines of text per page; page 2 also has a black 100x100 square at (100, 100) from its lower left. */
    static final String[][] TEXT = {
            {"Chapter one", "An apple a day"},
            {"Chapter two", "No fruit here"},
            {"Chapter three", "apple pie and Apple juice"},
    };

    /**
     * Three pages (the third landscape, 792 x 612) with TEXT, and an outline: "One" -> page 1 with a
     * child "Two" -> page 2, then "Again" -> page 1 (no bookmark leads to page 3). When password is given, the file is encrypted
     * with it as user password.
     */
    public static File make(File dir, String name, String password) throws IOException {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        PDDocument doc = new PDDocument();
        for (int i = 0; i < TEXT.length; i++) {
            PDRectangle box = i == 2 ? new PDRectangle(792, 612) : PDRectangle.LETTER;
            PDPage page = new PDPage(box);
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA, 24);
            cs.newLineAtOffset(72, box.getHeight() - 72);
            for (String line : TEXT[i]) {
                cs.showText(line);
                cs.newLineAtOffset(0, -40);
            }
            cs.endText();
            if (i == 1) {
                cs.addRect(100, 100, 100, 100);
                cs.fill();
            }
            cs.close();
        }
        PDDocumentOutline outline = new PDDocumentOutline();
        doc.getDocumentCatalog().setDocumentOutline(outline);
        PDOutlineItem one = item(doc, "One", 0);
        outline.addLast(one);
        one.addLast(item(doc, "Two", 1));
        outline.addLast(item(doc, "Again", 0));
        if (password != null) {
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-" + password, password, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            doc.protect(policy);
        }
        File f = new File(dir, name);
        doc.save(f);
        doc.close();
        return f;
    }

    private static PDOutlineItem item(PDDocument doc, String title, int pageIndex) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        item.setDestination(doc.getPage(pageIndex));
        return item;
    }

    /** A PDFView of width x height in an activity, with f open at its first page (as the viewer tests use it). */
    public static udk.android.reader.view.pdf.PDFView openInView(File f, int width, int height) throws Exception {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.widget.FrameLayout root = new android.widget.FrameLayout(activity);
        udk.android.reader.view.pdf.PDFView view = new udk.android.reader.view.pdf.PDFView(activity);
        root.addView(view, new android.widget.FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread opener = new Thread(new udk.android.reader.view.pdf.DocumentOpenTask(view, f.getPath(), null, null, 1, 0f, true, null));
        opener.start();
        opener.join();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return view;
    }

    /** The same on a phone's screen (1080 x 1920). */
    public static udk.android.reader.view.pdf.PDFView openInView(File f) throws Exception {
        return openInView(f, 1080, 1920);
    }
}
